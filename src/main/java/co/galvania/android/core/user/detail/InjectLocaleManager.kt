/*
 * Wraps a Koin lookup of LocaleManager in a no-argument function. The lookup runs through the Koin
 * instance of the given Android ComponentCallbacks.
 */
package co.galvania.android.core.user.detail

import android.content.ComponentCallbacks

import com.obravia.android.spencer.core.language.LocaleManager

import kotlin.jvm.functions.Function0

import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class InjectLocaleManager(
    val callbacks: ComponentCallbacks,
    val qualifier: Qualifier?,
    val parameters: ParametersDefinition?
) : Function0<LocaleManager> {

    override operator fun invoke(): LocaleManager {
        // Each call resolves in the root scope again, never in an activity or fragment scope.
        return callbacks.getKoin().rootScope.get<LocaleManager>(
            LocaleManager::class, qualifier, parameters)
    }
}
