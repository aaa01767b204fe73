/*
 * Routes a Uri to whatever registered destination answers it. It first looks up a destination
 * cached in the RouteMatcher under host plus trimmed path, and handles it one way for workflow
 * navigations, another for overview navigations and directly otherwise. If that lookup finds
 * nothing or the destination returns false, it reflectively invokes a method the matcher maps to
 * the Uri, passing the RouteOptions. When nothing handles the Uri, it logs the caller's stack and
 * reports a Throwable to the crash logging service. The public navigate overloads pass null or
 * false for the arguments they do not take.
 */
package com.obravia.android.spencer.core.navigation;

import android.app.ActivityOptions;
import android.net.Uri;

import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService;
import co.selrania.android.serviceprovider.core.logging.LoggingService;
import co.selrania.android.utils.uri.UriUtils;
import co.galvania.android.core.app.CoreActivity;
import co.galvania.android.core.navigation.INavigateAble;
import co.galvania.android.core.workflow.OverView;
import co.galvania.android.core.workflow.WorkFlowGroup;
import co.galvania.android.core.workflow.WorkFlowNavigator;
import co.galvania.android.core.workflow.destination.OverViewNavigation;
import co.galvania.android.core.workflow.destination.WorkFlowNavigation;

import com.obravia.android.spencer.core.navigation.route.RouteMatcher;
import com.obravia.android.spencer.core.navigation.route.RouteOptions;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

public class RouteManager {

    /**
     * Built from the destination containers given to the constructor; addDestinations extends it
     * later.
     */
    private RouteMatcher routeMatcher;
    /**
     * Starts workflow groups when a workflow destination is reached and the caller supplied no
     * navigator.
     */
    private WorkFlowNavigator mainWorkFlowNavigator;
    /**
     * Handed to each cached destination and cleared before each one runs.
     */
    private SpencerUriBuilder spencerUriBuilder;

    public RouteManager(SpencerUriBuilder spencerUriBuilder, List<Object> destinationContainers, WorkFlowNavigator
            mainWorkFlowNavigator) {
        this.spencerUriBuilder = spencerUriBuilder;
        this.routeMatcher = new RouteMatcher(destinationContainers);
        this.mainWorkFlowNavigator = mainWorkFlowNavigator;
    }

    public void addDestinations(List<Object> destinations) {
        this.routeMatcher.addDestinations(destinations);
    }

