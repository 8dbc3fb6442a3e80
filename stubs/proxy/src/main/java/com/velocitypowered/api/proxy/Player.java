// Stand-in for Velocity's Player: only what this project calls.
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.network.ProtocolVersion;
import com.velocitypowered.api.util.GameProfile;
import java.net.InetSocketAddress;
import java.util.UUID;
import net.kyori.adventure.text.Component;

public interface Player extends CommandSource {
    String getUsername();
    UUID getUniqueId();
    ProtocolVersion getProtocolVersion();
    void disconnect(Component reason);
    boolean isOnlineMode();
    GameProfile getGameProfile();
    InetSocketAddress getRemoteAddress();
    long getPing();
}
