/*
 * Builds the swipe TutorialService for Koin, taking user settings from the registered CoreModule
 * and the device settings and feed service from the scope.
 */
package co.galvania.android.core.di

import co.galvania.android.core.feed.FeedService
import co.galvania.android.core.module.CoreModule
import co.galvania.android.core.module.ModuleManager
import co.galvania.android.core.storage.DeviceSettings
import co.galvania.android.core.tutorial.swipe.TutorialService
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Constructs the [TutorialService]; yields null when no [CoreModule] is registered.
 */
internal object TutorialServiceFactory : Function2<Scope, DefinitionParameters, TutorialService?> {
    /**
     * If ModuleManager finds no CoreModule the let block is skipped and null is returned, so
     * DeviceSettings and FeedService are then never resolved and consumers must handle a null
     * service.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): TutorialService? =
        scope.get<ModuleManager>().findModule(CoreModule::class.java)?.let { coreModule ->
            TutorialService(
                coreModule.userSettings,
                scope.get<DeviceSettings>(),
                scope.get<FeedService>()
            )
        }
}
