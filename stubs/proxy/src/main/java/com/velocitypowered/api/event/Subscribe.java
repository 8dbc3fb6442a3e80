// Stand-in for Velocity's @Subscribe annotation: only what this project calls.
package com.velocitypowered.api.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    short priority() default 0;
    PostOrder order() default PostOrder.NORMAL;
}
