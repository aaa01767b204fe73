/*
 * Defers an AbsenceTypeProvider lookup in Koin's root scope until invoked, for use as a lazy
 * initializer.
 */
package co.galvania.android.absence.request

import android.content.ComponentCallbacks
import co.galvania.android.absence.AbsenceTypeProvider
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class AbsenceTypeProviderInject(
    private val thisInject: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<AbsenceTypeProvider> {

    /**
     * Each call repeats the lookup through the ComponentCallbacks receiver, and Koin throws if no
     * definition matches the class and qualifier.
     */
    override operator fun invoke(): AbsenceTypeProvider = with(thisInject) {
        getKoin().rootScope.get(
            clazz = AbsenceTypeProvider::class,
            qualifier = qualifier,
            parameters = parameters
        )
    }
}
