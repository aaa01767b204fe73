/*
 * Acts as a function that looks up an AbsenceProviderV2 in the Koin root scope each time it is
 * called, not once at construction.
 */
package co.galvania.android.absence.request.edit

import android.content.ComponentCallbacks
import co.galvania.android.absence.AbsenceProviderV2
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class InjectAbsenceProviderV2(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> AbsenceProviderV2 {
    /**
     * The stored qualifier and parameters are passed to Koin unchanged on every call.
     */
    override fun invoke(): AbsenceProviderV2 =
        callbacks.getKoin().rootScope.get(AbsenceProviderV2::class, qualifier, parameters)
}
