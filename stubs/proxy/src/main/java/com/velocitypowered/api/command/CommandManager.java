// Stand-in for Velocity's CommandManager: only what this project calls.
package com.velocitypowered.api.command;

public interface CommandManager {
    void register(String alias, Command command, String... otherAliases);
}
