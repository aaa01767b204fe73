/*
 * Maps two in-app route URLs to launches of ChartActivity. The overview route opens it with
 * default arguments, and the colleague search route passes PATH_COLLEAGUE_SEARCH as the path. Each
 * handler returns true once it starts the activity, or false when the options carry no core
 * activity.
 */
package co.galvania.android.orgchart

import co.galvania.android.orgchart.chart.ChartActivity

import com.obravia.android.spencer.core.navigation.route.Route
import com.obravia.android.spencer.core.navigation.route.RouteOptions

/**
 * In app navigation
 *
 */
class ChartDestination {
    /**
     * Resolves to module_organizationalchart/overview, the same URI that ChartModule builds for
     * its menu item.
     */
    @Route(url = "module_organizationalchart/$PATH_OVERVIEW")
    fun onOpenSpencerUser(options: RouteOptions): Boolean {
        options.coreActivity?.let {
            it.startActivity(ChartActivity.createIntent(it))
            return true
        } ?: run {
            return false
        }
    }

    @Route(url = "module_organizationalchart/$PATH_COLLEAGUE_SEARCH")
    fun onOpenSpencerUserSearch(options: RouteOptions): Boolean {
        options.coreActivity?.let {
            //To directly open the search mode in the org chart we skip the uuid in the intent
            it.startActivity(ChartActivity.createIntent(it, path = PATH_COLLEAGUE_SEARCH))
            return true
        } ?: run {
            return false
        }
    }

    companion object {
        const val PATH_OVERVIEW = "overview"
        const val PATH_COLLEAGUE_SEARCH = "search_colleague"
    }
}
