/*
 * Wraps an OverView as an INavigateAble that registers under the overview's own path. When
 * reached, it logs that path and asks the route manager to open a fresh URI built from
 * overviewData.path, passing the overview along. It returns the navigate result unchanged.
 */
package co.galvania.android.core.workflow.destination

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.navigation.INavigateAble
import co.galvania.android.core.workflow.OverView
import co.galvania.android.core.workflow.WorkFlowNavigator

import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.core.navigation.route.RouteOptions

class OverViewNavigation(val overview: OverView): INavigateAble {

    override val registrationPath: String
        get() = overview.path

    override fun onNavigated(
        routeManager: RouteManager,
        workFlowNavigator: WorkFlowNavigator?,
        spencerUriBuilder: SpencerUriBuilder,
        activity: CoreActivity?,
        routeOptions: RouteOptions
    ): Boolean {

        ServiceProvider.get<LoggingService>().log(this, "Opening overview with original path: ${overview.path}")
        // The route is registered with overview.path, but the URI opened here comes from
        // overviewData.path, so the two can differ. The navigator and routeOptions parameters are
        // ignored.
        return routeManager.navigate(activity, spencerUriBuilder.clear().setPath(overview.overviewData.path).build(), null, overview)
    }

}
