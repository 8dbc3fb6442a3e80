/*
 * Immutable x, y, z position in doubles, set only through the all-arguments constructor.
 */
package pl.galretra.antibot.protocol.world;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class Location {
    private final double x;
    private final double y;
    private final double z;
}
