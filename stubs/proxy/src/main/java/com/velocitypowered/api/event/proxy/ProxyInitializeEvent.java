// Stand-in for Velocity's ProxyInitializeEvent: only what this project calls.
package com.velocitypowered.api.event.proxy;

public final class ProxyInitializeEvent {
}
