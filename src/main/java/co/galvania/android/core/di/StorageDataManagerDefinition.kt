/*
 * Builds a StorageDataManager from the StorageDataManagerNetwork resolved from the Koin scope and
 * the spencerConfig of the module's coreProvider.
 */
package co.galvania.android.core.di

import co.galvania.android.core.storage.dataManager.StorageDataManager
import co.galvania.android.core.storage.dataManager.StorageDataManagerNetwork
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

class StorageDataManagerDefinition(private val module: CoreProviderModule) :
    Function2<Scope, DefinitionParameters, StorageDataManager> {
  /**
   * The network dependency is resolved from the scope, while the config is read from the module at
   * call time.
   */
  override fun invoke(scope: Scope, params: DefinitionParameters): StorageDataManager =
      StorageDataManager(scope.get<StorageDataManagerNetwork>(), module.coreProvider.spencerConfig)
}
