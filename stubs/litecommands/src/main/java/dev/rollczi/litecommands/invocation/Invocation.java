// Stand-in for LiteCommands' Invocation: only what this project calls.
package dev.rollczi.litecommands.invocation;

public final class Invocation<SENDER> {

    private final SENDER sender;

    public Invocation(SENDER sender) {
        this.sender = sender;
    }

    public SENDER sender() {
        return this.sender;
    }

}
