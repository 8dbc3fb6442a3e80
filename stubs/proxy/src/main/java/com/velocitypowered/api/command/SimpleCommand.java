// Stand-in for Velocity's SimpleCommand: only what this project calls.
package com.velocitypowered.api.command;

public interface SimpleCommand extends Command {
    void execute(Invocation invocation);

    interface Invocation {
        CommandSource source();
        String alias();
        String[] arguments();
    }
}
