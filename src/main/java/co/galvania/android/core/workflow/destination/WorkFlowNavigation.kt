/*
 * Wraps a WorkFlowGroup as an INavigateAble that registers under the group's path. On navigation
 * it logs the path and hands the group, the activity and the route options to the
 * WorkFlowNavigator to start the workflow. The route manager and URI builder go unused.
 */
package co.galvania.android.core.workflow.destination

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.navigation.INavigateAble
import co.galvania.android.core.workflow.WorkFlowGroup
import co.galvania.android.core.workflow.WorkFlowNavigator

import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.core.navigation.route.RouteOptions

class WorkFlowNavigation(val workflowGroup: WorkFlowGroup): INavigateAble {

    override val registrationPath: String
        get() = workflowGroup.path

    override fun onNavigated(
        routeManager: RouteManager,
        workFlowNavigator: WorkFlowNavigator?,
        spencerUriBuilder: SpencerUriBuilder,
        activity: CoreActivity?,
        routeOptions: RouteOptions
    ): Boolean {

        ServiceProvider.get<LoggingService>().log(this, "Starting workflowGroup ${workflowGroup.path}")
        // With no navigator supplied, nothing starts and the call returns false.
        return workFlowNavigator?.startWorkFlowGroup(activity, workflowGroup, routeOptions) ?: false
    }

}
