/*
 * Builds an SnsPushService only from values held by the CoreDi provider: application context,
 * config and version name. It resolves nothing from the scope and ignores params.
 */
package co.galvania.android.core.di

import co.galvania.android.core.push.SnsPushService
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal class SnsPushServiceDefinition(private val coreDi: CoreDi) : DiDefinition<SnsPushService> {

    override fun invoke(scope: Scope, params: DefinitionParameters): SnsPushService {
        return SnsPushService(
            appContext = coreDi.provider.appContext,
            spencerConfig = coreDi.provider.spencerConfig,
            versionName = coreDi.provider.versionName
        )
    }
}
