// Stand-in for LiteCommands' @Execute: only what this project calls.
package dev.rollczi.litecommands.annotations.execute;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A method run when the typed arguments equal its name. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Execute {
    /** The subcommand words, e.g. "cache clear"; empty for the bare command. */
    String name() default "";
}
