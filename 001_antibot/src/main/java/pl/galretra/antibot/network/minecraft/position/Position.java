/*
 * An immutable three-component coordinate for block positions decoded from packets. The add
 * methods return new instances and never change the receiver.
 */
package pl.galretra.antibot.network.minecraft.position;

import org.jetbrains.annotations.NotNull;

public record Position(
        @NotNull Double x,
        @NotNull Double y,
        @NotNull Double z
) {

    public static final Position ZERO = new Position(0.0, 0.0, 0.0);

    /**
     * Gives the Euclidean distance: from ZERO to (3, 4, 0) it is sqrt(9 + 16 + 0) = 5.0. The
     * components are unboxed, so a null component throws.
     */
    public @NotNull Double distanceTo(@NotNull final Position position) {
        return Math.sqrt(
                Math.pow((this.x - position.x), 2) +
                        Math.pow((this.y - position.y), 2) +
                        Math.pow((this.z - position.z), 2)
        );
    }

    public @NotNull Position add(@NotNull final Position position) {
        return new Position(
                this.x + position.x,
                this.y + position.y,
                this.z + position.z
        );
    }

    public @NotNull Position add(@NotNull final Double x, @NotNull final Double y, @NotNull final Double z) {
        return new Position(
                this.x + x,
                this.y + y,
                this.z + z
        );
    }

}
