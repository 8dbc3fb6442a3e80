// Stand-in for LimboAPI's LimboFactory: only what this project calls.
package net.elytrium.limboapi.api;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import net.elytrium.limboapi.api.chunk.Dimension;
import net.elytrium.limboapi.api.chunk.VirtualWorld;
import net.elytrium.limboapi.api.file.BuiltInWorldFileType;
import net.elytrium.limboapi.api.file.WorldFile;
import net.elytrium.limboapi.api.material.Item;
import net.elytrium.limboapi.api.material.VirtualItem;
import net.elytrium.limboapi.api.protocol.packets.PacketFactory;

public interface LimboFactory {
    VirtualWorld createVirtualWorld(Dimension dimension, double x, double y, double z, float yaw, float pitch);
    WorldFile openWorldFile(BuiltInWorldFileType type, InputStream stream) throws IOException;
    WorldFile openWorldFile(BuiltInWorldFileType type, Path file) throws IOException;
    Limbo createLimbo(VirtualWorld world);
    VirtualItem getItem(Item item);
    PacketFactory getPacketFactory();
}
