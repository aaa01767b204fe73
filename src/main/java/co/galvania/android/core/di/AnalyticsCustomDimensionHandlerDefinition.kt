/*
 * Builds an AnalyticsCustomDimensionHandler for Koin. The app context and SpencerConfig come from
 * CoreProvider, and the analytics environment, permission manager and lifecycle manager are
 * resolved from the requesting scope on each invoke.
 */
package co.galvania.android.core.di

import co.galvania.android.core.analytic.AnalyticsCustomDimensionHandler

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal class AnalyticsCustomDimensionHandlerDefinition(private val coreProvider: CoreProvider) :
    (Scope, DefinitionParameters) -> AnalyticsCustomDimensionHandler {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): AnalyticsCustomDimensionHandler {
        // Koin throws here if any of the three scoped types has no binding. This includes
        // SpencerAnalyticsEnvironment, which its own definition supplies.
        return AnalyticsCustomDimensionHandler(
            context = coreProvider.appContext,
            spencerAnalyticsEnvironment = scope.get(),
            spencerConfig = coreProvider.spencerConfig,
            permissionManager = scope.get(),
            lifeCycleManager = scope.get()
        )
    }
}
