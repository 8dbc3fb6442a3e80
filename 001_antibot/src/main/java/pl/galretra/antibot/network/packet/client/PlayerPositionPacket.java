/*
 * Decodes the client packet carrying a player's position as three doubles and an on-ground state,
 * whose encoding depends on the protocol version. Like the other client packets here it is only
 * decoded: encode throws and handle forwards the packet to the session's generic handler.
 */
package pl.galretra.antibot.network.packet.client;

import com.velocitypowered.api.network.ProtocolVersion;
import com.velocitypowered.proxy.connection.MinecraftSessionHandler;
import com.velocitypowered.proxy.protocol.MinecraftPacket;
import com.velocitypowered.proxy.protocol.ProtocolUtils;

import io.netty.buffer.ByteBuf;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.jetbrains.annotations.NotNull;

import pl.galretra.antibot.network.minecraft.position.Position;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class PlayerPositionPacket implements MinecraftPacket {

    private Position position;
    boolean ground;

    @Override
    public void decode(@NotNull ByteBuf byteBuf, @NotNull ProtocolUtils.Direction direction, @NotNull ProtocolVersion protocolVersion) {
        // The doubles are read as x, y, z, so the argument order must match the bytes on the wire.
        this.position = new Position(
                byteBuf.readDouble(),
                byteBuf.readDouble(),
                byteBuf.readDouble()
        );
        // From 1.21.4 this byte holds flags, and only its lowest bit means on ground; the others,
        // such as pushing against a wall, are not read.
        if(protocolVersion.getProtocol() >= ProtocolVersion.MINECRAFT_1_21_4.getProtocol())
            this.ground = (byteBuf.readByte() & 0x01) != 0;
        else this.ground = byteBuf.readBoolean();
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

}
