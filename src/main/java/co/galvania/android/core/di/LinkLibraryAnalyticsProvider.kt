/*
 * Gives Koin the link library analytics object, obtained from the shared SpencerCoreAnalytics by
 * passing the link-library class token.
 */
package co.galvania.android.core.di

import co.galvania.android.core.analytic.SpencerCoreAnalytics
import co.galvania.android.core.analytic.SpencerLinkLibraryAnalytics
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * DI provider for [SpencerLinkLibraryAnalytics].
 */
internal object LinkLibraryAnalyticsProvider : Function2<Scope, DefinitionParameters, SpencerLinkLibraryAnalytics> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SpencerLinkLibraryAnalytics {
        // Resolution throws if no SpencerCoreAnalytics definition exists in the scope; the
        // definition parameters are ignored.
        return scope.get<SpencerCoreAnalytics>().getAnalytics(SpencerLinkLibraryAnalytics::class.java)
    }
}
