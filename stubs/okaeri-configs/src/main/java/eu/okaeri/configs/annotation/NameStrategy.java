// Stand-in for okaeri-configs' NameStrategy: only what this project calls.
package eu.okaeri.configs.annotation;

public enum NameStrategy {
    /** debugEnabled becomes debug-Enabled (lower-cased by NameModifier.TO_LOWER_CASE). */
    HYPHEN_CASE;

    public String apply(String name) {
        return name.replaceAll("([a-z0-9])([A-Z])", "$1-$2");
    }
}
