package pl.galretra.antibot.network.packet.server;

import com.velocitypowered.api.network.ProtocolVersion;
import com.velocitypowered.proxy.connection.MinecraftSessionHandler;
import com.velocitypowered.proxy.protocol.MinecraftPacket;
import com.velocitypowered.proxy.protocol.ProtocolUtils;

import io.netty.buffer.ByteBuf;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.jetbrains.annotations.NotNull;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class EntityEventPacket implements MinecraftPacket {
    private int entityId;
    private int event;

    @Override
    public void decode(@NotNull ByteBuf byteBuf, @NotNull ProtocolUtils.Direction direction, @NotNull ProtocolVersion protocolVersion) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void encode(@NotNull ByteBuf byteBuf, @NotNull ProtocolUtils.Direction direction, @NotNull ProtocolVersion protocolVersion) {
        // The entity id is a fixed 4-byte int here, not a VarInt.
        byteBuf.writeInt(this.entityId);
        // writeByte keeps only the low 8 bits, so an event of 256 goes out as 0.
        byteBuf.writeByte(this.event);
    }

    @Override
    public boolean handle(@NotNull MinecraftSessionHandler sessionHandler) {
        sessionHandler.handleGeneric(this);
        return true;
    }
}
