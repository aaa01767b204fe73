/*
 * Gives Koin the lunch analytics object by asking the shared SpencerCoreAnalytics from the scope
 * for the lunch-specific type.
 */
package co.galvania.android.core.di

import co.galvania.android.core.analytic.SpencerCoreAnalytics
import co.galvania.android.core.analytic.SpencerLunchAnalytics
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * DI provider for [SpencerLunchAnalytics].
 */
internal object LunchAnalyticsProvider : Function2<Scope, DefinitionParameters, SpencerLunchAnalytics> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SpencerLunchAnalytics {
        // Fails with a Koin error if SpencerCoreAnalytics has no definition; parameters are
        // unused.
        return scope.get<SpencerCoreAnalytics>().getAnalytics(SpencerLunchAnalytics::class.java)
    }
}
