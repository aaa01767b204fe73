/*
 * Defers LocaleManager lookup from a Koin scope: every invoke calls scope.get with the stored
 * qualifier and parameters, so resolution happens per call.
 */
package co.galvania.android.absence

import com.obravia.android.spencer.core.language.LocaleManager
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class AbsenceProviderV2LocaleManagerInjector constructor(
    private val scope: Scope,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> LocaleManager {
    override fun invoke() = scope.get<LocaleManager>(qualifier, parameters)
}
