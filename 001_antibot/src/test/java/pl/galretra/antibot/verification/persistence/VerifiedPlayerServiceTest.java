/*
 * Exercises verified-player persistence against a database file in a temporary folder. open()
 * closes any earlier DatabaseManager, connects a new one over the same folder and wraps it in a
 * repository on a two-thread executor, so a second open() shows what survived on disk. insert()
 * writes rows straight through the DAO so that tests can set any verification time. The tests
 * cover one row per username, the boundary between active and expired rows, and the service's
 * expiry check, cache preload and cleanup.
 */
package pl.galretra.antibot.verification.persistence;

import static org.junit.jupiter.api.Assertions.*;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import pl.galretra.antibot.database.DatabaseConfig;
import pl.galretra.antibot.database.DatabaseManager;

class VerifiedPlayerServiceTest {

    private static final Logger LOGGER = LoggerFactory.getLogger("test");
    /**
     * Passed to each repository for its asynchronous work and shut down after every test.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    @TempDir
    Path dir;
    private DatabaseManager manager;

    /**
     * The earlier manager is closed before the same folder is reopened, so only one connection is
     * open at a time.
     */
    private VerifiedPlayerRepositoryImpl open() {
        if (manager != null) manager.close();
        manager = new DatabaseManager(LOGGER, dir.toFile(), new DatabaseConfig());
        manager.connect();
        return new VerifiedPlayerRepositoryImpl(manager, executor);
    }

    private void insert(String name, Instant at) throws Exception {
        manager.getDao(VerifiedPlayerTable.class).create(new VerifiedPlayerTable(name, UUID.randomUUID(), at));
    }

    @AfterEach
    void tearDown() {
        manager.close();
        executor.shutdown();
    }

    @Test
    void saveTwiceUpdatesTimeAndKeepsOneRow() throws Exception {
        VerifiedPlayerRepositoryImpl repository = open();
        UUID id = UUID.randomUUID();
        repository.save("Alice", id).join();
        Instant first = repository.findByUsername("Alice").join().orElseThrow().getVerifiedAt();
        // The pause gives the second save a later timestamp than the first.
        Thread.sleep(20);
        repository.save("Alice", UUID.randomUUID()).join();

        VerifiedPlayerTable row = repository.findByUsername("Alice").join().orElseThrow();
        assertTrue(row.getVerifiedAt().isAfter(first));
        // The second save refreshes the time but keeps the unique id from the first save.
        assertEquals(id, row.getUniqueId());
        // Instant.EPOCH as the threshold counts every row, so a size of 1 means the name was not
        // duplicated.
        assertEquals(1, repository.findAllActive(Instant.EPOCH).join().size());
        assertTrue(Files.exists(dir.resolve("database.mv.db")));
    }

    @Test
    void thresholdSplitsActiveFromExpired() throws Exception {
        VerifiedPlayerRepositoryImpl repository = open();
        // Old is one millisecond before the threshold and Edge is exactly at it: a row at the
        // threshold counts as active, so only Old is deleted.
        Instant threshold = Instant.ofEpochMilli(1_000_000);
        insert("Old", threshold.minusMillis(1));
        insert("Edge", threshold);

        assertEquals(1, repository.findAllActive(threshold).join().size());
        assertEquals(1, repository.deleteExpiredBefore(threshold).join());
        assertEquals("Edge", repository.findAllActive(Instant.EPOCH).join().get(0).getUsername());
    }

    @Test
    void serviceExpiresPreloadsAfterReopenAndCleansUp() throws Exception {
        VerifiedPlayerService service = new VerifiedPlayerService(LOGGER, open(), Duration.ofDays(30));
        // Stale is 31 days old against a 30-day lifetime, so it counts as expired.
        insert("Stale", Instant.now().minus(Duration.ofDays(31)));
        UUID id = UUID.randomUUID();
        service.markVerified("Fresh", id).join();
        assertFalse(service.isVerified("Stale").join());
        assertTrue(service.isVerified("Fresh").join());

        // A new service over a reopened connection shows that Fresh was persisted, and
        // loadAllToCache puts only the active row into the cache.
        service = new VerifiedPlayerService(LOGGER, open(), Duration.ofDays(30));
        Cache<String, UUID> cache = CacheBuilder.newBuilder().build();
        assertEquals(1, service.loadAllToCache(cache).join());
        assertEquals(id, cache.getIfPresent("Fresh"));
        assertNull(cache.getIfPresent("Stale"));
        // Stale stays in the table until cleanupExpired removes it, which reports one row.
        assertEquals(1, service.cleanupExpired().join());
    }
}
