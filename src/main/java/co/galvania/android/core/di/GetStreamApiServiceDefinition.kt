/*
 * Assembles a GetStreamApiService from three things: a GetStreamApi proxy built by the scope's
 * Retrofit, a new key chain, and the config held by CoreDi. Because the proxy comes from the
 * scope's Retrofit, its calls use that Retrofit's call factory.
 */
package co.galvania.android.core.di

import co.galvania.android.core.getstream.GetStreamKeyChain
import co.galvania.android.core.getstream.api.GetStreamApi
import co.galvania.android.core.getstream.api.GetStreamApiService
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import retrofit2.Retrofit

internal class GetStreamApiServiceDefinition(private val coreDi: CoreDi) : DiDefinition<GetStreamApiService> {

    override fun invoke(scope: Scope, params: DefinitionParameters): GetStreamApiService {
        // The key chain is created again on each invocation from the app context and one more
        // dependency that the scope resolves by type.
        return GetStreamApiService(
            getStreamApi = scope.get<Retrofit>().create(GetStreamApi::class.java),
            getStreamKeyChain = GetStreamKeyChain(coreDi.provider.appContext, scope.get()),
            spencerConfig = coreDi.provider.spencerConfig
        )
    }
}
