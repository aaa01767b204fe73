/*
 * Turns five dashboard route paths into launches of React Native screens. Each @Route method takes
 * the activity from RouteOptions and builds initial properties from a module name plus all public
 * fields of R.string. It then starts SpencerReactNativeActivity with the matching React Native
 * route name. A method returns true once it has started the activity and false when the options
 * carry no core activity. The companion keeps each route as a pair: the path that menu URIs and
 * @Route match on, and the name sent in the intent.
 */
package co.galvania.android.rn.webviewmodules

import co.galvania.android.reactnativebridge.navigation.SpencerRNNavigation
import co.galvania.android.reactnativebridge.navigation.SpencerReactNativeActivity

import com.obravia.android.spencer.core.navigation.route.Route
import com.obravia.android.spencer.core.navigation.route.RouteOptions

internal class WebviewDestinations {
    companion object {
        const val ROUTE_PIXIESET_OVERVIEW = "module_pixieset/overview"
        const val ROUTE_PIXIESET_OVERVIEW_RN = "module_pixieset_iframe"
        const val ROUTE_EVENTS_OVERVIEW = "module_events/overview"
        const val ROUTE_EVENTS_OVERVIEW_RN = "module_events_iframe"
        const val ROUTE_DOCCLE_OVERVIEW = "module_doccle/overview"
        const val ROUTE_DOCCLE_OVERVIEW_RN = "module_doccle_iframe"
        const val ROUTE_SDWORX_OVERVIEW = "module_sdworx/overview"
        const val ROUTE_SDWORX_OVERVIEW_RN = "module_sdworx_iframe"
        const val ROUTE_CHATLAYER_OVERVIEW = "module_chat_layer/overview"
        const val ROUTE_CHATLAYER_OVERVIEW_RN = "module_chat_layer_overview"
    }

    /**
     * Handles URIs built by PixiesetModule.generateMenuItems.
     */
    @Route(url = ROUTE_PIXIESET_OVERVIEW)
    fun openPixiesetOverview(options: RouteOptions): Boolean {
        // If coreActivity is null, let is skipped and the method falls through to return false;
        // because let is inline, the return true inside the lambda leaves the whole method.
        options.coreActivity?.let { ctx ->
            val moduleName = "module_pixieset"

            // Java reflection on the generated string resource class yields its public fields, so
            // every string resource in this module is offered to getInitialProperties along with
            // the module name.
            val initialProperties = SpencerRNNavigation.getInitialProperties(
                moduleName,
                ctx,
                R.string::class.java.fields
            )

            // The activity is launched from the core activity itself, so it joins that activity's
            // task.
            ctx.startActivity(
                SpencerReactNativeActivity.IntentFactory.create(
                    ctx,
                    ROUTE_PIXIESET_OVERVIEW_RN,
                    moduleName,
                    initialProperties
                )
            )

            return true
        }
        return false
    }

    /**
     * Same flow as the Pixieset handler, using module_events and ROUTE_EVENTS_OVERVIEW_RN.
     */
    @Route(url = ROUTE_EVENTS_OVERVIEW)
    fun openEventsOverview(options: RouteOptions): Boolean {
        options.coreActivity?.let { ctx ->
            val moduleName = "module_events"

            val initialProperties = SpencerRNNavigation.getInitialProperties(
                moduleName,
                ctx,
                R.string::class.java.fields
            )

            ctx.startActivity(
                SpencerReactNativeActivity.IntentFactory.create(
                    ctx,
                    ROUTE_EVENTS_OVERVIEW_RN,
                    moduleName,
                    initialProperties
                )
            )

            return true
        }
        return false
    }

    /**
     * Same flow with module_doccle and ROUTE_DOCCLE_OVERVIEW_RN; returns false when there is no
     * core activity.
     */
    @Route(url = ROUTE_DOCCLE_OVERVIEW)
    fun openDoccleOverview(options: RouteOptions): Boolean {
        options.coreActivity?.let { ctx ->
            val moduleName = "module_doccle"

            val initialProperties = SpencerRNNavigation.getInitialProperties(
                moduleName,
                ctx,
                R.string::class.java.fields
            )

            ctx.startActivity(
                SpencerReactNativeActivity.IntentFactory.create(
                    ctx,
                    ROUTE_DOCCLE_OVERVIEW_RN,
                    moduleName,
                    initialProperties
                )
            )

            return true
        }
        return false
    }

    /**
     * Reached from SDWorxModule's menu item; the moduleName literal matches
     * SDWorxModule.getModuleName.
     */
    @Route(url = ROUTE_SDWORX_OVERVIEW)
    fun openSdworkxOverview(options: RouteOptions): Boolean {
        options.coreActivity?.let { ctx ->
            val moduleName = "module_sdworx"

            val initialProperties = SpencerRNNavigation.getInitialProperties(
                moduleName,
                ctx,
                R.string::class.java.fields
            )

            ctx.startActivity(
                SpencerReactNativeActivity.IntentFactory.create(
                    ctx,
                    ROUTE_SDWORX_OVERVIEW_RN,
                    moduleName,
                    initialProperties
                )
            )

            return true
        }
        return false
    }

    /**
     * Same flow with module_chat_layer, whose React Native route name ends in _overview rather
     * than _iframe.
     */
    @Route(url = ROUTE_CHATLAYER_OVERVIEW)
    fun openChatlayerOverview(options: RouteOptions): Boolean {
        options.coreActivity?.let { ctx ->
            val moduleName = "module_chat_layer"

            val initialProperties = SpencerRNNavigation.getInitialProperties(
                moduleName,
                ctx,
                R.string::class.java.fields
            )

            ctx.startActivity(
                SpencerReactNativeActivity.IntentFactory.create(
                    ctx,
                    ROUTE_CHATLAYER_OVERVIEW_RN,
                    moduleName,
                    initialProperties
                )
            )

            return true
        }
        return false
    }
}
