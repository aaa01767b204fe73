/*
 * Creates a NotificationManager by combining the app context and SpencerConfig from CoreProvider
 * with a permission manager and a native feed service resolved from the Koin scope.
 */
package co.galvania.android.core.di

import co.galvania.android.core.notification.NotificationManager

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal class NotificationManagerDefinition(private val coreProvider: CoreProvider) : (Scope, DefinitionParameters) -> NotificationManager {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): NotificationManager {
        // Koin throws during resolution if either scoped collaborator is unregistered.
        return NotificationManager(
            ctx = coreProvider.appContext,
            spencerConfig = coreProvider.spencerConfig,
            permissionManager = scope.get(),
            nativeFeedService = scope.get(),
        )
    }
}
