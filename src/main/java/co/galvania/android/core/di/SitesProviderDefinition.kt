/*
 * Builds a SitesProvider from the IUserService, ISiteApiService and UserProvider resolved from the
 * Koin scope. It needs nothing from a module, so it is declared as an object.
 */
package co.galvania.android.core.di

import co.galvania.android.core.sites.SitesProvider
import co.galvania.android.core.sites.api.ISiteApiService
import com.obravia.android.spencer.core.user.UserProvider
import com.obravia.android.spencer.core.user.api.IUserService
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object SitesProviderDefinition : Function2<Scope, DefinitionParameters, SitesProvider> {
  override fun invoke(scope: Scope, parameters: DefinitionParameters): SitesProvider =
      SitesProvider(scope.get<IUserService>(), scope.get<ISiteApiService>(), scope.get<UserProvider>())
}
