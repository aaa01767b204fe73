package co.galvania.android.core.di

import com.obravia.android.spencer.core.push.PushManager

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal class PushManagerDefinition(private val coreProvider: CoreProvider) :
    (Scope, DefinitionParameters) -> PushManager {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): PushManager {
        // Takes the app context and shared SpencerConfig from CoreProvider, and six collaborators
        // from the scope. Resolution fails if any of them is unregistered.
        return PushManager(
            context = coreProvider.appContext,
            moduleManager = scope.get(),
            pushService = scope.get(),
            notificationManager = scope.get(),
            spencerConfig = coreProvider.spencerConfig,
            userProvider = scope.get(),
            permissionManager = scope.get(),
            aggregatedConfig = scope.get()
        )
    }
}
