/*
 * Gives the IUserAvailabilityProvider from Koin as a no-argument function. Building it does no
 * lookup; the dependency is fetched only when invoke runs, through the ComponentCallbacks' Koin
 * instance.
 */
package co.galvania.android.core.user.detail

import android.content.ComponentCallbacks

import co.galvania.android.core.availability.IUserAvailabilityProvider

import kotlin.jvm.functions.Function0

import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class InjectUserAvailabilityProvider(
    val callbacks: ComponentCallbacks,
    val qualifier: Qualifier?,
    val parameters: ParametersDefinition?
) : Function0<IUserAvailabilityProvider> {

    override operator fun invoke(): IUserAvailabilityProvider {
        // Resolution is by the interface type, so Koin returns whichever definition is bound to
        // IUserAvailabilityProvider.
        return callbacks.getKoin().rootScope.get<IUserAvailabilityProvider>(
            IUserAvailabilityProvider::class, qualifier, parameters)
    }
}
