package pl.galretra.antibot.verification.persistence;

import java.time.Instant;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/**
 * Repository for managing verified players.
 * Handles all database operations for persistent verification storage.
 */
public interface VerifiedPlayerRepository {
    /**
     * Find a verified player by username
     * @param username the player's username
     * @return the verification record if found
     */
    CompletableFuture<Optional<VerifiedPlayerTable>> findByUsername(String username);
    
    /**
     * Save a verified player
     * @param username the player's username
     * @param uniqueId the player's unique ID
     * @return completion future
     */
    CompletableFuture<Void> save(String username, UUID uniqueId);
    
    /**
     * Delete all expired records
     * @param threshold the threshold date
     * @return number of records deleted
     */
    CompletableFuture<Integer> deleteExpiredBefore(Instant threshold);
    
    /**
     * Find all verified players (for cache preload)
     * @param threshold only load players verified at or after this date
     * @return list of verified players
     */
    CompletableFuture<List<VerifiedPlayerTable>> findAllActive(Instant threshold);
}
