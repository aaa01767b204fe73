/*
 * Gives Koin the weather analytics object, obtained from the scope's SpencerCoreAnalytics by
 * passing the weather class token.
 */
package co.galvania.android.core.di

import co.galvania.android.core.analytic.SpencerCoreAnalytics
import co.galvania.android.core.analytic.SpencerWeatherAnalytics
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * DI provider for [SpencerWeatherAnalytics].
 */
internal object WeatherAnalyticsProvider : Function2<Scope, DefinitionParameters, SpencerWeatherAnalytics> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SpencerWeatherAnalytics {
        // Resolution throws if SpencerCoreAnalytics has no Koin definition; the parameters are
        // never read.
        return scope.get<SpencerCoreAnalytics>().getAnalytics(SpencerWeatherAnalytics::class.java)
    }
}
