// Stand-in for LiteCommands' @Command: only what this project calls.
package dev.rollczi.litecommands.annotations.command;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A command class, registered with the proxy under its name and aliases. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Command {
    String name();

    String[] aliases() default {};
}
