// Stand-in for Velocity's MinecraftPacket (proxy internals): only what this project calls.
package com.velocitypowered.proxy.protocol;

import com.velocitypowered.api.network.ProtocolVersion;
import com.velocitypowered.proxy.connection.MinecraftSessionHandler;
import io.netty.buffer.ByteBuf;

public interface MinecraftPacket {
    void decode(ByteBuf buf, ProtocolUtils.Direction direction, ProtocolVersion version);
    void encode(ByteBuf buf, ProtocolUtils.Direction direction, ProtocolVersion version);
    boolean handle(MinecraftSessionHandler handler);
}
