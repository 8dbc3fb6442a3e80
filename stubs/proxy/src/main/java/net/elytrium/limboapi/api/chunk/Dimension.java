// Stand-in for LimboAPI's Dimension: only what this project calls.
package net.elytrium.limboapi.api.chunk;

/**
 * Only OVERWORLD here; LimboAPI's enum also has NETHER and THE_END.
 */
public enum Dimension {
    OVERWORLD
}
