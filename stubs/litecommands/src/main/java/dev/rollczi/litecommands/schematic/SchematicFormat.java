// Stand-in for LiteCommands' SchematicFormat: only what this project calls.
package dev.rollczi.litecommands.schematic;

/**
 * The format of schematic lines. The commands here take no arguments, so angle brackets have
 * nothing to enclose and a line reads "/antibot cache clear".
 */
public final class SchematicFormat {

    private SchematicFormat() {
    }

    public static SchematicFormat angleBrackets() {
        return new SchematicFormat();
    }

}
