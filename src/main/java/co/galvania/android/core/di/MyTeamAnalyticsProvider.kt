/*
 * Gives Koin the team analytics object, obtained from the scope's SpencerCoreAnalytics by passing
 * the MyTeam class token.
 */
package co.galvania.android.core.di

import co.galvania.android.core.analytic.SpencerCoreAnalytics
import co.galvania.android.core.analytic.SpencerMyTeamAnalytics
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * DI provider for [SpencerMyTeamAnalytics].
 */
internal object MyTeamAnalyticsProvider : Function2<Scope, DefinitionParameters, SpencerMyTeamAnalytics> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SpencerMyTeamAnalytics {
        // Throws through Koin if no SpencerCoreAnalytics definition exists; the parameters are
        // ignored.
        return scope.get<SpencerCoreAnalytics>().getAnalytics(SpencerMyTeamAnalytics::class.java)
    }
}