    private boolean navigate(CoreActivity sourceActivity, Uri uri, INavigationObservable callback,
                             boolean ignoreCache, ActivityOptions
            activityOptions, WorkFlowGroup workFlowGroup, WorkFlowNavigator workFlowNavigator,
                             OverView overview) {

        // Looked up on each call rather than held in a field.
        LoggingService log = ServiceProvider.get(LoggingService.class);

        log.log(this, "Routing -> " + uri.toString());

        // These options first carry the caller's workflow group and overview; the branches below
        // may rebuild them with the destination's own group or overview.
        RouteOptions routeOptions = new RouteOptions(sourceActivity, uri, uri.getHost(), uri.getPathSegments(),
                UriUtils.getParameters(uri), workFlowGroup, overview);

        // Becomes true only when a destination or an invoked method returns true.
        boolean handled = false;

        // The key is host and path joined, with trailing slashes dropped from the path: host
        // "feed" and path "/items/3" give "feed/items/3".
        String routePath = uri.getPath();
        if (routePath != null) {
            routePath = routePath.replaceAll("/+$", "");
        }
        INavigateAble cachedDestination = routeMatcher.findNavigateAble(uri.getHost() + routePath);

        if (cachedDestination != null) {

            // Clearing here means the destination never sees builder state left over from an
            // earlier route.
            spencerUriBuilder.clear();

            if (cachedDestination instanceof WorkFlowNavigation) {
                // Without a caller's navigator, the group's progress is reset and the group is
                // started from its beginning on the main navigator, with options naming that
                // group.
                if (workFlowNavigator == null) {
                    WorkFlowNavigation cachedWorkFlowNavigation = (WorkFlowNavigation) cachedDestination;
                    WorkFlowNavigator navigator = this.mainWorkFlowNavigator;
                    cachedWorkFlowNavigation.getWorkflowGroup().resetProgress();
                    routeOptions = new RouteOptions(sourceActivity, uri, uri
                            .getHost(), uri.getPathSegments(), UriUtils.getParameters(uri), cachedWorkFlowNavigation
                            .getWorkflowGroup(), overview);

                    handled = navigator.startWorkFlowGroup(sourceActivity,
                            cachedWorkFlowNavigation
                                    .getWorkflowGroup(), routeOptions);
                } else {
                    // A caller's navigator is used as is; the destination's own group fills in
                    // only when the caller gave no group.
                    if (routeOptions.getCurrentWorkFlowGroup() == null) {
                        routeOptions = new RouteOptions(sourceActivity, uri, uri
                                .getHost(), uri.getPathSegments(), UriUtils.getParameters(uri), ((WorkFlowNavigation)
                                cachedDestination).getWorkflowGroup(), overview);

                    }
                    handled = cachedDestination.onNavigated(this, workFlowNavigator, spencerUriBuilder, sourceActivity,
                            routeOptions);
                }
            } else if (cachedDestination instanceof OverViewNavigation) {
                // An overview passed by the caller wins; the destination's overview is used only
                // when none was given.
                if (routeOptions.getOverview() == null) {
                    OverViewNavigation cachedOverViewNavigation = (OverViewNavigation) cachedDestination;
                    routeOptions = new RouteOptions(sourceActivity, uri, uri
                            .getHost(), uri.getPathSegments(), UriUtils.getParameters(uri), workFlowGroup,
                            cachedOverViewNavigation
                                    .getOverview());
                }
                handled = cachedDestination.onNavigated(this, workFlowNavigator, spencerUriBuilder, sourceActivity,
                        routeOptions);
            } else {
                handled = cachedDestination.onNavigated(this, workFlowNavigator, spencerUriBuilder, sourceActivity,
                        routeOptions);
            }

            // A false result falls through to the method lookup, which receives the routeOptions
            // as rebuilt above.
            if (handled) {
                return handled;
            }
        }

        // Second chance, used when there is no cached destination or it did not handle the Uri.
        final Map.Entry<Object, Method> objectMethodEntry = this.routeMatcher.findFunctionForUri(uri);
        if (objectMethodEntry == null) {

            log.log(this, "No function found to invoke url: " + uri.toString());

        } else {
            try {
                // The matched method is called on its owning object with routeOptions as its only
                // argument, and its return value is cast to Boolean; if the call throws, the
                // exception is logged and handled stays false.
                handled = (Boolean) objectMethodEntry.getValue().invoke(objectMethodEntry.getKey(), routeOptions);
            } catch (IllegalAccessException e) {
                log.log(this, e);
            } catch (InvocationTargetException e) {
                log.log(this, e);
            }
        }

        if (!handled) {
            log.log("No one responded to uri: " + uri.toString() + "\nCalled from \n" + getPrettyStacktrace());
            // The Throwable is never thrown; it is given the current thread's stack so the crash
            // report shows where this navigation was called from.
            final Throwable e = new Throwable("Couldn't navigate to : " + uri.toString());
            e.setStackTrace(Thread.currentThread().getStackTrace());
            ServiceProvider.get(CrashLoggingService.class).logException(e);
        }

        return handled;
    }

    /**
     * Writes each frame of the current thread's stack on its own line.
     */
    private String getPrettyStacktrace() {
        StringBuilder builder = new StringBuilder();
        for (StackTraceElement traceElement : Thread.currentThread().getStackTrace()) {
            builder.append(traceElement.toString()).append("\n");
        }
        return builder.toString();
    }

    /**
     * Shorthand for navigating with no activity options.
     */
    public boolean navigate(CoreActivity sourceActivity, Uri uri) {
        return this.navigate(sourceActivity, uri, null);
    }

    /**
     * Passes no workflow group, navigator or overview, so a workflow destination is restarted on
     * the main navigator.
     */
    public boolean navigate(CoreActivity sourceActivity, Uri uri, ActivityOptions activityOptions) {
        return this
                .navigate(sourceActivity, uri, null, false, activityOptions, null, null, null);
    }

    /**
     * Giving a navigator makes a workflow destination handle the route through onNavigated instead
     * of being restarted from the start.
     */
    public boolean navigate(CoreActivity sourceActivity, Uri uri, ActivityOptions
            activityOptions, WorkFlowGroup workFlowGroup, WorkFlowNavigator workFlowNavigator) {
        return this
                .navigate(sourceActivity, uri, null, false, activityOptions, workFlowGroup, workFlowNavigator, null);
    }

    /**
     * The given overview takes precedence over the one an overview destination carries.
     */
    public boolean navigate(CoreActivity sourceActivity, Uri uri,
                            ActivityOptions activityOptions, OverView overview) {
        return this.navigate(sourceActivity, uri, null, false, activityOptions, null, null, overview);
    }
}
