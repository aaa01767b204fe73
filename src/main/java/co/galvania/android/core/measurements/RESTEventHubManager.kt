/*
 * Collects measurement events in memory and posts them in batches to an event hub whose address
 * and access token come from a token endpoint. sendEvent serializes each event into the shared
 * batch and starts a repeating timer while the app is in the foreground. Each timer tick, and each
 * move to the background, runs sendBatchAsync, which gets a token (memory, then keychain, then
 * network), builds the hub client lazily, then swaps the batch out under a lock and posts it.
 * Failed posts put the events back, and clear() drops the timer, token, client and stored key so
 * the next send starts over.
 */
package co.galvania.android.core.measurements

import android.annotation.SuppressLint
import android.content.Context

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.api.ApiUtils
import co.galvania.android.core.coreabstractions.StateAwareInstance
import co.galvania.android.core.featureflags.SPFeatureFlagProvider
import co.galvania.android.core.featureflags.config.FeatureFlag
import co.galvania.android.core.measurements.api.EventHubNetworkInterface
import co.galvania.android.core.measurements.api.MeasurementsNetworkInterface
import co.galvania.android.core.measurements.model.EventHubData
import co.galvania.android.core.measurements.model.MeasurementsEvent
import co.galvania.android.core.measurements.model.MeasurementsTokenModel
import co.galvania.android.core.module.lifecycle.LifeCycleManager

import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.user.UserProvider
import com.obravia.android.spencer.core.utils.GsonParser
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

import io.reactivex.Observable
import io.reactivex.functions.Function

import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

import okhttp3.OkHttpClient

