// Stand-in for LimboAPI's Limbo: only what this project calls.
package net.elytrium.limboapi.api;

import com.velocitypowered.api.proxy.Player;
import java.util.function.Supplier;
import net.elytrium.limboapi.api.player.GameMode;
import net.elytrium.limboapi.api.protocol.PacketDirection;
import net.elytrium.limboapi.api.protocol.packets.PacketMapping;

public interface Limbo {
    Limbo setName(String name);
    Limbo setWorldTime(long ticks);
    Limbo setReducedDebugInfo(boolean reduced);
    Limbo setGameMode(GameMode gameMode);
    Limbo setMaxSuppressPacketLength(int length);
    Limbo registerPacket(PacketDirection direction, Class<?> packetClass, Supplier<?> supplier, PacketMapping... mappings);
    void spawnPlayer(Player player, LimboSessionHandler handler);
}
