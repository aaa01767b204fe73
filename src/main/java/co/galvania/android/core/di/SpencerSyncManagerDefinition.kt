/*
 * Creates the SpencerSyncManager from two dependencies resolved from the scope, the module manager
 * and the GetStream service, so both must be registered there.
 */
package co.galvania.android.core.di

import co.galvania.android.core.feed.SpencerSyncManager
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SpencerSyncManagerDefinition : DiDefinition<SpencerSyncManager> {

    override fun invoke(scope: Scope, params: DefinitionParameters): SpencerSyncManager {
        return SpencerSyncManager(
            moduleManager = scope.get(),
            getStreamService = scope.get()
        )
    }
}
