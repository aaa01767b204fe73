/*
 * Supplies Koin with a ContextProvider. Each invocation constructs a new one, and nothing is
 * resolved from the scope.
 */
package co.galvania.android.core.di

import com.obravia.android.spencer.core.data.provider.ContextProvider
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ContextProviderDefinition : Function2<Scope, DefinitionParameters, ContextProvider> {
  override fun invoke(scope: Scope, parameters: DefinitionParameters): ContextProvider =
      ContextProvider()
}
