package com.obravia.android.spencer.core.navigation.route;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public method as route resolver for the given {@link #url()}.<br>
 * The method has to take a single {@link RouteOptions} argument and return a boolean.
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Route {
    /**
     * An url to invoke this route
     * @return url
     */
    String url();
}
