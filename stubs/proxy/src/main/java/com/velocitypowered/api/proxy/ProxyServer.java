// Stand-in for Velocity's ProxyServer: only what this project calls.
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.event.EventManager;
import com.velocitypowered.api.plugin.PluginManager;
import com.velocitypowered.api.scheduler.Scheduler;

public interface ProxyServer {
    PluginManager getPluginManager();
    EventManager getEventManager();
    Scheduler getScheduler();
    CommandManager getCommandManager();
}
