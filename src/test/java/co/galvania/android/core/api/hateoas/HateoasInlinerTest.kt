/*
 * Checks that HateoasInliner, given a Retrofit instance and the network interfaces from module
 * providers, fills a linked HateosPropertyProxy with the object its href points to. Gson turns the
 * proxy's JSON into a proxy through HateoasPropertyProxyDeserializer. The interceptor serves the
 * linked response without any network, and the transformer fetches that object and fills the proxy
 * before the team is emitted.
 */
package co.galvania.android.core.api.hateoas

import co.galvania.android.core.di.ModuleDIProvider
import com.google.gson.GsonBuilder
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Name
import retrofit2.http.Url

@RunWith(RobolectricTestRunner::class)
class HateoasInlinerTest {

    class Person {
        var name: String? = null
    }

    class Team {
        var title: String? = null
        /**
         * Read from an {"href": ...} object by the registered deserializer.
         */
        var lead: HateosPropertyProxy<Person>? = null
    }

    interface PersonApi {
        @GET
        fun getPerson(@Url url: String, @Name name: String): Observable<Person>
    }

    private val gson = GsonBuilder()
        .registerTypeAdapter(HateosPropertyProxy::class.java, HateoasPropertyProxyDeserializer())
        .create()

    // Answers the linked person, as the API would for the link's address.
    private val client = OkHttpClient.Builder().addInterceptor { chain ->
        val body = when (chain.request().url().toString()) {
            "https://api.test/api/users/7" -> """{"name": "Ann"}"""
            else -> """{}"""
        }
        // Every request gets a 200; only the linked user's address has a body with a name, and any
        // other gets an empty object.
        Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
            .body(ResponseBody.create(MediaType.parse("application/json"), body)).build()
    }.build()

    /**
     * The base URL only has to be valid, because the link carries its own absolute address.
     */
    private val retrofit = Retrofit.Builder().baseUrl("https://api.test/").client(client)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    @Test
    fun fillsAProxyFromTheLinkedResponse() {
        val inliner = HateoasInliner(retrofit)
        // An anonymous provider with an empty Koin module contributes PersonApi, the interface the
        // inliner can call for linked resources.
        inliner.loadProviders(listOf(object : ModuleDIProvider() {
            override val di = module { }
            override fun getNetworkInterfaces(): List<Class<*>> = listOf(PersonApi::class.java)
        }))
        val team = gson.fromJson("""{"title": "Ops", "lead": {"href": "https://api.test/api/users/7"}}""", Team::class.java)

        // The transformer runs on a one-item stream, and blockingFirst waits until the linked call
        // has filled the proxy.
        val inlined = Observable.just(team).compose(inliner.createHateoasTransformer("get_team")).blockingFirst()

        assertEquals("Ops", inlined.title)
        assertEquals("Ann", inlined.lead!!.value.name)
    }
}
