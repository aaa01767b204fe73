/*
 * Acts as a no-argument function that fetches the AggregatedConfig of AggregatedConfigModel from
 * Koin. Building it does no lookup. The lookup runs on invoke, through the Koin instance reachable
 * from the given ComponentCallbacks.
 */
package co.galvania.android.core.user.detail

import android.content.ComponentCallbacks

import co.galvania.android.core.aggregatedconfig.AggregatedConfig
import co.galvania.android.core.aggregatedconfig.data.AggregatedConfigModel

import kotlin.jvm.functions.Function0

import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class InjectAggregatedConfig(
    val callbacks: ComponentCallbacks,
    val qualifier: Qualifier?,
    val parameters: ParametersDefinition?
) : Function0<AggregatedConfig<AggregatedConfigModel>> {

    override operator fun invoke(): AggregatedConfig<AggregatedConfigModel> {
        // Koin keys the lookup on the raw AggregatedConfig class, so the model type argument takes
        // no part in choosing the definition.
        return callbacks.getKoin().rootScope.get<AggregatedConfig<AggregatedConfigModel>>(
            AggregatedConfig::class, qualifier, parameters)
    }
}
