// Stand-in for LimboAPI's VirtualItem: only what this project calls.
package net.elytrium.limboapi.api.material;

public interface VirtualItem {
    Item item();
}
