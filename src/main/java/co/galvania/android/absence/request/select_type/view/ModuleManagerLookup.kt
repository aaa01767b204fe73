/*
 * Resolves a ModuleManager from the given Koin scope each time it is invoked, passing the stored
 * qualifier and parameters through unchanged, so it can serve as a deferred lookup.
 */
package co.galvania.android.absence.request.select_type.view

import co.galvania.android.core.module.ModuleManager
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class ModuleManagerLookup(private val scope: Scope, private val qualifier: Qualifier?, private val parameters: ParametersDefinition?) : Function0<ModuleManager> {
    override fun invoke(): ModuleManager = scope.get(ModuleManager::class, qualifier, parameters)
}
