/*
 * Builds the StreamFileUploaderService around one particular HTTP client from the scope.
 */
package co.galvania.android.core.di

import co.galvania.android.core.getstream.api.StreamFileUploaderService
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object StreamFileUploaderServiceDefinition : DiDefinition<StreamFileUploaderService> {

    override fun invoke(scope: Scope, params: DefinitionParameters): StreamFileUploaderService {
        // The "ExternalHttpClient" qualifier picks the client registered under that name. An
        // unqualified get would look up a different definition of the same type.
        return StreamFileUploaderService(
            httpClient = scope.get(qualifier = named("ExternalHttpClient"))
        )
    }
}
