/*
 * A decode-only model of a client digging packet. decode reads an action id, a packed block
 * position and a face byte, then from the 1.19 protocol on a sequence VarInt. The position is
 * unpacked into a Position and turned into a Block through WorldUtil.blockAt. The action and face
 * ids are looked up by linear searches that throw on unknown ids. handle forwards to the session
 * handler's generic hook, and encode always throws.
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
public class PlayerDiggingPacket implements MinecraftPacket {

    private Action action;
    private Block block;
    private Face face;
    /**
     * Read only for 1.19 and later protocols; on older ones it keeps its default 0 in a freshly
     * constructed instance.
     */
    private int sequence;

    @Override
    public void decode(@NotNull ByteBuf byteBuf, @NotNull ProtocolUtils.Direction direction, @NotNull ProtocolVersion protocolVersion) {
        this.action = Action.actionById(ProtocolUtils.readVarInt(byteBuf));
        // The long holds x in its top 26 bits, z in the middle 26 and y in the low 12, and the
        // arithmetic shifts sign-extend each part. Example: (1L << 38) | (2L << 12) | 3 gives x 1,
        // y 3, z 2. Optional.of on the boxed long is never empty, so orElseThrow does not throw
        // here.
        this.block = WorldUtil.blockAt(
                Optional
                        .of(byteBuf.readLong())
                        .map(packed -> new Position(
                                (double)(packed >> 38),
                                (double)(packed << 52 >> 52),
                                (double)(packed << 26 >> 38)
                        ))
                        .orElseThrow()
        );
        // The face arrives as a signed byte, so a value such as -1 or 6 matches no constant and
        // faceById throws.
        this.face = Face.faceById((int) byteBuf.readByte());
        if (protocolVersion.getProtocol() >= ProtocolVersion.MINECRAFT_1_19.getProtocol()) {
            this.sequence = ProtocolUtils.readVarInt(byteBuf);
        }
    }

    @Override
    public void encode(@NotNull ByteBuf byteBuf, @NotNull ProtocolUtils.Direction direction, @NotNull ProtocolVersion protocolVersion) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean handle(@NotNull MinecraftSessionHandler sessionHandler) {
        sessionHandler.handleGeneric(this);
        return true;
    }

    @AllArgsConstructor
    public enum Action {
        STARTED_DIGGING(0),
        CANCELLED_DIGGING(1),
        FINISHED_DIGGING(2),
        DROP_ITEM_STACK(3),
        DROP_ITEM(4),
        ITEM_USE(5),
        SWAP_ITEM(6);

        private final int id;

        public static @NotNull Action actionById(@NotNull final Integer id) {
            return Arrays.stream(Action.values())
                    .filter(value -> value.id == id)
                    .findFirst()
                    .orElseThrow();
        }
    }

    @AllArgsConstructor
    public enum Face {
        BOTTOM(0),
        TOP(1),
        NORTH(2),
        SOUTH(3),
        WEST(4),
        EAST(5);

        private final int id;

        public static @NotNull Face faceById(@NotNull final Integer id) {
            return Arrays.stream(Face.values())
                    .filter(value -> value.id == id)
                    .findFirst()
                    .orElseThrow();
        }
    }

}
