/*
 * Builds the SPAuthenticator from the app context and an AuthConfig made of the context's routing
 * scheme and the client secret. It also takes the LocaleManager and PublicConfigService resolved
 * from the scope.
 */
package co.galvania.android.core.di

import co.galvania.android.core.app.publicconfig.PublicConfigService
import co.galvania.android.core.authentication.authenticator.SPAuthenticator
import co.galvania.android.core.authentication.authenticator.models.AuthConfig

import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.language.LocaleManager

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal class SPAuthenticatorDefinition(private val outer: CoreProviderDi) : (Scope, DefinitionParameters) -> SPAuthenticator {
    /**
     * The client secret comes from the SpencerConfig resolved from the scope, not from
     * outer.provider.spencerConfig directly.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = SPAuthenticator(
        outer.provider.appContext,
        AuthConfig.init(
            SpencerConfig.getRoutingScheme(outer.provider.appContext),
            scope.get<SpencerConfig>().identity.clientSecret
        ),
        scope.get<LocaleManager>(), scope.get<PublicConfigService>()
    )
}
