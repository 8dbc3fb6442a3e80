/*
 * Decodes the client packet for using the item held in a hand, with no target block. Newer
 * protocols append fields, so the reads depend on the version: the sequence from 1.19 on, then yaw
 * and pitch from 1.21 on. For older clients those fields keep their default 0. Encoding is refused
 * and handling goes to the generic handler.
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

@Data
@NoArgsConstructor
@AllArgsConstructor
public class PlayerItemUsePacket implements MinecraftPacket {

    private int hand;
    private int sequence;

    private float yaw;
    private float pitch;

    @Override
    public void decode(@NotNull ByteBuf byteBuf, @NotNull ProtocolUtils.Direction direction, @NotNull ProtocolVersion protocolVersion) {
        this.hand = ProtocolUtils.readVarInt(byteBuf);
        if(protocolVersion.getProtocol() >= ProtocolVersion.MINECRAFT_1_19.getProtocol())
            this.sequence = ProtocolUtils.readVarInt(byteBuf);
        // Yaw and pitch follow the sequence on the wire, so this read must come after it.
        if(protocolVersion.getProtocol() >= ProtocolVersion.MINECRAFT_1_21.getProtocol()) {
            this.yaw = byteBuf.readFloat();
            this.pitch = byteBuf.readFloat();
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

}
