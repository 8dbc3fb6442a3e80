// Stand-in for LimboAPI's PacketDirection: only what this project calls.
package net.elytrium.limboapi.api.protocol;

public enum PacketDirection {
    SERVERBOUND, CLIENTBOUND
}
