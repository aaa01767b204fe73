/*
 * Obtains SpencerHomeAnalytics from the SpencerCoreAnalytics resolved in the scope, keyed by the
 * class passed to getAnalytics. The scope itself holds no separate Home analytics binding here.
 */
package co.galvania.android.core.di

import co.galvania.android.core.analytic.SpencerCoreAnalytics
import co.galvania.android.core.analytic.SpencerHomeAnalytics

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SpencerHomeAnalyticsDefinition : (Scope, DefinitionParameters) -> SpencerHomeAnalytics {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SpencerHomeAnalytics {
        return scope.get<SpencerCoreAnalytics>().getAnalytics(SpencerHomeAnalytics::class.java)
    }
}
