/*
 * Packs colors into integers and turns the black pixels of an image into 3D points. colorToInteger
 * shifts red, green and blue into one 24-bit value. imageToPoints puts the image center at the
 * origin, scales each black pixel and applies a rotation whose angle is zero, so every point lies
 * in the plane z = 0.
 */
package pl.galretra.antibot.util;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import pl.galretra.antibot.network.minecraft.position.Position;

public class ConversionUtil {

    @NotNull
    public static Integer colorToInteger(@NotNull Color color) {
        // Alpha is not included: red 255, green 128, blue 0 gives 0xFF8000.
        int result = 0;
        result += color.getRed();
        result <<= 8;
        result += color.getGreen();
        result <<= 8;
        result += color.getBlue();
        return result;
    }

    @NotNull
    public static Collection<Position> imageToPoints(@NotNull BufferedImage image) {
        final List<Position> points = new ArrayList<>();

        try {
            final float scale = 0.2F;
            // With angle 0, sin is 0 and cos is 1, so the result x equals aX and the result z is
            // 0.
            final double sin = Math.sin(0.0);
            final double cos = Math.cos(0.0);

            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    final int color = image.getRGB(x, y);

                    // getRGB includes alpha, so only fully opaque pure black pixels match.
                    if (Color.black.getRGB() == color) {
                        // Left pixels map to positive x: with width 100, x = 0 gives (50 - 0) *
                        // 0.2 = 10 and x = 99 gives 0.2.
                        double aX = (image.getWidth() / 2.d - x) * scale;
                        double aY = (image.getHeight() / 2.d - y) * scale;
                        double aZ = 0.D;
                        points.add(new Position(aX * cos - aZ * sin, aY, aX * sin + aZ * cos));
                    }
                }
            }

            return points;
        } catch (@NotNull Exception exception) {
            throw new RuntimeException("Unable to convert image to points.", exception);
        }
    }
}
