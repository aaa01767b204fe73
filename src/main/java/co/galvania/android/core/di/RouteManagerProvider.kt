/*
 * Builds the RouteManager from every module known to ModuleManager by gathering their overviews,
 * workflow groups and in-app destinations into one list, which goes to RouteManager with the URI
 * builder.
 */
package co.galvania.android.core.di

import co.galvania.android.core.module.ModuleManager
import co.galvania.android.core.workflow.destination.InAppDestination
import co.galvania.android.core.workflow.destination.OverViewNavigation
import co.galvania.android.core.workflow.destination.WorkFlowNavigation
import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/*
Creates the `RouteManager` instance.
 */
internal object RouteManagerProvider : (Scope, DefinitionParameters) -> RouteManager {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): RouteManager {
        // Within each module, overviews come first, then workflow groups, then explicit
        // destinations. Null collections are skipped, and the list follows ModuleManager's module
        // order.
        val list = mutableListOf<InAppDestination>().apply {
            scope.get<ModuleManager>().allModules.forEach { module ->
                module.getOverviews()?.forEach {
                    add(OverViewNavigation(it))
                }
                module.getWorkFlowGroups()?.forEach {
                    add(WorkFlowNavigation(it))
                }
                module.inAppDestinations?.let { addAll(it) }
            }
        }

        val uriBuilder = scope.get<SpencerUriBuilder>()
        // The type of the third argument is inferred from RouteManager's constructor.
        return RouteManager(uriBuilder, list, scope.get())
    }
}
