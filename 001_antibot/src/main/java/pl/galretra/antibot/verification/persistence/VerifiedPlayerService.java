package pl.galretra.antibot.verification.persistence;

import com.google.common.cache.Cache;

import java.time.Duration;
import java.time.Instant;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;

/**
 * Service for managing verified players with retention logic.
 * Handles time-based expiration and async database operations.
 */
public class VerifiedPlayerService {
    private final Logger logger;
    private final VerifiedPlayerRepository repository;
    private final Duration retentionDuration;
    
    public VerifiedPlayerService(Logger logger, VerifiedPlayerRepository repository, Duration retentionDuration) {
        this.logger = logger;
        this.repository = repository;
        this.retentionDuration = retentionDuration;
    }
    
    /**
     * Check if a player is verified (and record not expired)
     * @param username the player's username
     * @return true if verified and not expired
     */
    public CompletableFuture<Boolean> isVerified(String username) {
        // Expiry is checked here too, so a stale row that cleanup has not removed yet still
        // reports false. No row also gives false.
        return repository.findByUsername(username)
                .thenApply(optional -> optional
                        .filter(this::isNotExpired)
                        .isPresent()
                );
    }
    
    /**
     * Mark a player as verified
     * @param username the player's username
     * @param uniqueId the player's unique ID
     * @return completion future
     */
    public CompletableFuture<Void> markVerified(String username, UUID uniqueId) {
        // whenComplete only logs. The returned future still fails if the save failed.
        return repository.save(username, uniqueId)
                .whenComplete((result, throwable) -> {
                    if (throwable != null) {
                        logger.error("Failed to save verified player: {}", username, throwable);
                    } else {
                        logger.debug("Player {} marked as verified", username);
                    }
                });
    }
    
    /**
     * Remove expired records (cleanup job)
     * @return number of records deleted
     */
    public CompletableFuture<Integer> cleanupExpired() {
        // With a 7-day retention, a run at noon deletes rows verified before noon seven days
        // earlier.
        Instant threshold = Instant.now().minus(retentionDuration);
        return repository.deleteExpiredBefore(threshold)
                .whenComplete((deleted, throwable) -> {
                    if (throwable != null) {
                        logger.error("Failed to cleanup expired verification records", throwable);
                    } else if (deleted > 0) {
                        logger.info("Cleaned up {} expired verification records", deleted);
                    }
                });
    }
    
    /**
     * Load all active verified players to cache
     * @param cache the cache to populate
     * @return count of loaded players
     */
    public CompletableFuture<Integer> loadAllToCache(Cache<String, UUID> cache) {
        // Uses the same cutoff as cleanupExpired, so the rows loaded here are exactly those
        // cleanup would keep.
        Instant threshold = Instant.now().minus(retentionDuration);
        return repository.findAllActive(threshold)
                .thenApply(records -> {
                    int count = 0;
                    for (VerifiedPlayerTable record : records) {
                        // Keyed by username. The column is unique, so no record overwrites another
                        // from this load.
                        cache.put(record.getUsername(), record.getUniqueId());
                        count++;
                    }
                    return count;
                })
                .whenComplete((count, throwable) -> {
                    if (throwable != null) {
                        logger.error("Failed to load verified players to cache", throwable);
                    } else {
                        logger.info("Loaded {} verified players from database to cache", count);
                    }
                });
    }
    
    private boolean isNotExpired(VerifiedPlayerTable record) {
        // Uses isBefore, so a record counts as expired at the exact instant verifiedAt +
        // retention.
        Instant expirationTime = record.getVerifiedAt().plus(retentionDuration);
        return Instant.now().isBefore(expirationTime);
    }
}
