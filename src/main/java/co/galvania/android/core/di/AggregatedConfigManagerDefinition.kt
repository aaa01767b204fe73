/*
 * Builds an AggregatedConfigManager for Koin. A storage object is made from the app context and
 * the scope's UserProvider, then passed to the manager with the config API, ModuleManager and
 * UserProvider, all resolved from the same scope.
 */
package co.galvania.android.core.di

import co.galvania.android.core.aggregatedconfig.api.AggregatedConfigApi
import co.galvania.android.core.aggregatedconfig.managers.AggregatedConfigManager
import co.galvania.android.core.aggregatedconfig.storage.AggregatedConfigStorage
import co.galvania.android.core.module.ModuleManager
import com.obravia.android.spencer.core.user.UserProvider
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal class AggregatedConfigManagerDefinition(private val module: CoreProviderModule) :
    Function2<Scope, DefinitionParameters, AggregatedConfigManager> {
  override fun invoke(scope: Scope, params: DefinitionParameters): AggregatedConfigManager {
    // The storage is constructed here on each invocation instead of being resolved from the scope.
    // Only this manager receives it.
    val storage = AggregatedConfigStorage(module.coreProvider.appContext, scope.get<UserProvider>())
    return AggregatedConfigManager(storage, scope.get<AggregatedConfigApi>(), scope.get<ModuleManager>(), scope.get<UserProvider>())
  }
}
