/*
 * Defers a TimeKeeper lookup in Koin's root scope until invoked, for use as a lazy initializer.
 */
package co.galvania.android.absence.request

import android.content.ComponentCallbacks
import co.galvania.android.core.analytics.TimeKeeper
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class TimeKeeperInject(
    private val thisInject: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<TimeKeeper> {

    /**
     * with(thisInject) supplies the receiver for getKoin(), and the nullable qualifier and
     * parameters pass straight through to the lookup.
     */
    override operator fun invoke(): TimeKeeper = with(thisInject) {
        getKoin().rootScope.get(
            clazz = TimeKeeper::class,
            qualifier = qualifier,
            parameters = parameters
        )
    }
}
