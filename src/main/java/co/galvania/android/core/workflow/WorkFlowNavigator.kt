/*
 * Starts a workflow group and moves it on to the next step that can be routed to. Each attempt
 * advances the group's progressIndex, builds a URI from the step's path and the route options'
 * query parameters, and hands it to the injected RouteManager together with the group and this
 * navigator.
 */
package co.galvania.android.core.workflow

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.utils.uri.UriBuilder
import co.galvania.android.core.app.CoreActivity
import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.core.navigation.route.RouteOptions
import org.koin.core.KoinComponent
import org.koin.core.inject

class WorkFlowNavigator(
	val spencerUriBuilder: SpencerUriBuilder,
) : KoinComponent {
	private val routeManager: RouteManager by inject()

	fun startWorkFlowGroup(
		coreActivity: CoreActivity?,
		workFlowGroup: WorkFlowGroup,
		routeOptions: RouteOptions,
	): Boolean {
		ServiceProvider.get(LoggingService::class.java)
			.log(this, "Starting workFlowGroup ${workFlowGroup.path}")

		return navigateToNextFlow(coreActivity, workFlowGroup, routeOptions)
	}

	fun navigateToNextFlow(
		act: CoreActivity?,
		workflowGroup: WorkFlowGroup,
		routeOptions: RouteOptions
	): Boolean {
		ServiceProvider.get(LoggingService::class.java)
			.log(this, "Starting navigation to workflowGroup ${workflowGroup.path} starting at index ${workflowGroup.progressIndex}")
		// The index is advanced before each try, so from the reset value -1 the first step tried
		// is index 0. Steps whose navigation fails are skipped but stay counted. Once the index
		// passes the last workflow, getOrNull gives null and false is returned at once.
		for (i in workflowGroup.progressIndex until workflowGroup.workflows.size) {
			workflowGroup.progressIndex += 1
			val nextWorkFlow = workflowGroup.workflows.getOrNull(workflowGroup.progressIndex) ?: return false

			val builder: UriBuilder = spencerUriBuilder.clear()
				.setPath(nextWorkFlow.path)

			routeOptions.queryParameters.keys.forEach {
				builder.setParam(it, routeOptions.queryParameters[it])
			}
			val navigatedSuccesfully = routeManager.navigate(
				act,
				builder.build(),
				null,
				workflowGroup,
				this
			)

			// The group keeps the index of the step just routed to.
			if (navigatedSuccesfully) return true
		}
		ServiceProvider.get(LoggingService::class.java)
			.log(this, "No next step in workflow ${workflowGroup.path}")
		return false
	}
}
