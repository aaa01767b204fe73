/*
 * Registers the device for push notifications with a backend and an Amazon SNS platform endpoint,
 * and lists notification categories with the user's subscription state. All methods share one
 * private SharedPreferences file that holds the saved endpoint ARN and the JSON of the last
 * submitted registration body. requestRegister reads a push token on its own thread, turns it into
 * an ARN through generateArn, then looks up, updates or creates the backend endpoint and caches
 * the body it got back. fetchCategories zips the topic list with the user's subscriptions, and a
 * 404 on subscriptions clears the saved ARN.
 */
package com.obravia.android.spencer.core.push

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64

import co.selrania.android.mobileservices.core.MSCore
import co.selrania.android.mobileservices.core.enums.MSHostMode
import co.selrania.android.mobileservices.core.extra.MSUnknownServiceHostException
import co.selrania.android.mobileservices.pushes.MSPushes
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.api.ApiUtils
import co.galvania.android.core.api.apiexception.ApiException
import co.galvania.android.core.push.SnsPushService

import com.amazonaws.services.sns.model.InvalidParameterException
import com.obravia.android.spencer.core.language.LocaleManager
import com.obravia.android.spencer.core.push.api.IPushApiService
import com.obravia.android.spencer.core.push.api.request.PushRegisterBody
import com.obravia.android.spencer.core.push.api.request.PushSubscribeBody
import com.obravia.android.spencer.core.push.firebase.SPTokenManager
import com.obravia.android.spencer.core.push.model.PushCategory
import com.obravia.android.spencer.core.push.model.PushSubscription
import com.obravia.android.spencer.core.user.UserProvider
import com.obravia.android.spencer.core.utils.GsonParser

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction

import java.util.regex.Matcher
import java.util.regex.Pattern

import retrofit2.Response

