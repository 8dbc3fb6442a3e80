/*
 * Four kinds of node identifier: scalar, sequence, mapping and anchor.
 */
package pl.galretra.antibot.libraries.snakeyaml.nodes;

public enum NodeId {
    scalar,
    sequence,
    mapping,
    anchor;

}
