/*
 * Builds a FormsProvider for Koin, wiring in the form API service already defined in the same
 * scope.
 */
package co.galvania.android.core.di

import co.galvania.android.core.forms.FormsProvider
import co.galvania.android.core.forms.api.IFormApiService
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * DI factory for [FormsProvider], built from the DI-registered [IFormApiService].
 */
internal object FormsProviderFactory : Function2<Scope, DefinitionParameters, FormsProvider> {
    /**
     * The parameters are unused, and resolution fails if no IFormApiService is registered.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): FormsProvider =
        FormsProvider(scope.get<IFormApiService>())
}
