/*
 * Wraps the GetStreamApiService resolved from the scope in a GetStreamService, so that service
 * must be registered in the same scope.
 */
package co.galvania.android.core.di

import co.galvania.android.core.getstream.GetStreamService
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GetStreamServiceDefinition : DiDefinition<GetStreamService> {

    override fun invoke(scope: Scope, params: DefinitionParameters): GetStreamService {
        return GetStreamService(
            getStreamApiService = scope.get()
        )
    }
}
