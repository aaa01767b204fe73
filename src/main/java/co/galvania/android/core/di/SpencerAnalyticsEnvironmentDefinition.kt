package co.galvania.android.core.di

import co.galvania.android.core.analytic.SpencerAnalyticsEnvironment

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal class SpencerAnalyticsEnvironmentDefinition(private val coreProvider: CoreProvider) :
    (Scope, DefinitionParameters) -> SpencerAnalyticsEnvironment {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): SpencerAnalyticsEnvironment {
        // Tracking opt-out is always false here. No stored preference or definition parameter is
        // consulted.
        return SpencerAnalyticsEnvironment(
            appContext = coreProvider.appContext,
            isTrackingOptedOut = false,
            spencerConfig = coreProvider.spencerConfig
        )
    }
}
