/*
 * Unchecked exception for database failures, keeping the original SQL or driver exception as its
 * cause.
 */
package pl.galretra.antibot.database;

/**
 * Unchecked wrapper for failures of the database layer.
 */
public class DatabaseException extends RuntimeException {

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }

}
