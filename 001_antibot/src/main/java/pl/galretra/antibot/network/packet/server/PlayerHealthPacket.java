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
public class PlayerHealthPacket implements MinecraftPacket {
    private int health;
    private int food;
    private float saturation;

    @Override
    public void decode(@NotNull ByteBuf byteBuf, @NotNull ProtocolUtils.Direction direction, @NotNull ProtocolVersion protocolVersion) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void encode(@NotNull ByteBuf byteBuf, @NotNull ProtocolUtils.Direction direction, @NotNull ProtocolVersion protocolVersion) {
        // The int health is widened to a float, so 20 is sent as 20.0, and a fractional health
        // cannot be expressed through this field.
        byteBuf.writeFloat(this.health);
        // Food uses a VarInt, unlike the two fixed 4-byte floats around it.
        ProtocolUtils.writeVarInt(byteBuf, this.food);
        byteBuf.writeFloat(this.saturation);
    }

    @Override
    public boolean handle(@NotNull MinecraftSessionHandler sessionHandler) {
        sessionHandler.handleGeneric(this);
        return true;
    }
}
