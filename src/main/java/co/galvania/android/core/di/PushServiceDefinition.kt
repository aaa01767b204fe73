/*
 * Builds a PushService. The user provider, push API, SNS push service and locale manager are wired
 * from the Koin scope. The SNS application id is taken from SpencerConfig for the environment
 * parsed from the app context.
 */
package co.galvania.android.core.di

import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.push.PushService

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal class PushServiceDefinition(private val coreProvider: CoreProvider) :
    (Scope, DefinitionParameters) -> PushService {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): PushService {
        // The application id is looked up per environment. When getSnsApplicationId returns null,
        // the service receives an empty string instead of failing here.
        return PushService(
            context = coreProvider.appContext,
            userProvider = scope.get(),
            pushApiService = scope.get(),
            applicationId = coreProvider.spencerConfig.pushNotifications.getSnsApplicationId(
                SpencerConfig.Companion.parseEnvironment(
                    coreProvider.appContext
                )
            ) ?: "",
            snsPushService = scope.get(),
            localeManager = scope.get()
        )
    }
}
