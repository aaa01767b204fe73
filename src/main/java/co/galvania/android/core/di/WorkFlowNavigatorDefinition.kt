/*
 * Builds a WorkFlowNavigator around the SpencerUriBuilder resolved from the scope; Koin throws
 * when this resolves if no SpencerUriBuilder definition is available.
 */
package co.galvania.android.core.di

import co.galvania.android.core.workflow.WorkFlowNavigator

import com.obravia.android.spencer.core.navigation.SpencerUriBuilder

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object WorkFlowNavigatorDefinition : (Scope, DefinitionParameters) -> WorkFlowNavigator {
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = WorkFlowNavigator(scope.get<SpencerUriBuilder>())
}
