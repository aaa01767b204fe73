/*
 * Builds a RESTEventHubManager from a MeasurementsKeyChain created over the app context and the
 * scope's IKeyProvider. It also receives an OkHttpClient looked up by qualifier and the
 * MeasurementsNetworkInterface from the scope.
 */
package co.galvania.android.core.di

import co.galvania.android.authentication.data.storage.IKeyProvider
import co.galvania.android.core.measurements.MeasurementsKeyChain
import co.galvania.android.core.measurements.RESTEventHubManager
import co.galvania.android.core.measurements.api.MeasurementsNetworkInterface
import kotlin.jvm.functions.Function2
import okhttp3.OkHttpClient
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal class RESTEventHubManagerDefinition(private val module: CoreProviderModule) :
    Function2<Scope, DefinitionParameters, RESTEventHubManager> {
  override fun invoke(scope: Scope, params: DefinitionParameters): RESTEventHubManager {
    // The key chain is constructed here per invocation, so it is not taken from the scope.
    val keyChain = MeasurementsKeyChain(module.coreProvider.appContext, scope.get<IKeyProvider>())
    // Koin matches the qualifier exactly. An OkHttpClient registered without this name, or under
    // another name, cannot satisfy the lookup, and resolution fails.
    val httpClient = scope.get<OkHttpClient>(named("ExternalHttpClient"))

    return RESTEventHubManager(keyChain, httpClient, scope.get<MeasurementsNetworkInterface>())
  }
}
