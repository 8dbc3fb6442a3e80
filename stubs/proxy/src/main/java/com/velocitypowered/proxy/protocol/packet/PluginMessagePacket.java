// Stand-in for Velocity's PluginMessagePacket (proxy internals): only what this project calls.
package com.velocitypowered.proxy.protocol.packet;

import com.velocitypowered.api.network.ProtocolVersion;
import com.velocitypowered.proxy.connection.MinecraftSessionHandler;
import com.velocitypowered.proxy.protocol.MinecraftPacket;
import com.velocitypowered.proxy.protocol.ProtocolUtils;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

/**
 * Ignores direction and version; Velocity also maps legacy channel names for pre-1.13 clients.
 */
public class PluginMessagePacket implements MinecraftPacket {
    private String channel;
    private ByteBuf data;

    public PluginMessagePacket() {
        this(null, Unpooled.EMPTY_BUFFER);
    }

    public PluginMessagePacket(String channel, ByteBuf data) {
        this.channel = channel;
        this.data = data;
    }

    public String getChannel() {
        return this.channel;
    }

    public ByteBuf content() {
        return this.data;
    }

    @Override
    public void decode(ByteBuf buf, ProtocolUtils.Direction direction, ProtocolVersion version) {
        this.channel = ProtocolUtils.readString(buf);
        this.data = buf.readBytes(buf.readableBytes());
    }

    @Override
    public void encode(ByteBuf buf, ProtocolUtils.Direction direction, ProtocolVersion version) {
        ProtocolUtils.writeString(buf, this.channel);
        buf.writeBytes(this.data, this.data.readerIndex(), this.data.readableBytes());
    }

    @Override
    public boolean handle(MinecraftSessionHandler handler) {
        // Velocity returns the result of the handler's plugin-message overload; this always
        // returns true.
        handler.handleGeneric(this);
        return true;
    }

    @Override
    public String toString() {
        return "PluginMessagePacket{channel=" + this.channel + ", data=" + ByteBufUtil.hexDump(this.data) + "}";
    }
}
