/*
 * Builds a PermissionManager around the ModuleManager resolved from the scope. Koin throws if no
 * ModuleManager definition is registered, so that registration is a precondition.
 */
package co.galvania.android.core.di

import co.galvania.android.core.module.ModuleManager
import co.galvania.android.core.permission.PermissionManager

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PermissionManagerDefinition : (Scope, DefinitionParameters) -> PermissionManager {
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        PermissionManager(scope.get<ModuleManager>())
}
