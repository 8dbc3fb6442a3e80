/*
 * Builds random codes from a 32-symbol alphabet using ThreadLocalRandom, so concurrent callers
 * share no generator.
 */
package pl.galretra.antibot.util;

import java.util.concurrent.ThreadLocalRandom;

import org.jetbrains.annotations.NotNull;

public class StringUtil {

    /**
     * Uppercase letters and digits without look-alikes (I, O, 0 and 1).
     */
    private static final String CHARACTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    @NotNull
    public static String randomString(int length) {
        final StringBuilder builder = new StringBuilder(length);
        // Each position is drawn independently, e.g. length 4 gives 32^4 = 1,048,576 possible
        // codes; length 0 gives an empty string.
        for (int i = 0; i < length; i++) builder.append(CHARACTERS.charAt(ThreadLocalRandom.current().nextInt(CHARACTERS.length())));
        return builder.toString();
    }
}
