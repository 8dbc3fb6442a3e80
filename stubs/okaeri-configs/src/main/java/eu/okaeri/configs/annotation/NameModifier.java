// Stand-in for okaeri-configs' NameModifier: only what this project calls.
package eu.okaeri.configs.annotation;

import java.util.Locale;

public enum NameModifier {
    TO_LOWER_CASE;

    public String apply(String name) {
        return name.toLowerCase(Locale.ROOT);
    }
}
