/*
 * Gives Koin the shift analytics object by asking the shared SpencerCoreAnalytics from the scope
 * for the MyShift-specific type.
 */
package co.galvania.android.core.di

import co.galvania.android.core.analytic.SpencerCoreAnalytics
import co.galvania.android.core.analytic.SpencerMyShiftAnalytics
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * DI provider for [SpencerMyShiftAnalytics].
 */
internal object MyShiftAnalyticsProvider : Function2<Scope, DefinitionParameters, SpencerMyShiftAnalytics> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SpencerMyShiftAnalytics {
        // Resolution fails if SpencerCoreAnalytics is not registered; the definition parameters
        // are never read.
        return scope.get<SpencerCoreAnalytics>().getAnalytics(SpencerMyShiftAnalytics::class.java)
    }
}
