// Stand-in for LimboAPI's VirtualWorld: only what this project calls.
package net.elytrium.limboapi.api.chunk;

public interface VirtualWorld {
}
