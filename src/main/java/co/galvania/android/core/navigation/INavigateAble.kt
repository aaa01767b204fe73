package co.galvania.android.core.navigation

import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.workflow.WorkFlowNavigator

import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.core.navigation.route.RouteOptions

/**
 * Implemented by entry points that can be navigated to.
 */
interface INavigateAble {
    val registrationPath: String
    /**
     * Executed when navigated to this module.
     */
    fun onNavigated(
        routeManager: RouteManager,
        workFlowNavigator: WorkFlowNavigator?,
        spencerUriBuilder: SpencerUriBuilder,
        activity: CoreActivity?,
        routeOptions: RouteOptions
    ): Boolean
}
