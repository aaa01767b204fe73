/*
 * Creates SpencerCoreAnalytics, whose single constructor argument is resolved from the Koin scope
 * by type. The feature analytics definitions here obtain their instances from it through
 * getAnalytics.
 */
package co.galvania.android.core.di

import co.galvania.android.core.analytic.SpencerCoreAnalytics

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SpencerCoreAnalyticsDefinition : (Scope, DefinitionParameters) -> SpencerCoreAnalytics {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SpencerCoreAnalytics {
        return SpencerCoreAnalytics(
            scope.get(),
        )
    }
}
