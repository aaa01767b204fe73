/*
 * Builds a SpencerAnalyticsEnvironment purely from CoreProvider values: the app context, the debug
 * flag and SpencerConfig. The scope is never consulted. AnalyticsCustomDimensionHandlerDefinition
 * resolves this type from the scope.
 */
package co.galvania.android.core.di

import co.galvania.android.core.analytic.SpencerAnalyticsEnvironment

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal class SpencerAnalyticsEnvironmentDefinition(private val coreProvider: CoreProvider) :
    (Scope, DefinitionParameters) -> SpencerAnalyticsEnvironment {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): SpencerAnalyticsEnvironment {
        // The debug flag is taken from CoreProvider, as for AnalyticsEnvironmentV2.
        return SpencerAnalyticsEnvironment(
            context = coreProvider.appContext,
            debuggable = coreProvider.debug,
            spencerConfig = coreProvider.spencerConfig
        )
    }
}
