/*
 * Base class giving ORMLite repositories the shared DatabaseManager and two helpers that run a
 * blocking task on the supplied executor and return a future.
 */
package pl.galretra.antibot.database;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.function.Supplier;

/**
 * Base of the ORMLite repositories: runs their database work on the given executor.
 */
public abstract class AbstractRepositoryOrmLite {

    protected final DatabaseManager databaseManager;
    private final ExecutorService executor;

    protected AbstractRepositoryOrmLite(DatabaseManager databaseManager, ExecutorService executor) {
        this.databaseManager = databaseManager;
        this.executor = executor;
    }

    /**
     * A throwing task completes the returned future exceptionally rather than throwing to the
     * caller.
     */
    protected <T> CompletableFuture<T> executeAsync(Supplier<T> task) {
        return CompletableFuture.supplyAsync(task, this.executor);
    }

    protected CompletableFuture<Void> executeAsync(Runnable task) {
        return CompletableFuture.runAsync(task, this.executor);
    }

}
