/*
 * Supplies Koin with a StubPlanningProvider. Each invocation constructs a new one with no
 * dependencies from the scope.
 */
package co.galvania.android.core.di

import co.galvania.android.core.user.planning.StubPlanningProvider
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object StubPlanningProviderDefinition : Function2<Scope, DefinitionParameters, StubPlanningProvider> {
  override fun invoke(scope: Scope, parameters: DefinitionParameters): StubPlanningProvider =
      StubPlanningProvider()
}
