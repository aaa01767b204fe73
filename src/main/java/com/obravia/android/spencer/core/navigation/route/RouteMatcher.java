package com.obravia.android.spencer.core.navigation.route;

import android.net.Uri;

import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.logging.LoggingService;
import co.galvania.android.core.navigation.INavigateAble;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The RouteMatcher manages processing of {@link Route} for a given list of destinations.
 */
public class RouteMatcher {

    /**
     * A list of destinations, e.g. {@link INavigateAble}s
     */
    private List<Object> destinations;

    /**
     * Construct a RouteMatcher with a given list of destinations
     * @param destinations to check for {@link Route}s
     */
    public RouteMatcher(List<Object> destinations) {
        // The list is kept as given, not copied, so later changes by the caller are seen here and
        // addDestinations adds to the caller's list, which therefore must be mutable.
        this.destinations = destinations;
    }

    /**
     * Set new destinations to check annotation against
     * @param destinations to check against
     */
    public void setDestinations(List<Object> destinations) {
        this.destinations = destinations;
    }

    /**
     * Add destinations to list of checks for {@link Route}s
     * @param destinations to add
     */
    public void addDestinations(List<Object> destinations) {
        // Added destinations go after the existing ones, so earlier destinations still win when
        // several match.
        for (Object destination : destinations) {
            this.destinations.add(destination);
        }
    }

    /**
     * Find {@link INavigateAble}
     * @param url matched against the cleaned registration path of each {@link INavigateAble}
     * @return found {@link INavigateAble} matching against given url param or nothing if none was found
     */
    public INavigateAble findNavigateAble(String url) {
        // The first match in list order wins. Only the registration path is cleaned, so the url
        // must already have no leading or trailing slashes, and the comparison is exact and
        // case-sensitive.
        for (Object destination : destinations) {
            if (destination instanceof INavigateAble) {
                INavigateAble navigateAble = (INavigateAble) destination;

                if (url.equals(cleanUrl(navigateAble.getRegistrationPath()))) {
                    return navigateAble;
                }
            }
        }

        return null;
    }

    /**
     * Find the method marked with {@link Route} annotation for the a given {@link Uri}.<br>
     * <br>
     * The method will have the following format : <br><br>
     *
     * boolean methodName(RouteOptions routeOptions);
     *
     * @param uri to search function for
     * @return a new entry item having the actual destination and method out of all registered destinations otherwise null
     */
    public Map.Entry<Object, Method> findFunctionForUri(Uri uri) {
        String host = uri.getHost();
        for (String path : uri.getPathSegments()) {
            host = host + "/" + path;
        }

        String url = host;

        if (url == null) return null;

        // Same stripping as cleanUrl, so both sides compare without surrounding slashes.
        url = url.replaceAll("^/+", "").replaceAll("/+$", "");

        // The first destination with a matching, well-formed method wins. Within one destination
        // the HashMap order is unspecified, so two methods with the same url there resolve in no
        // fixed order.
        for (Object destination : destinations) {
            Map<Method, Route> routeMethods = getRouteMethodsForDestination(destination);

            for (Method golfClubMethod : routeMethods.keySet()) {
                Route destinationRoute = routeMethods.get(golfClubMethod);

                if (cleanUrl(destinationRoute.url()).equals(url)) {
                    Class<?>[] parameterTypes = golfClubMethod.getParameterTypes();

                    // A method whose url matches but whose signature is wrong is only logged, and
                    // the search goes on to other methods and destinations.
                    if(parameterTypes.length == 1 && parameterTypes[0] == RouteOptions.class) {
                        if(golfClubMethod.getReturnType() == boolean.class) {
                            return new AbstractMap.SimpleEntry<>(destination, golfClubMethod);
                        } else {
                            ServiceProvider.get(LoggingService.class).log(this, "Method : " + golfClubMethod.getName() + " can't be called " +
                                    "since it doesn't return a boolean.");
                        }
                    } else {
                        ServiceProvider.get(LoggingService.class).log(this, "Method : " + golfClubMethod.getName() + " can't be called with " +
                                "one argument RouteOptions.");
                    }
                }
            }
        }

        return null;
    }

    //region private helpers

    /**
     * Clean url from "/"-prefix and "/"-postfix
     *
     * @param url to clean from slashes
     * @return cleaned url of slashes
     */
    private String cleanUrl(String url) {
        return url.replaceAll("^/+", "").replaceAll("/+$", "");
    }

    /**
     * Retrieves a map having the method and the {@link Route} of it.
     *
     * @param destination to retrieve methods from
     *
     * @return a map having the method and the annotation
     */
    private Map<Method, Route> getRouteMethodsForDestination(Object destination) {
        Map<Method, Route> methods = new HashMap<>(2);

        // getMethods returns only public methods, including inherited ones, which is why a Route
        // method must be public.
        for (Method method : destination.getClass().getMethods()) {
            for (Annotation annotation : method.getAnnotations()) {

                if (annotation instanceof Route) {
                    methods.put(method, (Route) annotation);
                    // Route is not repeatable, so a method carries at most one and the scan can
                    // stop at it.
                    break;
                }
            }
        }

        return methods;
    }
    //endregion
}
