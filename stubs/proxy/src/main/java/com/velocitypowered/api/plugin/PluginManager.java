// Stand-in for Velocity's PluginManager: only what this project calls.
package com.velocitypowered.api.plugin;

import java.util.Optional;

public interface PluginManager {
    Optional<PluginContainer> getPlugin(String id);
    boolean isLoaded(String id);
}
