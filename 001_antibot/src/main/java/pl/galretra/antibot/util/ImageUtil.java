/*
 * Renders a string as black text on a transparent ARGB image sized exactly to it, using one fixed
 * 22-point sans-serif font.
 */
package pl.galretra.antibot.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import org.jetbrains.annotations.NotNull;

public class ImageUtil {

    /**
     * At ConversionUtil's 0.2 scale, a character of this font is about 3 blocks high and at most
     * about 3 blocks wide, which matches the captcha's 3-block spacing.
     */
    private static final Font FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 22);

    /**
     * Draws the text in opaque black on a transparent image that just fits it. Antialiasing is
     * off, so every pixel is either exactly black or fully transparent.
     */
    @NotNull
    public static BufferedImage stringToBufferedImage(@NotNull String text) {
        // A throwaway 1x1 image supplies a Graphics2D only to measure the text, since the real
        // image's size depends on those metrics.
        final Graphics2D probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        final FontMetrics metrics = probe.getFontMetrics(FONT);
        probe.dispose();

        // Width is at least 1 because an empty string measures 0 and BufferedImage rejects a zero
        // width; the height is ascent plus descent, so descenders fit.
        final BufferedImage image = new BufferedImage(Math.max(1, metrics.stringWidth(text)), metrics.getAscent() + metrics.getDescent(), BufferedImage.TYPE_INT_ARGB);
        final Graphics2D graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        graphics.setFont(FONT);
        graphics.setColor(Color.BLACK);
        // Drawing at baseline y = ascent puts the tallest glyphs on the top row.
        graphics.drawString(text, 0, metrics.getAscent());
        graphics.dispose();
        return image;
    }
}
