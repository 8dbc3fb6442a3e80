// Stand-in for LiteCommands' Schematic: only what this project calls.
package dev.rollczi.litecommands.schematic;

import java.util.List;

/** The usage lines of the routes that fit a mistyped command. */
public final class Schematic {

    private final List<String> lines;

    public Schematic(List<String> lines) {
        this.lines = lines;
    }

    public String first() {
        return this.lines.get(0);
    }

}
