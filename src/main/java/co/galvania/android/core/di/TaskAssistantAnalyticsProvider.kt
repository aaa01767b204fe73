/*
 * Gives Koin the task assistant analytics object by asking the shared SpencerCoreAnalytics from
 * the scope for the task-assistant-specific type.
 */
package co.galvania.android.core.di

import co.galvania.android.core.analytic.SpencerCoreAnalytics
import co.galvania.android.core.analytic.SpencerTaskAssistantAnalytics
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * DI provider for [SpencerTaskAssistantAnalytics].
 */
internal object TaskAssistantAnalyticsProvider : Function2<Scope, DefinitionParameters, SpencerTaskAssistantAnalytics> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SpencerTaskAssistantAnalytics {
        // Koin's get throws if SpencerCoreAnalytics is not registered; the definition parameters
        // play no part here.
        return scope.get<SpencerCoreAnalytics>().getAnalytics(SpencerTaskAssistantAnalytics::class.java)
    }
}
