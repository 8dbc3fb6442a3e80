/*
 * Stores verified players in an ORMLite table and runs each query through executeAsync, so callers
 * get a CompletableFuture. The constructor fetches the DAO and creates the table if it is missing,
 * so a failure there surfaces as DatabaseException at construction rather than on first use. save
 * inserts a new row; when the insert throws, it refreshes verifiedAt on the row with the same
 * username instead. Times are held as epoch milliseconds, so every filter converts its Instant
 * with toEpochMilli. deleteExpiredBefore uses strict less-than and findAllActive uses
 * greater-or-equal, so the two split the rows at the same threshold with no overlap.
 */
package pl.galretra.antibot.verification.persistence;

import java.sql.SQLException;
import java.time.Instant;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

import pl.galretra.antibot.database.AbstractRepositoryOrmLite;
import pl.galretra.antibot.database.DatabaseException;
import pl.galretra.antibot.database.DatabaseManager;
import pl.galretra.antibot.libs.com.j256.ormlite.dao.Dao;
import pl.galretra.antibot.libs.com.j256.ormlite.stmt.DeleteBuilder;
import pl.galretra.antibot.libs.com.j256.ormlite.stmt.UpdateBuilder;
import pl.galretra.antibot.libs.com.j256.ormlite.table.TableUtils;

/**
 * ORMLite implementation of VerifiedPlayerRepository.
 * Handles all database operations asynchronously.
 */
public class VerifiedPlayerRepositoryImpl extends AbstractRepositoryOrmLite implements VerifiedPlayerRepository {
    
    /**
     * Keyed by the generated integer id, although every lookup here goes by username or
     * verifiedAt.
     */
    private final Dao<VerifiedPlayerTable, Integer> dao;
    
    public VerifiedPlayerRepositoryImpl(DatabaseManager databaseManager, ExecutorService executor) {
        super(databaseManager, executor);
        this.dao = databaseManager.getDao(VerifiedPlayerTable.class);
        initTable();
    }
    
    private void initTable() {
        try {
            // Runs synchronously on the constructing thread, unlike the other operations.
            TableUtils.createTableIfNotExists(databaseManager.connectionSource(), VerifiedPlayerTable.class);
        } catch (SQLException e) {
            throw new DatabaseException("Failed to create verified players table", e);
        }
    }
    
    @Override
    public CompletableFuture<Optional<VerifiedPlayerTable>> findByUsername(String username) {
        return executeAsync(() -> {
            try {
                // username is unique in the table, so queryForFirst returns the only match or
                // null, and null becomes an empty Optional.
                VerifiedPlayerTable result = dao.queryBuilder()
                        .where().eq("username", username)
                        .queryForFirst();
                return Optional.ofNullable(result);
            } catch (SQLException e) {
                throw new DatabaseException("Failed to find player by username: " + username, e);
            }
        });
    }
    
    @Override
    public CompletableFuture<Void> save(String username, UUID uniqueId) {
        return executeAsync(() -> {
            try {
                // INSERT, falling back to UPDATE (batch transaction)
                dao.callBatchTasks(() -> {
                    try {
                        VerifiedPlayerTable record = new VerifiedPlayerTable(username, uniqueId, Instant.now());
                        dao.create(record);
                    } catch (SQLException e) {
                        // If insert fails (likely due to unique constraint on username),
                        // try to update existing record
                        UpdateBuilder<VerifiedPlayerTable, Integer> updateBuilder = dao.updateBuilder();
                        // Only verifiedAt is refreshed on this path, and the stored uniqueId keeps
                        // its old value. A fresh Instant.now() is taken here, separate from the
                        // one used for the failed insert.
                        updateBuilder.updateColumnValue("verifiedAt", Instant.now().toEpochMilli());
                        updateBuilder.where().eq("username", username);
                        int updated = updateBuilder.update();
                        
                        // If no row was updated, rethrow the original exception
                        if (updated == 0) {
                            throw e;
                        }
                    }
                    // The callable's result is unused, so null is returned.
                    return null;
                });
            } catch (Exception e) {
                throw new DatabaseException("Failed to save verified player: " + username, e);
            }
        });
    }
    
    @Override
    public CompletableFuture<Integer> deleteExpiredBefore(Instant threshold) {
        return executeAsync(() -> {
            try {
                DeleteBuilder<VerifiedPlayerTable, Integer> deleteBuilder = dao.deleteBuilder();
                // Only rows strictly earlier than the threshold are removed. With a threshold of
                // 1000 ms, a row at 999 is deleted and a row at 1000 stays.
                deleteBuilder.where().lt("verifiedAt", threshold.toEpochMilli());
                return deleteBuilder.delete();
            } catch (SQLException e) {
                throw new DatabaseException("Failed to delete expired players", e);
            }
        });
    }
    
    @Override
    public CompletableFuture<List<VerifiedPlayerTable>> findAllActive(Instant threshold) {
        return executeAsync(() -> {
            try {
                // With the same 1000 ms threshold, this query keeps the row at 1000, so it returns
                // exactly the rows that deleteExpiredBefore leaves in place.
                return dao.queryBuilder()
                        .where().ge("verifiedAt", threshold.toEpochMilli())
                        .query();
            } catch (SQLException e) {
                throw new DatabaseException("Failed to load active verified players", e);
            }
        });
    }
}
