/*
 * Supplies Koin with a StubUserAvailabilityProvider. Each invocation constructs a new one, and
 * nothing is resolved from the scope.
 */
package co.galvania.android.core.di

import co.galvania.android.core.availability.StubUserAvailabilityProvider
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object StubUserAvailabilityProviderDefinition : Function2<Scope, DefinitionParameters, StubUserAvailabilityProvider> {
  override fun invoke(scope: Scope, parameters: DefinitionParameters): StubUserAvailabilityProvider =
      StubUserAvailabilityProvider()
}
