// Stand-in for LiteCommands' @Permission: only what this project calls.
package dev.rollczi.litecommands.annotations.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Permissions the sender needs for every route of a class, or for one method. */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface Permission {
    String[] value();
}
