/*
 * Resolves SpencerCoreAnalytics from the scope and returns its SpencerDelhaizeMyDayAnalytics,
 * looked up by class. Only the class passed to getAnalytics differs from the other feature
 * analytics definitions.
 */
package co.galvania.android.core.di

import co.galvania.android.core.analytic.SpencerCoreAnalytics
import co.galvania.android.core.analytic.SpencerDelhaizeMyDayAnalytics

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SpencerDelhaizeMyDayAnalyticsDefinition :
    (Scope, DefinitionParameters) -> SpencerDelhaizeMyDayAnalytics {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SpencerDelhaizeMyDayAnalytics {
        return scope.get<SpencerCoreAnalytics>().getAnalytics(SpencerDelhaizeMyDayAnalytics::class.java)
    }
}
