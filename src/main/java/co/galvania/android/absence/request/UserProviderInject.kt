/*
 * Defers a UserProvider lookup in Koin's root scope until invoked, for use as a lazy initializer.
 */
package co.galvania.android.absence.request

import android.content.ComponentCallbacks
import com.obravia.android.spencer.core.user.UserProvider
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class UserProviderInject(
    private val thisInject: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<UserProvider> {

    /**
     * Each call repeats the lookup rather than caching a result, so any caching must come from the
     * caller.
     */
    override operator fun invoke(): UserProvider = with(thisInject) {
        getKoin().rootScope.get(
            clazz = UserProvider::class,
            qualifier = qualifier,
            parameters = parameters
        )
    }
}
