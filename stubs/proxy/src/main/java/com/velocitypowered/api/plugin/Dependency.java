// Stand-in for Velocity's plugin Dependency annotation: only what this project calls.
package com.velocitypowered.api.plugin;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Dependency {
    String id();
    boolean optional() default false;
}
