// Stand-in for Velocity's PluginContainer: only what this project calls.
package com.velocitypowered.api.plugin;

import java.util.Optional;

public interface PluginContainer {
    Optional<?> getInstance();
}
