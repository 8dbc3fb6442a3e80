// Stand-in for LimboAPI's PacketMapping: only what this project calls.
package net.elytrium.limboapi.api.protocol.packets;

import com.velocitypowered.api.network.ProtocolVersion;

/**
 * Unlike LimboAPI's, this stub keeps no last valid protocol version.
 */
public class PacketMapping {
    private final int id;
    private final ProtocolVersion protocolVersion;
    private final boolean encodeOnly;

    public PacketMapping(int id, ProtocolVersion protocolVersion, boolean encodeOnly) {
        this.id = id;
        this.protocolVersion = protocolVersion;
        this.encodeOnly = encodeOnly;
    }

    public int getID() {
        return this.id;
    }

    public ProtocolVersion getProtocolVersion() {
        return this.protocolVersion;
    }

    public boolean isEncodeOnly() {
        return this.encodeOnly;
    }
}
