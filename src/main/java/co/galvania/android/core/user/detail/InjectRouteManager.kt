/*
 * Puts off getting a RouteManager from Koin until invoke runs, using the Koin instance reachable
 * from the held ComponentCallbacks.
 */
package co.galvania.android.core.user.detail

import android.content.ComponentCallbacks

import com.obravia.android.spencer.core.navigation.RouteManager

import kotlin.jvm.functions.Function0

import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class InjectRouteManager(
    val callbacks: ComponentCallbacks,
    val qualifier: Qualifier?,
    val parameters: ParametersDefinition?
) : Function0<RouteManager> {

    override operator fun invoke(): RouteManager {
        // A null qualifier selects the unnamed RouteManager definition, and null parameters pass
        // no injection parameters.
        return callbacks.getKoin().rootScope.get<RouteManager>(
            RouteManager::class, qualifier, parameters)
    }
}
