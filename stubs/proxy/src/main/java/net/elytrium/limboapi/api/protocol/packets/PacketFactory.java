// Stand-in for LimboAPI's PacketFactory: only what this project calls.
package net.elytrium.limboapi.api.protocol.packets;

public interface PacketFactory {
}
