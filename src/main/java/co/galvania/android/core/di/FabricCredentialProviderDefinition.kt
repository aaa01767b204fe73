/*
 * Supplies Koin with a FabricCredentialProvider. Each invocation constructs a new one without
 * dependencies, so it needs no module or scope lookups.
 */
package co.galvania.android.core.di

import co.galvania.android.core.error.view.FabricCredentialProvider
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object FabricCredentialProviderDefinition : Function2<Scope, DefinitionParameters, FabricCredentialProvider> {
  override fun invoke(scope: Scope, parameters: DefinitionParameters): FabricCredentialProvider =
      FabricCredentialProvider()
}
