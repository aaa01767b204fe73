/*
 * Assembles a UserProvider from the CoreDi app context and config plus six collaborators resolved
 * from the scope by type. Requesting it also resolves the LifeCycleManager and UserSettings
 * definitions, so they must be resolvable first.
 */
package co.galvania.android.core.di

import com.obravia.android.spencer.core.user.UserProvider
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal class UserProviderDefinition(private val coreDi: CoreDi) : DiDefinition<UserProvider> {

    override fun invoke(scope: Scope, params: DefinitionParameters): UserProvider {
        return UserProvider(
            context = coreDi.provider.appContext,
            spencerConfig = coreDi.provider.spencerConfig,
            mIUserService = scope.get(),
            lifeCycleManager = scope.get(),
            formsProvider = scope.get(),
            userSettings = scope.get(),
            hateoasInliner = scope.get(),
            mKeyProvider = scope.get()
        )
    }
}
