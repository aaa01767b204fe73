/*
 * Gives Koin the emergencies analytics object by resolving the shared SpencerCoreAnalytics from
 * the scope and asking it for the emergencies-specific type.
 */
package co.galvania.android.core.di

import co.galvania.android.core.analytic.SpencerCoreAnalytics
import co.galvania.android.core.analytic.SpencerEmergenciesAnalytics
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * DI provider for [SpencerEmergenciesAnalytics].
 */
internal object EmergenciesAnalyticsProvider : Function2<Scope, DefinitionParameters, SpencerEmergenciesAnalytics> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SpencerEmergenciesAnalytics {
        // Koin's get throws if SpencerCoreAnalytics has no definition, so it must be registered
        // first.
        return scope.get<SpencerCoreAnalytics>().getAnalytics(SpencerEmergenciesAnalytics::class.java)
    }
}
