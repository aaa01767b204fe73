/*
 * Supplies SpencerCoreAnalytics from Koin on demand. Building the function does no lookup; only
 * invoke resolves the dependency, through the ComponentCallbacks' Koin instance.
 */
package co.galvania.android.core.user.detail

import android.content.ComponentCallbacks

import co.galvania.android.core.analytic.SpencerCoreAnalytics

import kotlin.jvm.functions.Function0

import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class InjectSpencerCoreAnalytics(
    val callbacks: ComponentCallbacks,
    val qualifier: Qualifier?,
    val parameters: ParametersDefinition?
) : Function0<SpencerCoreAnalytics> {

    override operator fun invoke(): SpencerCoreAnalytics {
        // Qualifier and parameters go unchanged to the root-scope lookup for SpencerCoreAnalytics.
        return callbacks.getKoin().rootScope.get<SpencerCoreAnalytics>(
            SpencerCoreAnalytics::class, qualifier, parameters)
    }
}
