/*
 * Builds the LifeCycleManager from the CoreDi app context and four collaborators resolved from the
 * scope by type: module manager, memory cache, analytics environment and session settings.
 */
package co.galvania.android.core.di

import co.galvania.android.core.module.lifecycle.LifeCycleManager
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal class LifeCycleManagerDefinition(private val coreDi: CoreDi) : DiDefinition<LifeCycleManager> {

    override fun invoke(scope: Scope, params: DefinitionParameters): LifeCycleManager {
        return LifeCycleManager(
            ctx = coreDi.provider.appContext,
            moduleManager = scope.get(),
            globalMemoryCache = scope.get(),
            spencerAnalyticsEnvironment = scope.get(),
            sessionSettings = scope.get()
        )
    }
}
