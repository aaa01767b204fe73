/*
 * Hands out the UserSettings owned by the CoreModule instead of creating new ones, finding that
 * module through the ModuleManager in the scope.
 */
package co.galvania.android.core.di

import co.galvania.android.core.module.CoreModule
import co.galvania.android.core.module.ModuleManager
import co.galvania.android.core.storage.UserSettings
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object UserSettingsDefinition : DiDefinition<UserSettings> {

    override fun invoke(scope: Scope, params: DefinitionParameters): UserSettings {
        // The !! throws NullPointerException when the ModuleManager has no CoreModule, so that
        // module must be registered before UserSettings is requested.
        return scope
            .get<ModuleManager>()
            .findModule(CoreModule::class.java)!!
            .userSettings
    }
}
