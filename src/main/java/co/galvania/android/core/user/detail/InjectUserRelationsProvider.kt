/*
 * Returns the IUserRelationsProvider bound in Koin when invoked, using the Koin instance reachable
 * from the held ComponentCallbacks.
 */
package co.galvania.android.core.user.detail

import android.content.ComponentCallbacks

import co.galvania.android.core.user.relation.IUserRelationsProvider

import kotlin.jvm.functions.Function0

import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class InjectUserRelationsProvider(
    val callbacks: ComponentCallbacks,
    val qualifier: Qualifier?,
    val parameters: ParametersDefinition?
) : Function0<IUserRelationsProvider> {

    override operator fun invoke(): IUserRelationsProvider {
        // Looks up by the interface class in the root scope, forwarding the optional qualifier and
        // parameters.
        return callbacks.getKoin().rootScope.get<IUserRelationsProvider>(
            IUserRelationsProvider::class, qualifier, parameters)
    }
}
