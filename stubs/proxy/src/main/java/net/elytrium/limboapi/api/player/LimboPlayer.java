// Stand-in for LimboAPI's LimboPlayer: only what this project calls.
package net.elytrium.limboapi.api.player;

import com.velocitypowered.api.proxy.Player;
import net.elytrium.limboapi.api.material.VirtualItem;

public interface LimboPlayer {
    Player getProxyPlayer();
    void writePacketAndFlush(Object packet);
    void sendAbilities(int abilities, float flySpeed, float walkSpeed);
    void disableFalling();
    void enableFalling();
    void teleport(double x, double y, double z, float yaw, float pitch);
    void setInventory(VirtualItem item, int count);
    void setInventory(VirtualItem item, int slot, int count);
    int getPing();
    void disconnect();
}
