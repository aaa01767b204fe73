/*
 * Wraps a Koin root-scope lookup of UserProvider in a no-argument function, reached through the
 * given ComponentCallbacks.
 */
package co.galvania.android.core.user.detail

import android.content.ComponentCallbacks

import com.obravia.android.spencer.core.user.UserProvider

import kotlin.jvm.functions.Function0

import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class InjectUserProvider(
    val callbacks: ComponentCallbacks,
    val qualifier: Qualifier?,
    val parameters: ParametersDefinition?
) : Function0<UserProvider> {

    override operator fun invoke(): UserProvider {
        // Nothing is cached here; every invoke asks Koin again.
        return callbacks.getKoin().rootScope.get<UserProvider>(
            UserProvider::class, qualifier, parameters)
    }
}
