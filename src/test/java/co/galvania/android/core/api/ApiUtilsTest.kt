package co.galvania.android.core.api

import android.content.Context
import co.galvania.android.authentication.data.storage.IKeyProvider
import co.galvania.android.core.api.apiexception.ApiException
import co.galvania.android.core.authentication.Authenticator
import co.galvania.android.core.authentication.authenticator.models.AuthenticatorLoginResult
import co.galvania.android.core.di.CoreProvider
import com.obravia.android.spencer.core.bus.GlobalBus
import com.obravia.android.spencer.core.bus.events.SessionExpiredEvent
import com.obravia.android.spencer.core.bus.events.VersionOutdatedEvent
import com.obravia.android.spencer.core.config.SpencerConfigRaw
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.core.push.IPushService
import com.obravia.android.spencer.core.user.data.SpencerUser
import com.obravia.android.spencer.core.utils.GsonParser
import com.squareup.otto.Subscribe
import com.sun.net.httpserver.HttpServer
import io.reactivex.Single
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.KoinApplication
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Proxy
import java.net.InetSocketAddress
import java.security.PublicKey
import java.util.concurrent.ConcurrentLinkedQueue

@RunWith(RobolectricTestRunner::class)
class ApiUtilsTest {

    /** Holds one access token; a refresh hands out the next one. */
    class TokenHolder : Authenticator {
        var refreshes = 0
        override var accessToken = "t1"
        override val hasFreshToken = true
        override fun clear(keepState: Boolean) { accessToken = "" }
        override fun refreshTokenRx(context: Context): Single<Boolean> = Single.fromCallable { accessToken = "t${++refreshes + 1}"; true }
        override suspend fun performAuthentication(context: Context, onDone: (AuthenticatorLoginResult) -> Unit) = Unit
        override suspend fun performLogout(context: Context) = true
        override fun performLogoutRx(context: Context): Single<Boolean> = Single.just(true)
        override suspend fun refreshToken(context: Context) = true
        override fun setMagicCodeValue(magicCodeValue: String) = Unit
    }

    class FixedKey : IKeyProvider {
        private val key = ByteArray(32) { it.toByte() }
        override fun createNewSymKey(size: Int) = key
        override fun generateRandomKey(size: Int) = ByteArray(size)
        override fun getDecryptedSymKeyFromStorage() = key
        override fun init() = Unit
        override fun rsaEncrypt(secret: ByteArray, publicKey: PublicKey) = secret
    }

    /** The API: answers each request with the next queued status; the WWW-Authenticate challenge goes with the 401s that ask for a new token. */
    private val answers = ConcurrentLinkedQueue<Pair<Int, Boolean>>()
    private val tokensSeen = ConcurrentLinkedQueue<String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            tokensSeen += exchange.requestHeaders.getFirst("Authorization")
            val (status, challenge) = answers.poll() ?: (200 to false)
            if (challenge) exchange.responseHeaders.add("WWW-Authenticate", "Bearer error=\"invalid_token\"")
            val body = """{"spencer_uuid": "u1", "firstname": "Ann"}""".toByteArray()
            exchange.sendResponseHeaders(status, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

    private val events = mutableListOf<Any>()
    private val subscriber = object {
        @Subscribe fun on(event: SessionExpiredEvent) { events += event }
        @Subscribe fun on(event: VersionOutdatedEvent) { events += event }
    }

    private val authenticator = TokenHolder()

    @After
    fun tearDown() {
        GlobalBus.getInstance().unregister(subscriber)
        RxJavaPlugins.reset()
        stopKoin()
        server.stop(0)
    }

    // ApiUtils keeps the collaborators it first resolves, so the cases share one graph.
    @Test
    fun unauthorisedAndGoneAnswersRefreshExpireOrAskForAnUpdate() {
        GlobalBus.getInstance().register(subscriber)
        // Calls and the token refresh run in line, so the refresh is over before the retry subscribes to it.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        val app = RuntimeEnvironment.getApplication()
        val config = GsonParser.singleton.parseFromJsonString("""{"api":{"base_url":"http://127.0.0.1:${server.address.port}/","api_default_timeout_interval":10},
            "identity_v2":{},"app":{"company":{"name":"c"},"general":{},"localization":{"supported_locale_identifiers":["en"],"phone_formatting_region":"BE"},
            "privacy_policy":{"type":"direct","version":"1"},"profile":{}},"analytics":{},
            "push_notifications":{"cognito_identity_pool_id":"p","application_name_prefix":"a","arn_prefix":"r"}}""",
            SpencerConfigRaw::class.java)!!.toSpencerConfig()
        // Started without eager instances: Koin 2.0 would still build the overridden key provider.
        GlobalContext.start(KoinApplication.create().modules(CoreProvider(app, true, config, "1.0").moduleDSL + module {
                single<Context> { app }
                single<Authenticator>(override = true) { authenticator }
                // The host has no AndroidKeyStore; the user store's legacy half gets a fixed key.
                single<IKeyProvider>(override = true) { FixedKey() }
                // The routing scheme comes from the flavour's ApplicationController, which this host lacks.
                single(override = true) { SpencerUriBuilder("assistant") }
                // Nor Cognito's key store: logging out of push does nothing here.
                single<IPushService>(override = true) {
                    Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IPushService::class.java)) { _, _, _ -> null } as IPushService
                }
            }))
        val users = ApiUtils.userProvider
        users.saveUser(SpencerUser.EMPTY)

        // 401 with a challenge: one token refresh, then the same call again with the new token.
        answers += 401 to true
        assertEquals("Ann", users.login("u1").blockingFirst().firstname)
        assertEquals(1, authenticator.refreshes)
        assertEquals(listOf("Bearer t1", "Bearer t2"), tokensSeen.toList())
        assertTrue(users.isLoggedIn)

        // 410: the app version is outdated; the caller still gets the error.
        answers += 410 to false
        assertEquals(410, (users.requestUserInfo().test().await().errors().single() as ApiException).httpStatusCode)
        assertTrue(events.single() is VersionOutdatedEvent)

        // 401 without a challenge: a new token won't help, the session expires.
        answers += 401 to false
        users.requestUserInfo().test().await().assertNoValues().assertError(Throwable::class.java)
        assertTrue(events.last() is SessionExpiredEvent)
        assertFalse(users.isLoggedIn)
        assertEquals(1, authenticator.refreshes)

        // No access token left: the call is answered on the device with a 403, and the ended session is left alone.
        val asked = tokensSeen.size
        val heard = events.size
        assertEquals(403, (users.requestUserInfo().test().await().errors().single() as ApiException).httpStatusCode)
        assertEquals(asked, tokensSeen.size)
        assertEquals(heard, events.size)
    }
}
