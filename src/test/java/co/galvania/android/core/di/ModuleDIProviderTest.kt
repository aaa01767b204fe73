/*
 * Checks that a ModuleDIProvider turns each class from getNetworkInterfaces into its own Koin
 * definition, built from the Retrofit it finds in its di module. The anonymous provider declares a
 * Retrofit single with an RxJava2 call adapter and lists three service interfaces. The test starts
 * Koin with provider.moduleDSL, fetches each interface by type and compares the instances'
 * identities. stopKoin after each test clears the global context, so the next startKoin begins
 * empty.
 */
package co.galvania.android.core.di

import co.galvania.android.core.app.publicconfig.PublicConfigNetworkInterface
import co.galvania.android.core.spencerpicasso.IPicassoService
import co.galvania.android.core.version.api.IVersionService
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import org.junit.After
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit

@RunWith(RobolectricTestRunner::class)
class ModuleDIProviderTest {

    private val provider = object : ModuleDIProvider() {
        override val di = module {
            single {
                // Only a base URL and the RxJava2 call adapter are set. That is all Retrofit needs
                // to create the service proxies, since no request is sent here.
                Retrofit.Builder().baseUrl("https://api.test/")
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build()
            }
        }

        override fun getNetworkInterfaces(): List<Class<*>> = listOf(
            IPicassoService::class.java,
            IVersionService::class.java,
            PublicConfigNetworkInterface::class.java
        )
    }

    @After
    fun tearDown() = stopKoin()

    @Test
    fun eachNetworkInterfaceResolvesByItsOwnType() {
        val koin = startKoin { modules(provider.moduleDSL) }.koin

        val picasso: IPicassoService = koin.get()
        val version: IVersionService = koin.get()
        val publicConfig: PublicConfigNetworkInterface = koin.get()

        // Different interfaces must resolve to different objects, so each type has its own
        // definition.
        assertNotSame(picasso, version)
        assertNotSame(version, publicConfig)
        // each interface is one single
        assertSame(version, koin.get<IVersionService>())
    }
}
