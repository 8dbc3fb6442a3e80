// Stand-in for Velocity's Command: only what this project calls.
package com.velocitypowered.api.command;

public interface Command {
}
