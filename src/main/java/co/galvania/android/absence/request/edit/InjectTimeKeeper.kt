/*
 * Wraps a TimeKeeper lookup in a function object, so the Koin root-scope resolution waits until
 * invoke is called.
 */
package co.galvania.android.absence.request.edit

import android.content.ComponentCallbacks
import co.galvania.android.core.analytics.TimeKeeper
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class InjectTimeKeeper(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> TimeKeeper {
    /**
     * Each call goes through the component's Koin instance again; nothing is cached here.
     */
    override fun invoke(): TimeKeeper =
        callbacks.getKoin().rootScope.get(TimeKeeper::class, qualifier, parameters)
}
