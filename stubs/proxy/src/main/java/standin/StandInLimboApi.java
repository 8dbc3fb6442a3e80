// Part of the stand-in proxy program: what the LimboAPI plugin does for this project (limbos, packets, schematics).
package standin;

import com.velocitypowered.api.network.ProtocolVersion;
import com.velocitypowered.api.proxy.Player;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.zip.GZIPInputStream;
import net.elytrium.limboapi.api.Limbo;
import net.elytrium.limboapi.api.LimboFactory;
import net.elytrium.limboapi.api.LimboSessionHandler;
import net.elytrium.limboapi.api.chunk.Dimension;
import net.elytrium.limboapi.api.chunk.VirtualWorld;
import net.elytrium.limboapi.api.file.BuiltInWorldFileType;
import net.elytrium.limboapi.api.file.WorldFile;
import net.elytrium.limboapi.api.material.Item;
import net.elytrium.limboapi.api.material.VirtualItem;
import net.elytrium.limboapi.api.player.GameMode;
import net.elytrium.limboapi.api.protocol.PacketDirection;
import net.elytrium.limboapi.api.protocol.packets.PacketFactory;
import net.elytrium.limboapi.api.protocol.packets.PacketMapping;

final class StandInLimboApi implements LimboFactory {
    private final StandInProxy proxy;
    private final PacketFactory packetFactory = new PacketFactory() { };

    StandInLimboApi(StandInProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public VirtualWorld createVirtualWorld(Dimension dimension, double x, double y, double z, float yaw, float pitch) {
        // All arguments are ignored and the world holds no blocks, unlike LimboAPI, which builds a
        // world at that dimension and spawn point.
        return new VirtualWorld() { };
    }

    @Override
    public WorldFile openWorldFile(BuiltInWorldFileType type, Path file) throws IOException {
        try (InputStream in = Files.newInputStream(file)) {
            return openWorldFile(type, in);
        }
    }

    @Override
    public WorldFile openWorldFile(BuiltInWorldFileType type, InputStream stream) throws IOException {
        // The type is ignored: any input is read as gzipped NBT and only Width, Height and Length
        // are kept, and pasting prints them instead of placing blocks.
        DataInputStream in = new DataInputStream(new GZIPInputStream(stream));
        if (in.readByte() != 10) throw new IOException("not an NBT compound");
        in.readUTF();
        Map<?, ?> root = (Map<?, ?>) readTag(in, 10);
        Map<?, ?> schematic = root.get("Schematic") instanceof Map<?, ?> inner ? inner : root; // Sponge v3 nests it
        if (!(schematic.get("Width") instanceof Number) || !(schematic.get("Height") instanceof Number)
                || !(schematic.get("Length") instanceof Number)) throw new IOException("no Width/Height/Length");
        int width = ((Number) schematic.get("Width")).intValue() & 0xFFFF;
        int height = ((Number) schematic.get("Height")).intValue() & 0xFFFF;
        int length = ((Number) schematic.get("Length")).intValue() & 0xFFFF;
        return (factory, world, offsetX, offsetY, offsetZ, lightLevel) -> this.proxy.print(
                "world: pasted " + width + "x" + height + "x" + length + " schematic at " + offsetX + "," + offsetY + "," + offsetZ);
    }

    /** A tiny NBT reader: compounds become maps, lists become lists, arrays are skipped. */
    private static Object readTag(DataInputStream in, int type) throws IOException {
        switch (type) {
            case 1: return in.readByte();
            case 2: return in.readShort();
            case 3: return in.readInt();
            case 4: return in.readLong();
            case 5: return in.readFloat();
            case 6: return in.readDouble();
            case 7: return skip(in, in.readInt(), 1);
            case 8: return in.readUTF();
            case 9: {
                int itemType = in.readByte();
                int size = in.readInt();
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < size; i++) list.add(readTag(in, itemType));
                return list;
            }
            case 10: {
                Map<String, Object> map = new HashMap<>();
                for (int tag = in.readByte(); tag != 0; tag = in.readByte()) map.put(in.readUTF(), readTag(in, tag));
                return map;
            }
            case 11: return skip(in, in.readInt(), 4);
            case 12: return skip(in, in.readInt(), 8);
            default: throw new IOException("bad NBT tag " + type);
        }
    }

    private static Object skip(DataInputStream in, int count, int size) throws IOException {
        if (count < 0) throw new IOException("bad NBT array length");
        in.readNBytes(count * size);
        return null;
    }

    /**
     * The world is not used, so every limbo starts empty.
     */
    @Override public Limbo createLimbo(VirtualWorld world) { return new LimboImpl(); }
    @Override public VirtualItem getItem(Item item) { return () -> item; }
    @Override public PacketFactory getPacketFactory() { return this.packetFactory; }

    record Registration(PacketDirection direction, Class<?> packetClass, Supplier<?> supplier, PacketMapping[] mappings) {
        /** The id in force at the version: the last mapping whose version is not newer. */
        Integer idAt(ProtocolVersion version) {
            Integer id = null;
            for (PacketMapping mapping : this.mappings) {
                if (mapping.getProtocolVersion().compareTo(version) <= 0) id = mapping.getID();
            }
            return id;
        }
    }

    static final class LimboImpl implements Limbo {
        String name = "";
        final List<Registration> registrations = new ArrayList<>();

        Integer idOf(Class<?> packetClass, ProtocolVersion version) {
            for (Registration r : this.registrations) {
                if (r.direction() == PacketDirection.CLIENTBOUND && r.packetClass() == packetClass) return r.idAt(version);
            }
            return null;
        }

        Registration serverbound(int id, ProtocolVersion version) {
            for (Registration r : this.registrations) {
                if (r.direction() == PacketDirection.SERVERBOUND && Objects.equals(r.idAt(version), id)) return r;
            }
            return null;
        }

        @Override
        public Limbo setName(String name) {
            this.name = name;
            return this;
        }

        /**
         * Time, debug info, game mode and suppress length are dropped here; LimboAPI applies them
         * to the limbo.
         */
        @Override public Limbo setWorldTime(long ticks) { return this; }
        @Override public Limbo setReducedDebugInfo(boolean reduced) { return this; }
        @Override public Limbo setGameMode(GameMode gameMode) { return this; }
        @Override public Limbo setMaxSuppressPacketLength(int length) { return this; }

        @Override
        public Limbo registerPacket(PacketDirection direction, Class<?> packetClass, Supplier<?> supplier, PacketMapping... mappings) {
            this.registrations.add(new Registration(direction, packetClass, supplier, mappings));
            return this;
        }

        /**
         * Only accepts this program's StandInPlayer; any other Player throws ClassCastException.
         */
        @Override
        public void spawnPlayer(Player player, LimboSessionHandler handler) {
            ((StandInPlayer) player).enterLimbo(this, handler);
        }
    }
}
