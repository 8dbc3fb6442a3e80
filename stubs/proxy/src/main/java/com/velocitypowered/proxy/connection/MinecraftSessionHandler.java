// Stand-in for Velocity's MinecraftSessionHandler (proxy internals): only what this project calls.
package com.velocitypowered.proxy.connection;

import com.velocitypowered.proxy.protocol.MinecraftPacket;

public interface MinecraftSessionHandler {
    default void handleGeneric(MinecraftPacket packet) {
    }
}
