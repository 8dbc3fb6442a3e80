// Stand-in for LiteCommands' InvalidUsage: only what this project calls.
package dev.rollczi.litecommands.invalidusage;

import dev.rollczi.litecommands.schematic.Schematic;

public final class InvalidUsage<SENDER> {

    private final Schematic schematic;

    public InvalidUsage(Schematic schematic) {
        this.schematic = schematic;
    }

    public Schematic getSchematic() {
        return this.schematic;
    }

}
