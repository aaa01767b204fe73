/*
 * Creates the NativeFeedService with a card repository that the scope resolves by the type of the
 * mCardRepo parameter.
 */
package co.galvania.android.core.di

import com.obravia.android.spencer.core.feed.NativeFeedService
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object NativeFeedServiceDefinition : DiDefinition<NativeFeedService> {

    override fun invoke(scope: Scope, params: DefinitionParameters): NativeFeedService {
        return NativeFeedService(
            mCardRepo = scope.get()
        )
    }
}
