/*
 * Supplies Koin with a HateoasInliner wrapped around the Retrofit instance from the scope.
 * Retrofit must be resolvable in that scope when this runs.
 */
package co.galvania.android.core.di

import co.galvania.android.core.api.hateoas.HateoasInliner
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import retrofit2.Retrofit

object HateoasInlinerDefinition : Function2<Scope, DefinitionParameters, HateoasInliner> {
  override fun invoke(scope: Scope, parameters: DefinitionParameters): HateoasInliner =
      HateoasInliner(scope.get<Retrofit>())
}
