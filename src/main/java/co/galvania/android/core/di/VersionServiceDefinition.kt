/*
 * Builds a VersionService around the IVersionService resolved from the Koin scope. That interface
 * must be registered for the lookup to succeed.
 */
package co.galvania.android.core.di

import co.galvania.android.core.version.VersionService
import co.galvania.android.core.version.api.IVersionService
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object VersionServiceDefinition : Function2<Scope, DefinitionParameters, VersionService> {
  override fun invoke(scope: Scope, parameters: DefinitionParameters): VersionService =
      VersionService(scope.get<IVersionService>())
}
