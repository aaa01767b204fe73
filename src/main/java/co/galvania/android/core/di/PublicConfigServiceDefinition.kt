/*
 * Builds a PublicConfigService from the app context and spencerConfig of the module's
 * coreProvider. It also gets a PublicConfigKeyChain created over the scope's IKeyProvider and the
 * PublicConfigNetworkInterface resolved from the scope.
 */
package co.galvania.android.core.di

import co.galvania.android.authentication.data.storage.IKeyProvider
import co.galvania.android.core.app.publicconfig.PublicConfigKeyChain
import co.galvania.android.core.app.publicconfig.PublicConfigNetworkInterface
import co.galvania.android.core.app.publicconfig.PublicConfigService
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

class PublicConfigServiceDefinition(private val module: CoreProviderModule) :
    Function2<Scope, DefinitionParameters, PublicConfigService> {
  /**
   * A new PublicConfigKeyChain is constructed on every invocation rather than resolved, so each
   * service gets its own key chain instance.
   */
  override fun invoke(scope: Scope, params: DefinitionParameters): PublicConfigService =
    PublicConfigService(module.coreProvider.appContext, module.coreProvider.spencerConfig,
      PublicConfigKeyChain(module.coreProvider.appContext, scope.get<IKeyProvider>()), scope.get<PublicConfigNetworkInterface>())
}
