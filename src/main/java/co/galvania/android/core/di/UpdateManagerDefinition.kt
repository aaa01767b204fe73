/*
 * Builds an UpdateManager from the app context and spencerConfig that the module's coreProvider
 * exposes at invocation time.
 */
package co.galvania.android.core.di

import co.galvania.android.core.version.UpdateManager
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

class UpdateManagerDefinition(private val module: CoreProviderModule) :
    Function2<Scope, DefinitionParameters, UpdateManager> {
  override fun invoke(scope: Scope, parameters: DefinitionParameters): UpdateManager =
      UpdateManager(module.coreProvider.appContext, module.coreProvider.spencerConfig)
}
