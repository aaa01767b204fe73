/*
 * Supplies an AbsenceTypeProvider as a no-argument function, resolving it from the Koin root scope
 * only when invoked.
 */
package co.galvania.android.absence.request.edit

import android.content.ComponentCallbacks
import co.galvania.android.absence.AbsenceTypeProvider
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class InjectAbsenceTypeProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> AbsenceTypeProvider {
    /**
     * The qualifier and parameters given at construction pick which Koin definition is used and
     * what it receives.
     */
    override fun invoke(): AbsenceTypeProvider =
        callbacks.getKoin().rootScope.get(AbsenceTypeProvider::class, qualifier, parameters)
}
