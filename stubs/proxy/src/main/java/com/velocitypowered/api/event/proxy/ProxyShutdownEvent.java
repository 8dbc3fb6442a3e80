// Stand-in for Velocity's ProxyShutdownEvent: only what this project calls.
package com.velocitypowered.api.event.proxy;

public final class ProxyShutdownEvent {
}