class PushService(private val context: Context,
                  private val userProvider: UserProvider,
                  private val pushApiService: IPushApiService,
                  private val applicationId: String,
                  private val snsPushService: SnsPushService,
                  private val localeManager: LocaleManager) : IPushService {

    /**
     * Parsed from the JSON written by saveLastSubmittedPushConfig; requestRegister compares it
     * with a freshly built body to decide whether any network call is needed.
     */
    override fun lastSubmittedPushConfig(): PushRegisterBody? {
        return GsonParser.singleton.parseFromJsonString(pushSharedPrefs().getString(KEY_LAST_PUSH_CONFIG, ""), PushRegisterBody::class.java)
    }

    override fun savedEndpointARN(): String? {
        return pushSharedPrefs().getString(KEY_ENDPOINT_ARN, null)
    }

    /**
     * Base64 of the ARN's UTF-8 bytes with no line breaks (NO_WRAP); null when no ARN is saved.
     */
    override fun savedBase64EncodedArn(): String? {
        return savedEndpointARN()?.let { Base64.encodeToString(it.toByteArray(Charsets.UTF_8), Base64.NO_WRAP) }
    }


    override fun pushSharedPrefs(): SharedPreferences {
        return context.getSharedPreferences(KEY_NAME_PREFS, Context.MODE_PRIVATE)
    }


    /**
     * Both inputs are collected as lists before combining, so an error in either request fails the
     * whole Single.
     */
    override fun fetchCategories(): Single<List<PushCategory>> {
        return Single.zip(
            fetchCategoriesWithoutState().toList(),
            fetchPushSubscriptions().toList(),
            BiFunction { pushCategories, pushSubscriptions ->
                val categories = mutableListOf<PushCategory>()

                // The result follows the order of the subscriptions. A subscription whose name
                // matches no topic is dropped, and a topic with no subscription is left out
                // entirely. The matched category object is changed in place.
                for (subscription in pushSubscriptions) {
                    val category = pushCategories.firstOrNull { it.name == subscription.name }
                    category?.isEnabled = subscription.isSubscribed

                    if (category != null) {
                        categories.add(category)
                    }
                }
                categories
            }
        )
    }

    /**
     * addApiLogic gets the first request, a way to read links from a response and a way to fetch a
     * link by absolute URL, so topics may come from several responses; each response's data is
     * flattened into single topics, and null data yields none.
     */
    override fun fetchCategoriesWithoutState(): Observable<PushCategory> {
        return ApiUtils.addApiLogic(
                pushApiService.fetchTopics(applicationId),
                "get_topics",
                { it.links },
                { link ->
                    ApiUtils.addApiLogic(pushApiService.fetchTopicsAbsoluteUrl(link), "get_topics")
                })
            .flatMap { Observable.fromIterable(it?.data?.toMutableList() ?: mutableListOf()) }
            .map {
                // isEnabled is not set here; fetchCategories fills it from the subscriptions.
                PushCategory(
                    name = it.name,
                    module = it.module,
                    displayName = it.displayName,
                    category = it.category,
                    description = it.description,
                    canBeToggled = it.canBeToggled
                )
            }
    }

    override fun fetchPushSubscriptions(): Observable<PushSubscription> {
        return ApiUtils.addApiLogic(
                pushApiService.fetchSubscriptions(userProvider.getUser().spencer_uuid, applicationId),
                "get_subscriptions",
                { it.links },
                { link ->
                    ApiUtils.addApiLogic(pushApiService.fetchSubscriptionsAbsoluteUrl(link), "get_subscriptions")
                })
            .flatMap {
                Observable.fromIterable(mutableListOf<PushSubscription>().apply {
                    addAll(it?.data?.toMutableList() ?: mutableListOf())
                })
            }
            .onErrorResumeNext { error: Throwable ->
                if (ApiException.fromThrowable(error).httpStatusCode == 404) {
                    saveEndpointARN(null)
                    Observable.empty<PushSubscription>()
                } else Observable.error(error)
            }
    }

    /**
     * Fire-and-forget: the result is only logged and the subscription is not kept.
     */
    override fun onTokenRefresh() {
        updateToken().subscribe({
            ServiceProvider.get(LoggingService::class.java).log(this, "Firebase token refreshed, updating sns")
        }, {
            ServiceProvider.get(LoggingService::class.java).log(this, it)
        })
    }

    override fun generateArn(token: String, attempt: Int): Observable<String> {
        // With GENERATE_ARN_MAX_ATTEMPTS at 2 and attempts counted from 0, a token gets passes 0
        // and 1; a call with attempt 2 emits nothing, so the caller's chain completes without an
        // ARN.
        if (attempt >= GENERATE_ARN_MAX_ATTEMPTS)
            return Observable.empty()

        return when (MSCore.getServicesHostMode()) {
            MSHostMode.GOOGLE_SERVICES -> generateArnGoogle(token, attempt)
            // The Huawei path takes no attempt count and cannot recurse.
            MSHostMode.HUAWEI_HMS -> generateArnHuawei(token)
            MSHostMode.UNKNOWN -> Observable.error(MSUnknownServiceHostException("Spencer Push Service"))
        }
    }

    override fun requestRegister(): Observable<PushRegisterBody> {

        // Checked before anything else, so a logged-out user never triggers token or endpoint
        // calls.
        if (!userProvider.isLoggedIn) {
            return Observable.error(Exception("User isn't logged in, can't register for pushes"))
        }

        // The shortcut applies only when an ARN is already saved: if the new body (ARN, uuid,
        // locale) equals the cached one by ==, the cached body is emitted and no request is made.
        savedEndpointARN()?.let { savedArn ->

            val pushConfig = PushRegisterBody(
                arn = savedArn,
                uuid = userProvider.getUuid(),
                locale = localeManager.fetchPreferredLocale().toLanguageTag()
            )

            val lastPushConfig = lastSubmittedPushConfig()

            if (lastPushConfig != null && pushConfig == lastPushConfig) {

                ServiceProvider.get(LoggingService::class.java).log(this, "Don't update push config, nothing changed.")
                return Observable.just(lastPushConfig)
            }

        }

        // This is the body sent on update or create; its arn is filled in by the map step below
        // once an ARN is known.
        val postBody = PushRegisterBody(
            arn = "",
            uuid = userProvider.getUuid(),
            locale = localeManager.fetchPreferredLocale().toLanguageTag()
        )
        return Observable.create<String> {
            // Reading the push token may block, so it is done on its own thread
            Thread {
                // A device without push services (or a failed token read) ends the registration
                // with that error, as a missing token does.
                try {
                val pushInstanceId = MSPushes.getInstanceId(context)
                // After disposal nothing is emitted, though the token has already been read.
                if (!it.isDisposed) {

                    val pushToken = pushInstanceId.pushToken
                    if (pushToken != null) {
                        it.onNext(pushToken)
                        it.onComplete()
                    } else {
                        it.onError(Exception("No FCM Token, can't register for pushes"))
                    }
                }
                } catch (e: Exception) {
                    // tryOnError does not send the error to the global RxJava handler when the
                    // emitter is already disposed.
                    it.tryOnError(e)
                }
            }.start()
        }
            .flatMap { generateArn(it) }
            .map { arn ->
                postBody.arn = arn
                // This copy only carries the new ARN to the lookup step; the request bodies use
                // postBody.
                PushRegisterBody(
                    arn = arn,
                    uuid = userProvider.getUuid(),
                    locale = localeManager.fetchPreferredLocale().toLanguageTag()
                )
            }
            .flatMap {
                // Both generateArn paths save the ARN before emitting it, so the saved value read
                // in the next step normally matches the one looked up here.
                val base64EncodedArn = Base64.encodeToString(it.arn.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
                ApiUtils.addApiLogic(pushApiService.getEndpoint(applicationId, base64EncodedArn
                ), "get_application_endpoint")
            }
            .flatMap {
                // Without a saved ARN the chain completes empty, so no update is sent and nothing
                // is cached at the end.
                savedBase64EncodedArn()?.let { base64EncodedArn ->
                    ApiUtils.addApiLogic(pushApiService.updateEndpoint(applicationId, base64EncodedArn, postBody), "put_application_endpoint")
                } ?: Observable.empty()
            }
            .onErrorResumeNext { error: Throwable ->
                when {
                    (error is ApiException && (error.httpStatusCode == 404 || error.httpStatusCode == 500)) -> {
                        // A 404 or 500 from the lookup or the update falls back to creating the
                        // endpoint with postBody.
                        ApiUtils.addApiLogic(pushApiService.createEndpoint(applicationId, postBody), "post_application_endpoint")
                    }
                    else -> {
                        // Other errors are logged and swallowed; because nothing is cached, the
                        // next call tries the full registration again.
                        ServiceProvider.get(LoggingService::class.java).log(this, error)
                        Observable.empty()
                    }
                }
            }
            .map {
                // The body returned by the update or create call becomes the cached config used by
                // the shortcut above.
                saveLastSubmittedPushConfig(it)
                it
            }
    }

    override fun updateToken(): Completable {
        ServiceProvider.get(LoggingService::class.java).log(this, "FCM Token will be refreshed, send to the server and old amazon arn will be removed")

        return when {
            // Needs a previously saved ARN; with none, the Completable fails at once and no token
            // is fetched.
            savedEndpointARN().isNullOrBlank() -> Completable.error(IllegalStateException("Saved ARN endpoint not available"))
            else -> {
                SPTokenManager.getToken(context)
                    .flatMapObservable {
                        // Sends the current token and the user's uuid to the existing SNS
                        // endpoint; the emitted values are dropped by ignoreElements.
                        snsPushService.updateEndpointAttributes(savedEndpointARN()!!, userProvider.getUuid(), it.token)
                    }
                    .ignoreElements()

            }
        }
    }

    override fun updateNotification(pushCategory: PushCategory, enableState: Boolean): Observable<Response<Void>> {
        // The request is built only when an ARN is saved, although it sends the uuid and the
        // category name, not the ARN.
        return savedBase64EncodedArn()?.let {
            ApiUtils.addApiLogic(pushApiService.putSubscribe(userProvider.getUuid(), applicationId, pushCategory.name, PushSubscribeBody(enableState)),
                "put_subscriptions") ?: Observable.empty()
        } ?: Observable.empty()
    }

    override fun saveEndpointARN(arn: String?) {
        // Passing null removes the key from the preferences.
        pushSharedPrefs().edit().putString(KEY_ENDPOINT_ARN, arn).apply()
    }

    override fun saveLastSubmittedPushConfig(body: PushRegisterBody) {
        context.getSharedPreferences(KEY_NAME_PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_LAST_PUSH_CONFIG, GsonParser.singleton.GsonDataToString(body))
            .apply()
    }

    /**
     * Clears both the ARN and the cached config, so the next requestRegister goes through the full
     * path.
     */
    override fun cleanup() {
        context.getSharedPreferences(KEY_NAME_PREFS, Context.MODE_PRIVATE)
            .edit()
            .clear()
            .apply()
    }

    private fun generateArnHuawei(token: String): Observable<String> {
        // On Huawei the token itself is saved and used as the endpoint ARN.
        saveEndpointARN(token)
        return Observable.just(token)
    }

    private fun generateArnGoogle(gcmToken: String, attempt: Int): Observable<String> {
        // A saved ARN is reused; only without one is an SNS endpoint created for this uuid and
        // token.
        return (savedEndpointARN()?.let { return@let Observable.just(it) }
            ?: snsPushService.createPlatformEndpoint(userProvider.getUuid(), gcmToken)
                .map { it.endpointArn }
                .onErrorResumeNext { error: Throwable ->
                    if (error is InvalidParameterException) {
                        // When SNS rejects the creation because an endpoint with this token
                        // already exists, its ARN is taken from the error message and saved, so
                        // the retry below finds it. Any other error clears all push preferences
                        // first.
                        val matcher: Matcher = Pattern.compile(".*Endpoint (arn:aws:sns[^ ]+) already exists with the same Token.*").matcher(error.message)
                        if (matcher.matches()) {
                            matcher.group(1)?.let {
                                saveEndpointARN(it)
                            }
                        }
                    } else {
                        cleanup()
                    }
                    // Retries with attempt + 1; a second failure reaches attempt 2, which emits
                    // nothing.
                    generateArn(gcmToken, attempt + 1)
                })
            .flatMap { endpointArn: String ->
                snsPushService.getEndpointAttributes(endpointArn).map { endpointArn }
            }
            .flatMap { endpointArn: String ->
                snsPushService.updateEndpointAttributes(endpointArn, userProvider.getUuid(), gcmToken).map { endpointArn }
            }
            .onErrorResumeNext { error: Throwable ->
                ServiceProvider.get(LoggingService::class.java).log(this, error)
                // If reading or updating an endpoint fails, for example because the ARN is stale,
                // the error is logged and a new endpoint is created once, without retry; doOnNext
                // then saves whichever ARN results.
                snsPushService.createPlatformEndpoint(userProvider.getUuid(), gcmToken).map { it.endpointArn }
            }.doOnNext { endpointArn ->
                saveEndpointARN(endpointArn)
            }
    }

    companion object {
        private const val KEY_ENDPOINT_ARN = "ENDPOINT_ARN"
        private const val KEY_LAST_PUSH_CONFIG = "LAST_PUSH_CONFIG"
        private const val KEY_NAME_PREFS = "core_prefs_push_config"
        private const val GENERATE_ARN_MAX_ATTEMPTS = 2
    }
}
