/*
 * Resolves an AbsenceProviderV2 from the given Koin scope each time it is invoked, passing the
 * stored qualifier and parameters through unchanged, so it can serve as a deferred lookup.
 */
package co.galvania.android.absence.request.select_type.view

import co.galvania.android.absence.AbsenceProviderV2
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class AbsenceProviderV2Lookup(private val scope: Scope, private val qualifier: Qualifier?, private val parameters: ParametersDefinition?) : Function0<AbsenceProviderV2> {
    override fun invoke(): AbsenceProviderV2 = scope.get(AbsenceProviderV2::class, qualifier, parameters)
}
