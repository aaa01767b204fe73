/*
 * Koin definition that builds a ConnectivityMonitor with no arguments, ignoring both the scope and
 * the definition parameters.
 */
package co.galvania.android.core.di

import co.galvania.android.core.connectivity.ConnectivityMonitor

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ConnectivityMonitorDefinition : (Scope, DefinitionParameters) -> ConnectivityMonitor {
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = ConnectivityMonitor()
}
