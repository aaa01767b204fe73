/*
 * Defers an AbsenceProviderV2 lookup in Koin's root scope until invoked, for use as a lazy
 * initializer.
 */
package co.galvania.android.absence.request

import android.content.ComponentCallbacks
import co.galvania.android.absence.AbsenceProviderV2
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class AbsenceProviderV2Inject(
    private val thisInject: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<AbsenceProviderV2> {

    /**
     * with(thisInject) supplies the ComponentCallbacks receiver that getKoin() needs; a null
     * qualifier or parameters means the unqualified definition with no parameters.
     */
    override operator fun invoke(): AbsenceProviderV2 = with(thisInject) {
        getKoin().rootScope.get(
            clazz = AbsenceProviderV2::class,
            qualifier = qualifier,
            parameters = parameters
        )
    }
}
