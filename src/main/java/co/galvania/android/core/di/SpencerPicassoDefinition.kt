/*
 * Builds a SpencerPicasso from the module's app context and the IPicassoService resolved from the
 * Koin scope.
 */
package co.galvania.android.core.di

import co.galvania.android.core.spencerpicasso.IPicassoService
import co.galvania.android.core.spencerpicasso.SpencerPicasso
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * The module is held so that coreProvider is read only when Koin invokes the definition.
 */
class SpencerPicassoDefinition(private val module: CoreProviderModule) :
    Function2<Scope, DefinitionParameters, SpencerPicasso> {
  override fun invoke(scope: Scope, parameters: DefinitionParameters): SpencerPicasso =
      SpencerPicasso(module.coreProvider.appContext, scope.get<IPicassoService>())
}
