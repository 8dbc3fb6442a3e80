/*
 * Inbound packet for using an item on a block face; decode only, and encode throws. Fields are
 * read in wire order: hand VarInt, block from a location read via PacketUtil, face byte, three
 * cursor floats, an inside-block flag, and a sequence VarInt for MINECRAFT_1_19 and later.
 */
package pl.galretra.antibot.protocol.packet.server;

import com.velocitypowered.api.network.ProtocolVersion;
import com.velocitypowered.proxy.connection.MinecraftSessionHandler;
import com.velocitypowered.proxy.protocol.MinecraftPacket;
import com.velocitypowered.proxy.protocol.ProtocolUtils;

import io.netty.buffer.ByteBuf;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;

import pl.galretra.antibot.protocol.world.Block;
import pl.galretra.antibot.util.PacketUtil;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class PlayerItemUseOnPacket implements MinecraftPacket {
    private int hand;
    private Block block;
    private Face face;
    private float cursorX;
    private float cursorY;
    private float cursorZ;
    private boolean insideBlock;
    private int sequence;

    @Override
    public void decode(ByteBuf buf, ProtocolUtils.Direction direction, ProtocolVersion protocolVersion) {
        this.hand = ProtocolUtils.readVarInt(buf);
        this.block = Block.getBlockAt(PacketUtil.readLocation(buf));
        // Face.getById throws on any byte outside 0..5, aborting the rest of the decode.
        this.face = Face.getById(buf.readByte());
        // Netty's readFloat takes four bytes each, in big-endian order, so the three cursor reads
        // consume twelve bytes.
        this.cursorX = buf.readFloat();
        this.cursorY = buf.readFloat();
        this.cursorZ = buf.readFloat();
        this.insideBlock = buf.readBoolean();

        // Older protocols omit the sequence, leaving the field at its prior value, 0 after no-arg
        // construction.
        if (protocolVersion.getProtocol() >= ProtocolVersion.MINECRAFT_1_19.getProtocol()) {
            this.sequence = ProtocolUtils.readVarInt(buf);
        }
    }

    @Override
    public void encode(ByteBuf buf, ProtocolUtils.Direction direction, ProtocolVersion protocolVersion) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean handle(MinecraftSessionHandler handler) {
        handler.handleGeneric(this);
        return true;
    }

    /**
     * Same ids as PlayerDiggingPacket.Face but a separate type, so the two face enums are not
     * interchangeable.
     */
    public enum Face {
        BOTTOM(0), TOP(1), NORTH(2), SOUTH(3), WEST(4), EAST(5);

        @Getter
        private final int id;

        /**
         * getById(1) returns TOP; unmatched ids throw NoSuchElementException.
         */
        public static Face getById(int id) {
            return Arrays.stream(values()).filter(value -> value.id == id).findFirst().orElseThrow();
        }

        Face(int id) {
            this.id = id;
        }
    }
}
