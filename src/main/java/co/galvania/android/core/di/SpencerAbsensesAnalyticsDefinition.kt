/*
 * Provides SpencerAbsensesAnalytics by asking the SpencerCoreAnalytics resolved from the scope for
 * it by class. The core analytics definition must therefore be registered for this to resolve.
 */
package co.galvania.android.core.di

import co.galvania.android.core.analytic.SpencerAbsensesAnalytics
import co.galvania.android.core.analytic.SpencerCoreAnalytics

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SpencerAbsensesAnalyticsDefinition : (Scope, DefinitionParameters) -> SpencerAbsensesAnalytics {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SpencerAbsensesAnalytics {
        return scope.get<SpencerCoreAnalytics>().getAnalytics(SpencerAbsensesAnalytics::class.java)
    }
}
