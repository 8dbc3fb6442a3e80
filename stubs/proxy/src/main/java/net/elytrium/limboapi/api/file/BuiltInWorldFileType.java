// Stand-in for LimboAPI's BuiltInWorldFileType: only what this project calls.
package net.elytrium.limboapi.api.file;

public enum BuiltInWorldFileType {
    WORLDEDIT_SCHEM
}