import org.joda.time.DateTime
import org.koin.core.KoinComponent
import org.koin.core.inject

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal class RESTEventHubManager(
    private val measurementsKeyChain: MeasurementsKeyChain,
    private val httpClient: OkHttpClient,
    private val networkInterface: MeasurementsNetworkInterface
) : StateAwareInstance(), EventHubManager, KoinComponent {
    /**
     * Built on first need by eventHubApi from the token's namespace and hub name, and reset to
     * null by clear().
     */
    private var eventHubClient: EventHubNetworkInterface? = null
    private var tokenModel: MeasurementsTokenModel? = null
    /**
     * While true, getMeasurementsTokenAsync returns null without calling the network;
     * sendBatchAsync and clear() reset it.
     */
    private var didFailTokenCall: Boolean = false

    private val userProvider: UserProvider by inject()
    private val spencerConfig: SpencerConfig by inject()

    /**
     * Shared by sendEvent and the send coroutines; adding, swapping out and restoring events each
     * happen inside synchronized(eventsBatch).
     */
    private val eventsBatch = ArrayList<EventHubData>()
    /**
     * Null means no timer is running, which is what sendEvent checks before starting one.
     */
    private var timer: Timer? = null

    /**
     * Starts true; while false, sendEvent queues events but does not start the timer.
     */
    private var isForeground: Boolean = true

    init {
        // register measurements manager as context aware class
        LifeCycleManager.ContextAware.registerListener(this)
    }

    private fun startTimer() {
        try {
            if (!SPFeatureFlagProvider.isFeatureEnabled(FeatureFlag.MEASUREMENTS)) {
                return
            }

            // Cancelling the old timer first keeps two timers from sending at the same time.
            timer?.cancel()
            timer = Timer().also { timer ->
                timer.scheduleAtFixedRate(object : TimerTask() {
                    override fun run() {
                        // The timer thread does not wait for this coroutine, so a send slower than
                        // INTERVAL_MS can overlap the next tick.
                        GlobalScope.async {
                            sendBatchAsync().await()
                        }
                    }
                }, 0, INTERVAL_MS)
            }
        } catch (throwable: Throwable) {
            ServiceProvider.get(LoggingService::class.java).log(this, throwable)
            // Left null so the next foreground sendEvent tries to start the timer again.
            timer = null
        }
    }

    override fun onLogout() {
        super.onLogout()
        clear()
    }

    /**
     * Stops periodic sends and flushes the pending batch once; onForeground does not restart the
     * timer, the next sendEvent does because timer is null.
     */
    override fun onBackground() {
        super.onBackground()
        isForeground = false
        timer?.cancel()
        timer = null
        GlobalScope.async { sendBatchAsync().await() }
    }

    override fun onForeground() {
        super.onForeground()
        isForeground = true
    }

    private fun clear() {
        timer?.cancel()
        timer = null
        measurementsKeyChain.clear()
        // Dropping the token and client here forces both to be fetched again on the next send.
        tokenModel = null
        eventHubClient = null
        didFailTokenCall = false
    }
    @SuppressLint("CheckResult")
    private suspend fun eventHubApi(): EventHubNetworkInterface? {
        if (!SPFeatureFlagProvider.isFeatureEnabled(FeatureFlag.MEASUREMENTS)) {
            return null
        }

        // When no token can be obtained the client stays null and null is returned.
        eventHubClient?.let { return it }
        getMeasurementsTokenAsync().await()?.let { tokenModel ->
            eventHubClient = Retrofit.Builder()
                .client(httpClient)
                // eventhub API - custom retrofit without the API logic
                .baseUrl("https://${tokenModel.namespace}/${tokenModel.eventHubName}/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(EventHubNetworkInterface::class.java)
        }
        return eventHubClient
    }

    /**
     * expiresAt is read as seconds and compared with milliseconds. For expiresIn = 3600, lifeTime
     * is 2,880,000 ms, so the token counts as valid only while more than 2,880 s remain, i.e. for
     * its first 720 s.
     */
    private fun isTokenValid(): Boolean {
        tokenModel?.let { tokenModel ->
            // Valid while the remaining time exceeds 80% of the token lifetime
            val expireIn = tokenModel.expiresAt * 1000 - System.currentTimeMillis()
            val lifeTime = tokenModel.expiresIn * 1000 * 0.8
            // return true if expireIn is bigger than the lifeTime otherwise return false
            return expireIn > lifeTime
        }
        // No token in memory counts as invalid.
        return false
    }

    @SuppressLint("CheckResult")
    private fun getMeasurementsTokenAsync(): Deferred<MeasurementsTokenModel?> = GlobalScope.async {
        if (!SPFeatureFlagProvider.isFeatureEnabled(FeatureFlag.MEASUREMENTS) || didFailTokenCall) {
            return@async null
        }
        // Memory first, then the keychain copy, so a restart can reuse a stored token.
        if (tokenModel == null) {
            tokenModel = measurementsKeyChain.getToken()
        }

        return@async if(tokenModel != null && isTokenValid()) {
            tokenModel
        } else {
            // blockingSubscribe holds this coroutine until the request ends. On success the token
            // goes to memory and the keychain; on error it is swallowed and whatever tokenModel
            // then holds is returned.
            ApiUtils.addApiLogic(networkInterface.getMeasurementsToken())
                .map {
                    tokenModel = it
                    measurementsKeyChain.writeToken(it)
                }
                .onErrorResumeNext(Function {
                    // Once set, no further token calls are made until the next send, or until
                    // clear() runs on logout or after a failed send.
                    didFailTokenCall = true
                    Observable.empty()
                })
                .blockingSubscribe({ }, { }, { })
            tokenModel
        }
    }
    @SuppressLint("CheckResult")
    private fun sendBatchAsync(): Deferred<Response<Void>?> = GlobalScope.async {
        try {
            when {
                !SPFeatureFlagProvider.isFeatureEnabled(FeatureFlag.MEASUREMENTS) -> return@async null
                eventsBatch.size < 1 -> return@async null
                else -> {
                    // Each send may try the token call once more.
                    didFailTokenCall = false
                    // eventHubApi calls getMeasurementsTokenAsync again, but by then the token is
                    // already in memory.
                    val model = getMeasurementsTokenAsync().await()
                    val api = async { eventHubApi() }.await()
                    var result: Response<Void>? = null
                    if (api != null && model != null) {
                        // Taking a copy and clearing under the lock lets sendEvent keep adding to
                        // a fresh batch while this one is posted.
                        val currentBatch = synchronized(eventsBatch) {
                            eventsBatch.toList().also { eventsBatch.clear() }
                        }
                        ServiceProvider.get(LoggingService::class.java).log(
                            this,
                            "Sending batch of ${currentBatch.size} events to ${model.namespace}/${model.eventHubName}"
                        )
                        // The token is sent with each post.
                        api.postEventHubMessages(currentBatch, model.token)
                            .map {
                                result = it
                                // Any response other than 201 drops the token and client so the
                                // next send fetches them again, and puts the events back. When the
                                // call itself errors, the events are put back and the result stays
                                // null.
                                if (it.code() != 201) {
                                    clear()
                                    synchronized(eventsBatch) { eventsBatch.addAll(currentBatch) }
                                }
                            }.onErrorResumeNext(Function {
                                ServiceProvider.get(LoggingService::class.java).log(this@RESTEventHubManager, it)
                                synchronized(eventsBatch) { eventsBatch.addAll(currentBatch) }
                                Observable.empty()
                            }).blockingSubscribe ({ }, { }, { })
                    }
                    // Null when the flag is off, the batch is empty, no token or client was
                    // available, or the call errored; otherwise the hub response.
                    return@async result
                }
            }
        } catch (e: Throwable) {
            // Any thrown error also resets token, client, keychain and timer.
            ServiceProvider.get(LoggingService::class.java).log(this, e)
            clear()
            null
        }
    }

    override fun sendEvent(context: Context, entity: String, eventName: String, data: Map<String, Any>?) {
        try {
            // The user is read before the flag check, so a failure here is logged and clears state
            // even with measurements disabled.
            val userId = userProvider.getUser().service_uuid
            when {
                !SPFeatureFlagProvider.isFeatureEnabled(FeatureFlag.MEASUREMENTS) -> return
                userId.isNullOrBlank() -> return
                // The company id is required, which is why the later !! is reached only after this
                // null check.
                spencerConfig.app.company.id == null -> return
                else -> {
                    val eventAsString = GsonParser.singleton.GsonDataToString(
                        MeasurementsEvent(
                            serviceUuid = userId,
                            publisherId = PUBLISHER_ID,
                            publisherVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName,
                            customer = spencerConfig.app.company.id!!,
                            entity = entity,
                            eventName = eventName,
                            data = data,
                            eventDateTime = DateTime.now()
                        )
                    )
                    // Events that fail to serialize are dropped without being queued.
                    if (eventAsString != null) {
                        synchronized(eventsBatch) { eventsBatch.add(EventHubData(eventAsString)) }
                    }

                    // Starts sending only in the foreground and only when no timer is running; in
                    // the background events wait for the next flush.
                    if (isForeground && timer == null) {
                       startTimer()
                    }
                }
            }
        } catch (e: Throwable) {
             ServiceProvider.get(LoggingService::class.java).log(this, e)
            clear()
        }
    }

    companion object {
        val PUBLISHER_ID = "android"
        /**
         * Period between timer-driven sends, in milliseconds.
         */
        val INTERVAL_MS = 5_000L
    }
}
