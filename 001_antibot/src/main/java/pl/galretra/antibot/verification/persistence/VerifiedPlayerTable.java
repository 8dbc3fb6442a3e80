package pl.galretra.antibot.verification.persistence;

import java.time.Instant;
import java.util.UUID;

import pl.galretra.antibot.libs.com.j256.ormlite.field.DataType;
import pl.galretra.antibot.libs.com.j256.ormlite.field.DatabaseField;
import pl.galretra.antibot.libs.com.j256.ormlite.table.DatabaseTable;

/**
 * Database entity for verified players.
 * Stores players who have successfully passed verification.
 */
@DatabaseTable(tableName = "antibot_verified_players")
public class VerifiedPlayerTable {
    
    /**
     * The database assigns the id on insert. It stays 0 until then.
     */
    @DatabaseField(generatedId = true)
    private int id;
    
    /**
     * This unique constraint is what makes a repeat insert in save fail and fall back to the
     * update.
     */
    @DatabaseField(canBeNull = false, unique = true, index = true)
    private String username;
    
    @DatabaseField(dataType = DataType.UUID, canBeNull = false)
    private UUID uniqueId;
    
    /**
     * Epoch milliseconds. Repository queries compare against Instant.toEpochMilli() values.
     */
    @DatabaseField(canBeNull = false)
    private long verifiedAt;
    
    /**
     * Default constructor for ORMLite
     */
    public VerifiedPlayerTable() {
    }
    
    /**
     * Creates a new verified player record
     * @param username the player's username
     * @param uniqueId the player's unique ID
     * @param verifiedAt timestamp of verification
     */
    public VerifiedPlayerTable(String username, UUID uniqueId, Instant verifiedAt) {
        this.username = username;
        this.uniqueId = uniqueId;
        // Precision finer than a millisecond is dropped.
        this.verifiedAt = verifiedAt.toEpochMilli();
    }
    
    public int getId() {
        return id;
    }
    
    public String getUsername() {
        return username;
    }
    
    public UUID getUniqueId() {
        return uniqueId;
    }
    
    public Instant getVerifiedAt() {
        return Instant.ofEpochMilli(verifiedAt);
    }
}
