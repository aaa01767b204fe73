/*
 * Gives Koin the org chart analytics object, obtained from the scope's SpencerCoreAnalytics by
 * passing the org-chart class token.
 */
package co.galvania.android.core.di

import co.galvania.android.core.analytic.SpencerCoreAnalytics
import co.galvania.android.core.analytic.SpencerOrgChartAnalytics
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * DI provider for [SpencerOrgChartAnalytics].
 */
internal object OrgChartAnalyticsProvider : Function2<Scope, DefinitionParameters, SpencerOrgChartAnalytics> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SpencerOrgChartAnalytics {
        // Resolution throws if SpencerCoreAnalytics has no Koin definition; the definition
        // parameters are never read.
        return scope.get<SpencerCoreAnalytics>().getAnalytics(SpencerOrgChartAnalytics::class.java)
    }
}
