/*
 * Holds the plugin id and version that the plugin annotation reads.
 */
package pl.galretra.antibot.plugin;

public final class Constant {

    public static final String NAME = "antibot";
    public static final String VERSION = "2.5.0";

    private Constant() {
    }

}
