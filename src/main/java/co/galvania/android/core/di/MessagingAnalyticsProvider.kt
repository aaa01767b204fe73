/*
 * Gives Koin the messaging analytics object, obtained from the scope's SpencerCoreAnalytics by
 * passing the messaging class token.
 */
package co.galvania.android.core.di

import co.galvania.android.core.analytic.SpencerCoreAnalytics
import co.galvania.android.core.analytic.SpencerMessagingAnalytics
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * DI provider for [SpencerMessagingAnalytics].
 */
internal object MessagingAnalyticsProvider : Function2<Scope, DefinitionParameters, SpencerMessagingAnalytics> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SpencerMessagingAnalytics {
        // SpencerCoreAnalytics must already be defined in Koin, or this get throws; parameters
        // play no part.
        return scope.get<SpencerCoreAnalytics>().getAnalytics(SpencerMessagingAnalytics::class.java)
    }
}
