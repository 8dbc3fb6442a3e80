/*
 * Decodes the client packet sent when a player uses an item on a block face: the hand, the
 * targeted block looked up through WorldUtil, the face, the cursor offsets and flags. Some
 * trailing fields are read only for newer protocol versions. The packet is only read: encoding is
 * refused and handling is passed to the session's generic handler.
 */
package pl.galretra.antibot.network.packet.client;

import com.velocitypowered.api.network.ProtocolVersion;
import com.velocitypowered.proxy.connection.MinecraftSessionHandler;
import com.velocitypowered.proxy.protocol.MinecraftPacket;
import com.velocitypowered.proxy.protocol.ProtocolUtils;

import io.netty.buffer.ByteBuf;

import java.util.Arrays;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.jetbrains.annotations.NotNull;

import pl.galretra.antibot.network.minecraft.position.Position;
import pl.galretra.antibot.network.minecraft.world.Block;
import pl.galretra.antibot.util.WorldUtil;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class PlayerItemUseOnPacket implements MinecraftPacket {

    private int hand;
    private Block block;
    private Facing facing;

    private float cursorX;
    private float cursorY;
    private float cursorZ;

    private boolean insideBlock;
    private boolean worldBorderHit;

    private int sequence;

    @Override
    public void decode(@NotNull ByteBuf byteBuf, @NotNull ProtocolUtils.Direction direction, @NotNull ProtocolVersion protocolVersion) {
        this.hand = ProtocolUtils.readVarInt(byteBuf);
        // The long packs x into its top 26 bits, z into the next 26 and y into the low 12. Each
        // shift pair moves one field to the top and shifts it back arithmetically, so the field
        // keeps its sign; for example, low bits 0xFFF give y = -1.
        this.block = WorldUtil.blockAt(
                Optional.of(byteBuf.readLong()).map(packed -> new Position((double) (packed >> 38), (double) ((packed << 52) >> 52), (double) ((packed << 26) >> 38))).orElseThrow()
        );
        // Ids outside 0 to 5 make facingById throw, which aborts the whole decode.
        this.facing = Facing.facingById((int) byteBuf.readByte());
        this.cursorX = byteBuf.readFloat();
        this.cursorY = byteBuf.readFloat();
        this.cursorZ = byteBuf.readFloat();
        this.insideBlock = byteBuf.readBoolean();
        // The wire order is fixed: the world-border flag, when present, comes before the sequence,
        // so these two checks must stay in this order.
        if(protocolVersion.getProtocol() >= ProtocolVersion.MINECRAFT_1_21_4.getProtocol())
            this.worldBorderHit = byteBuf.readBoolean();
        if(protocolVersion.getProtocol() >= ProtocolVersion.MINECRAFT_1_19.getProtocol())
            this.sequence = ProtocolUtils.readVarInt(byteBuf);
    }

    @Override
    public void encode(@NotNull ByteBuf byteBuf, @NotNull ProtocolUtils.Direction direction, @NotNull ProtocolVersion protocolVersion) {
        // Only decode is used for this packet, so writing one is rejected.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean handle(@NotNull MinecraftSessionHandler sessionHandler) {
        sessionHandler.handleGeneric(this);
        return true;
    }

    @AllArgsConstructor
    public enum Facing {

        BOTTOM(0x00),
        TOP(0x01),
        NORTH(0x02),
        SOUTH(0x03),
        WEST(0x04),
        EAST(0x05);

        private final int id;

        /**
         * Scans the six values in turn; an unknown id makes orElseThrow throw
         * NoSuchElementException.
         */
        public static @NotNull Facing facingById(@NotNull Integer id) {
            return Arrays.stream(Facing.values())
                    .filter(value -> value.id == id)
                    .findFirst()
                    .orElseThrow();
        }

    }


}
