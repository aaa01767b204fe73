/*
 * Maps two route URLs to React Native screens of the link library module. Each route method takes
 * the calling activity from the route options, gets the module's initial properties from
 * SpencerRNNavigation (using the module name and this module's string resource fields), and starts
 * SpencerReactNativeActivity with the matching screen name. The detail route also adds the link
 * id. Only the detail route reports failure.
 */
package co.galvania.android.linklibrary

import android.content.Context

import co.galvania.android.reactnativebridge.navigation.SpencerRNNavigation
import co.galvania.android.reactnativebridge.navigation.SpencerReactNativeActivity

import com.obravia.android.spencer.core.navigation.route.Route
import com.obravia.android.spencer.core.navigation.route.RouteOptions
import com.obravia.android.spencer.linklibrary.R

class LinksDestination(private val context: Context) {
    companion object {
        const val SPENCER_MODULE_NAME = "module_linklibrary"

        const val ROUTE_LINK_LIBRARY_OVERVIEW = "$SPENCER_MODULE_NAME/overview"
        const val ROUTE_LINK_LIBRARY_DETAIL = "$SPENCER_MODULE_NAME/detail"

        const val PARAM_LINK_ID = "id"

        /**
         * Screen names join with an underscore, e.g. "module_linklibrary_overview", unlike the
         * slash-separated route URLs.
         */
        private const val ROUTE_LINK_LIBRARY_OVERVIEW_RN = "module_linklibrary_overview"
        private const val ROUTE_LINK_LIBRARY_DETAIL_RN = "module_linklibrary_detail"

        /**
         * Property key the screen reads the id from, which differs from the "id" query key.
         */
        const val PARAM_LINK_ID_RN = "linkId"
    }

    @Route(url = ROUTE_LINK_LIBRARY_OVERVIEW)
    fun openLinksOverview(options: RouteOptions): Boolean {
        // apply makes the activity the receiver, so both calls below use it as the Context.
        options.coreActivity?.apply {
            val initialProperties = SpencerRNNavigation.getInitialProperties(SPENCER_MODULE_NAME, this, R.string::class.java.fields, false)
            startActivity(SpencerReactNativeActivity.IntentFactory.create(this, ROUTE_LINK_LIBRARY_OVERVIEW_RN, SPENCER_MODULE_NAME, initialProperties))
        }

        // Reports success even when there is no activity and nothing was started.
        return true
    }

    @Route(url = ROUTE_LINK_LIBRARY_DETAIL)
    fun openLinkDetail(options: RouteOptions): Boolean {
        val coreActivity = options.coreActivity
        val linkId = options.queryParameters[PARAM_LINK_ID]

        coreActivity?.let {
            if (linkId != null) {
                // Copied into a mutable map so the link id can be added.
                val initialProperties = SpencerRNNavigation.getInitialProperties(SPENCER_MODULE_NAME, it, R.string::class.java.fields, false).toMutableMap()
                // The query value is cast to String and stored under "linkId".
                initialProperties[PARAM_LINK_ID_RN] = linkId as String
                it.startActivity(SpencerReactNativeActivity.IntentFactory.create(it, ROUTE_LINK_LIBRARY_DETAIL_RN, SPENCER_MODULE_NAME, initialProperties))
                return true
            }
        }

        // Reached when either the activity or the "id" query parameter is missing.
        return false
    }

}
