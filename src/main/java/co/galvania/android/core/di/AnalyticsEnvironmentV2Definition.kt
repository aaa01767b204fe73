/*
 * Creates AnalyticsEnvironmentV2 only from CoreProvider's app context and debug flag. Neither the
 * scope nor the parameters are read.
 */
package co.galvania.android.core.di

import co.galvania.android.core.analytic.AnalyticsEnvironmentV2

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal class AnalyticsEnvironmentV2Definition(private val coreProvider: CoreProvider) :
    (Scope, DefinitionParameters) -> AnalyticsEnvironmentV2 {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): AnalyticsEnvironmentV2 {
        // The arguments are passed by position, so they must follow the constructor's parameter
        // order.
        return AnalyticsEnvironmentV2(
            coreProvider.appContext,
            coreProvider.debug
        )
    }
}
