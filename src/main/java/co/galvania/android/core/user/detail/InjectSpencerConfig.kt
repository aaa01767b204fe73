/*
 * Returns the SpencerConfig registered in Koin from a no-argument function, looked up through the
 * given ComponentCallbacks.
 */
package co.galvania.android.core.user.detail

import android.content.ComponentCallbacks

import com.obravia.android.spencer.core.config.SpencerConfig

import kotlin.jvm.functions.Function0

import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class InjectSpencerConfig(
    val callbacks: ComponentCallbacks,
    val qualifier: Qualifier?,
    val parameters: ParametersDefinition?
) : Function0<SpencerConfig> {

    override operator fun invoke(): SpencerConfig {
        // The lookup runs on each invoke, so a missing definition fails when the function is
        // called, not when it is built.
        return callbacks.getKoin().rootScope.get<SpencerConfig>(
            SpencerConfig::class, qualifier, parameters)
    }
}
