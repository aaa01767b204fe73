/*
 * Koin module that redefines two OkHttpClient singletons: the default one and the one named
 * ExternalHttpClient, each built from its matching builder.
 */
package co.galvania.android.assistant.data

import co.galvania.android.core.di.ModuleDIProvider
import okhttp3.OkHttpClient
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

object SpencerAssistantAppDI : ModuleDIProvider() {
    override val di: Module = module {
        // With override = true, this replaces a definition of the same type and name registered by
        // another module.
        single(override = true) {
            get<OkHttpClient.Builder>()
                .build()
        }

        single<OkHttpClient>(named("ExternalHttpClient"), override = true) {
            get<OkHttpClient.Builder>(
                named("ExternalHttpClientBuilder")
            )
                .build()
        }
    }
}
