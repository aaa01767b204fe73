/*
 * Gives Koin the news analytics object by asking the shared SpencerCoreAnalytics from the scope
 * for the news-specific type.
 */
package co.galvania.android.core.di

import co.galvania.android.core.analytic.SpencerCoreAnalytics
import co.galvania.android.core.analytic.SpencerNewsAnalytics
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * DI provider for [SpencerNewsAnalytics].
 */
internal object NewsAnalyticsProvider : Function2<Scope, DefinitionParameters, SpencerNewsAnalytics> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SpencerNewsAnalytics {
        // SpencerCoreAnalytics must be registered, or Koin's get throws; parameters are unused.
        return scope.get<SpencerCoreAnalytics>().getAnalytics(SpencerNewsAnalytics::class.java)
    }
}
