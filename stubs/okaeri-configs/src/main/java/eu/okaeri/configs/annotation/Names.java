// Stand-in for okaeri-configs' @Names: only what this project calls.
package eu.okaeri.configs.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** How the keys of a config class are derived from its field names. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Names {
    NameStrategy strategy();

    NameModifier modifier();
}
