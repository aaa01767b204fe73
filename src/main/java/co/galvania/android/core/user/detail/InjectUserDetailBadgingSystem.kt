/*
 * Puts off fetching the UserDetailBadgingSystem until invoke. The lookup then runs through the
 * Koin instance of the given Android ComponentCallbacks.
 */
package co.galvania.android.core.user.detail

import android.content.ComponentCallbacks

import co.galvania.android.core.badging.UserDetailBadgingSystem

import kotlin.jvm.functions.Function0

import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class InjectUserDetailBadgingSystem(
    val callbacks: ComponentCallbacks,
    val qualifier: Qualifier?,
    val parameters: ParametersDefinition?
) : Function0<UserDetailBadgingSystem> {

    override operator fun invoke(): UserDetailBadgingSystem {
        // A null qualifier means the default definition. Null parameters give the definition no
        // injection parameters.
        return callbacks.getKoin().rootScope.get<UserDetailBadgingSystem>(
            UserDetailBadgingSystem::class, qualifier, parameters)
    }
}
