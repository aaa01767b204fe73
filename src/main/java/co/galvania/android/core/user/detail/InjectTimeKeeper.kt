/*
 * Acts as a no-argument function that returns the TimeKeeper defined in Koin, found through the
 * given ComponentCallbacks.
 */
package co.galvania.android.core.user.detail

import android.content.ComponentCallbacks

import co.galvania.android.core.analytics.TimeKeeper

import kotlin.jvm.functions.Function0

import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class InjectTimeKeeper(
    val callbacks: ComponentCallbacks,
    val qualifier: Qualifier?,
    val parameters: ParametersDefinition?
) : Function0<TimeKeeper> {

    override operator fun invoke(): TimeKeeper {
        // Each call repeats the root-scope lookup, with the stored qualifier and parameters.
        return callbacks.getKoin().rootScope.get<TimeKeeper>(TimeKeeper::class, qualifier, parameters)
    }
}
