/*
 * Defers LifeCycleManager lookup from a Koin scope: each invocation calls scope.get with the
 * stored qualifier and parameters, so nothing is resolved at construction.
 */
package co.galvania.android.absence

import co.galvania.android.core.module.lifecycle.LifeCycleManager
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class AbsenceProviderV2LifeCycleManagerInjector constructor(
    private val scope: Scope,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> LifeCycleManager {
    override fun invoke() = scope.get<LifeCycleManager>(qualifier, parameters)
}
