// Stand-in for Velocity's ClientSettingsPacket (proxy internals): only what this project calls.
package com.velocitypowered.proxy.protocol.packet;

import com.velocitypowered.api.network.ProtocolVersion;
import com.velocitypowered.proxy.connection.MinecraftSessionHandler;
import com.velocitypowered.proxy.protocol.MinecraftPacket;
import com.velocitypowered.proxy.protocol.ProtocolUtils;
import io.netty.buffer.ByteBuf;

public class ClientSettingsPacket implements MinecraftPacket {
    private String locale = "en_us";
    private byte viewDistance = 10;

    public String getLocale() {
        return this.locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public byte getViewDistance() {
        return this.viewDistance;
    }

    public void setViewDistance(byte viewDistance) {
        this.viewDistance = viewDistance;
    }

    @Override
    public void decode(ByteBuf buf, ProtocolUtils.Direction direction, ProtocolVersion version) {
        // Only the locale and the view distance are read, and direction and version are ignored,
        // unlike Velocity, which reads the further client settings fields by protocol version.
        this.locale = ProtocolUtils.readString(buf);
        this.viewDistance = buf.readByte();
    }

    @Override
    public void encode(ByteBuf buf, ProtocolUtils.Direction direction, ProtocolVersion version) {
        ProtocolUtils.writeString(buf, this.locale);
        buf.writeByte(this.viewDistance);
    }

    @Override
    public boolean handle(MinecraftSessionHandler handler) {
        handler.handleGeneric(this);
        return true;
    }

    @Override
    public String toString() {
        return "ClientSettingsPacket{locale=" + this.locale + ", viewDistance=" + this.viewDistance + "}";
    }
}
