/*
 * Decodes the client's entity action packet into an entity id, an action and a jump boost, then
 * passes itself to the session handler's generic handler. Action turns the numeric id from the
 * wire into a constant by a linear search.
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

/**
 * Read from the client only; encode always throws.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class EntityActionPacket implements MinecraftPacket {
    private int entityId;
    private Action action;
    private int jumpBoost;

    @Override
    public void decode(ByteBuf buf, ProtocolUtils.Direction direction, ProtocolVersion protocolVersion) {
        // Fields are read in wire order: entity id, action, jump boost. An action id outside 0..8
        // throws NoSuchElementException.
        this.entityId = ProtocolUtils.readVarInt(buf);
        this.action = Action.getById(ProtocolUtils.readVarInt(buf));
        this.jumpBoost = ProtocolUtils.readVarInt(buf);
    }

    @Override
    public void encode(ByteBuf buf, ProtocolUtils.Direction direction, ProtocolVersion protocolVersion) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean handle(MinecraftSessionHandler handler) {
        // Passes the packet on through handleGeneric, then returns true.
        handler.handleGeneric(this);
        return true;
    }

    public enum Action {
        /**
         * Ids run 0 to 8 in declaration order, so each id equals the constant's ordinal.
         */
        START_SNEAKING(0), STOP_SNEAKING(1), LEAVE_BED(2), START_SPRINTING(3), STOP_SPRINTING(4),
        START_JUMP_WITH_HORSE(5), STOP_JUMP_WITH_HORSE(6), OPEN_VEHICLE_INVENTORY(7), START_FLYING_WITH_ELYTRA(8);

        @Getter
        private final int id;

        public static Action getById(int id) {
            // Linear scan over the constants: for example, id 1 gives STOP_SNEAKING.
            return Arrays.stream(values()).filter(value -> value.id == id).findFirst().orElseThrow();
        }

        Action(int id) {
            this.id = id;
        }
    }
}
