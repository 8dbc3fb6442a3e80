/*
 * A decode-only model of a client entity action packet. decode reads three VarInts into entityId,
 * action and jumpBoost, in that order. handle passes the packet to the session handler's generic
 * hook. encode throws, so the packet can be read from clients but never written.
 */
package pl.galretra.antibot.network.packet.client;

import com.velocitypowered.api.network.ProtocolVersion;
import com.velocitypowered.proxy.connection.MinecraftSessionHandler;
import com.velocitypowered.proxy.protocol.MinecraftPacket;
import com.velocitypowered.proxy.protocol.ProtocolUtils;

import io.netty.buffer.ByteBuf;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.jetbrains.annotations.NotNull;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class EntityActionPacket implements MinecraftPacket {

    private int entityId;
    private Action action;
    private int jumpBoost;

    @Override
    public void decode(@NotNull ByteBuf byteBuf, @NotNull ProtocolUtils.Direction direction, @NotNull ProtocolVersion protocolVersion) {
        this.entityId = ProtocolUtils.readVarInt(byteBuf);
        // An id with no matching constant makes actionById throw, which aborts decoding of the
        // whole packet before jumpBoost is read.
        this.action = Action.actionById(ProtocolUtils.readVarInt(byteBuf));
        this.jumpBoost = ProtocolUtils.readVarInt(byteBuf);
    }

    @Override
    public void encode(@NotNull ByteBuf byteBuf, @NotNull ProtocolUtils.Direction direction, @NotNull ProtocolVersion protocolVersion) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean handle(@NotNull MinecraftSessionHandler sessionHandler) {
        // Returning true reports the packet as handled once handleGeneric has received it.
        sessionHandler.handleGeneric(this);
        return true;
    }

    @AllArgsConstructor
    public enum Action {
        START_SNEAKING(0),
        STOP_SNEAKING(1),
        LEAVE_BED(2),
        START_SPRINTING(3),
        STOP_SPRINTING(4),
        START_JUMP_WITH_HORSE(5),
        STOP_JUMP_WITH_HORSE(6),
        OPEN_HORSE_INVENTORY(7),
        START_FLYING_WITH_ELYTRA(8);

        private final int id;

        /**
         * Searches the constants linearly by wire id: 3 gives START_SPRINTING. An unknown id such
         * as 9 leaves the stream empty, so orElseThrow throws NoSuchElementException. The Integer
         * argument is unboxed for the comparison.
         */
        public static @NotNull Action actionById(@NotNull final Integer id) {
            return Arrays.stream(Action.values())
                    .filter(value -> value.id == id)
                    .findFirst()
                    .orElseThrow();
        }
    }

}
