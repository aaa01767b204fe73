/*
 * Wraps observables for calls to the API in a shared pipeline that runs a token freshness check,
 * optional paging through "next" links, HATEOAS inlining, error mapping and subscription on the io
 * scheduler. addApiLogic composes these steps in that order, so the error handler sees failures
 * from every earlier step. On a 401 that carries a www-authenticate header, handle401 waits for a
 * token refresh from requestNewTokens and then subscribes to the request again. The
 * isAllowedToRefreshNewToken flag and publishSubject are shared by all callers so that concurrent
 * 401s share one refresh. A 410 posts a version-outdated event, and failures go to crash logging
 * with the response encrypted.
 */
package co.galvania.android.core.api

import android.content.Context
import android.text.TextUtils
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.api.apiexception.ApiException
import co.galvania.android.core.api.data.Links
import co.galvania.android.core.api.hateoas.HateoasInliner
import co.galvania.android.core.authentication.Authenticator
import co.galvania.android.core.error.view.FabricCredentialProvider
import com.obravia.android.spencer.core.bus.GlobalBus
import com.obravia.android.spencer.core.bus.events.VersionOutdatedEvent
import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.user.UserProvider
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.ReplaySubject
import org.koin.core.KoinComponent
import org.koin.core.get
import retrofit2.Response
import java.net.UnknownHostException
import java.util.Locale

object ApiUtils : KoinComponent {

    /**
     * Matched against a lowercased header dump. It is also the default headers argument of the
     * public handle401, which therefore always takes the refresh path.
     */
    private const val HEADER_WWW_AUTH = "www-authenticate"

    /**
     * These lazy Koin lookups resolve on first access, so Koin must already be started before any
     * method here runs.
     */
    val userProvider: UserProvider by lazy {
        get<UserProvider>()
    }

    private val authenticator: Authenticator by lazy {
        get<Authenticator>()
    }

    private val hateosInliner: HateoasInliner by lazy {
        get<HateoasInliner>()
    }

    private val fabricCredentialProvider: FabricCredentialProvider by lazy {
        get<FabricCredentialProvider>()
    }

    private val appContext: Context by lazy {
        get<Context>()
    }

    /**
     * This flag is false while a refresh is in flight and is set back to true in doFinally,
     * whether the refresh succeeds or fails.
     */
    @Volatile
    private var isAllowedToRefreshNewToken = true

    /**
     * Stays null until the first refresh and is replaced each time a new refresh starts. Callers
     * that arrive during a refresh get the current instance.
     */
    private var publishSubject: ReplaySubject<Boolean>? = null

    internal val spencerConfig: SpencerConfig by lazy {
        get<SpencerConfig>()
    }

    @JvmOverloads
    fun <T> addApiLogic(observable: Observable<T>, apiCallName: String = ""): Observable<T> {
        // Passing null for both functions skips paging.
        return addApiLogic(observable, apiCallName, null, null)
    }

    fun <T> addApiLogic(
        observable: Observable<T>,
        apiCallName: String,
        linksFunction: Function<T, Links>?,
        pageFunction: Function<String, Observable<T>>?
    ): Observable<T> {
        // Everything is wrapped inside this method

        // Before executing the request, first check locally whether the token is still fresh.
        // If it isn't, refresh the token first and then continue the request.
        var originalRequest = observable
        // Runs first, so a stale token is refreshed before the request is ever subscribed.
        originalRequest = addTokenLifeTimeCheck(originalRequest, apiCallName)

        // Check if we would need paging, only if both are not null, then we will need to loop through
        if (pageFunction != null && linksFunction != null) {
            // Paging applies only when both functions are given, because both are needed to read a
            // page's next link and to fetch it.
            originalRequest = addPaging(originalRequest, linksFunction, pageFunction)
        }

        originalRequest = addHateosInliner(originalRequest, apiCallName)

        // Check for common errors
        originalRequest = addErrorHandling(originalRequest, apiCallName)

        // Before subscribing, make sure the request is run on a Io thread
        originalRequest = originalRequest.subscribeOn(Schedulers.io())

        return originalRequest
    }

    fun <T> addErrorHandling(originalRequest: Observable<T>, apiCallName: String): Observable<T> {

        @Suppress("UNCHECKED_CAST")
        return originalRequest
            .doOnNext{ it ?: return@doOnNext
                // When T is a Retrofit Response, a non-2xx code does not raise an error by itself.
                // Throwing here routes it into onErrorResumeNext below.
                if(it is Response<*>) {
                    if (!it.isSuccessful) {
                        throw HttpException(it as Response<Any>?)
                    }
                }
            }.onErrorResumeNext( Function { throwable: Throwable ->
                val e = ApiException.fromThrowable(throwable)

                // Runs before the URL filter, so failures of calls that are not to the API are
                // logged too.
                logException(e, apiCallName)

                // Logging for WTF errors
                if (throwable is UnknownHostException) {
                    try {
                        // Any failure of the crash logger itself is swallowed, so it cannot
                        // replace the original error.
                        ServiceProvider.get(CrashLoggingService::class.java).logException(throwable)
                    } catch (ex: Exception) {
                    }
                }

                // Based on the URL we know if we hit the API or not, only calls to the API are handled here
                val url = e.requestUrl
                // Only URLs starting with the configured API base URL get 401/410 handling. For
                // example, a failed call to another host is passed through as the ApiException.
                if (url == null || !url.startsWith(spencerConfig.api.baseUrl)) {
                    return@Function Observable.error(e)
                }

                if (e.isNetworkError && e.httpStatusCode == 401) {
                    val originalException = e.internalException as? HttpException
                    // If the cause is not an HttpException, headers is "". handle401 then expires
                    // the session instead of refreshing.
                    val headers = originalException?.response()?.raw()?.headers()?.toString() ?: ""
                    // Retries the upstream request after the refresh. Errors from that retry do
                    // not pass through this handler again, so each failure is retried once at
                    // most.
                    return@Function handle401(originalRequest, headers)
                } else if (e.isNetworkError && e.httpStatusCode == 410) {
                    return@Function handle410<T>(e)
                } else {
                    return@Function Observable.error(e)
                }
            })

    }

    private fun <T> addPaging(observable: Observable<T>, linksFunction: Function<T, Links>, pageFunction: Function<String, Observable<T>>): Observable<T> {
        // Emits each page, then the pages reached by following next links. For example, with pages
        // A to B to C it emits A, B and C.
        return observable.flatMap { result ->
            val links = linksFunction.apply(result)
            if (links == null || TextUtils.isEmpty(links.next)) {
                Observable.just(result)
            } else {
                Observable.just(result).concatWith(getResponseForAbsoluteUrlPage(links.next, linksFunction, pageFunction))
            }
        }
    }

    /**
     * Does not fetch further pages. It emits the mapped value paired with the next link, for
     * example Pair(value, null) on the last page, so the caller can request the next page itself.
     */
    fun <T, R> addLazyLoading(observable: Single<T>, linksFunction: Function<T, Links>, observableMapFunction: Function<T, Single<R>>): Single<kotlin.Pair<R, String?>> {

        return observable.flatMap { result ->
            val links = linksFunction.apply(result)
            if (links == null || TextUtils.isEmpty(links.next)) {
                observableMapFunction.apply(result).map { Pair(it, null) }
            } else {
                Single.just(links.next).zipWith(observableMapFunction.apply(result)) { linkValue, currentValue -> Pair(currentValue, linkValue) }
            }
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Log exception (API call failed) with encrypted HttpResponse and RequestUrl
     */
    internal fun logException(exception: ApiException, apiCallName: String) {
        var logMessage = "$apiCallName\n"
        if (exception.internalException.message != null) {
            logMessage += exception.internalException.message + "\n"
        }

        /** Prepare response to be logged */
        val requestUrl = exception.requestUrl
        // Uses the original response body when present and falls back to errorBody otherwise. The
        // request URL is appended in both cases.
        var responseToLog = StringBuilder().append(if (exception.originalResponseBody == null) exception.errorBody else exception.originalResponseBody)
                .append("RequestUrl: ")
                .append(requestUrl)
                .append("\n")
                .toString()

        logMessage += "HTTP RESPONSE" + "\n" + "==============" + "\n"

        try {
            // Only the response and URL are encrypted. If encryption throws, the error is logged
            // and the message goes out without the body.
            logMessage += fabricCredentialProvider.encryptData(responseToLog)
        } catch (e: Exception) {
            ServiceProvider.get(LoggingService::class.java).log(this, e)
        }

        logMessage += "\n" + "END HTTP RESPONSE" + "==============" + "\n"

        // Wraps the message in a new Exception and keeps the ApiException's cause.
        val customException = Exception(logMessage, exception.cause)

        ServiceProvider.get(CrashLoggingService::class.java).logException(customException)
    }

    @JvmOverloads
    fun handle401(headers: String? = HEADER_WWW_AUTH): Observable<Boolean> {
        return handle401(Observable.just(true), headers)
    }

    internal fun <T> handle401(request: Observable<T>, headers: String? = ""): Observable<T> {

        ServiceProvider.get(LoggingService::class.java).log(this, "[Token] HTTP 401: Trying to refresh token")
        ServiceProvider.get(LoggingService::class.java).log(this, "[Token] HTTP 401 headers:\n$headers")

        // Check if the header authenticate is present, if so, try to get a new token and
        // if not then just return an error, a refresh-token is not going to be the issue why
        // the user isn't authenticated
        val headersToLower = headers?.lowercase(Locale.getDefault())
        // The check is a case-insensitive substring match on the whole header dump, not a parse of
        // the header names.
        return if (headersToLower != null && headersToLower.contains(HEADER_WWW_AUTH)) {
            // The request is subscribed only after the refresh emits. A refresh that ended in
            // false still leads to one retry.
            requestNewTokens().flatMap { request }
        } else {
            // A new token won't help here, so mark the session as expired
            userProvider.sessionExpired()

            // The session has already been marked expired, so this error only ends the stream.
            Observable.error(Throwable("[Token] No need to refresh the token."))
        }
    }

    /**
     * Synchronized so that only one thread at a time can see the flag as true and start a refresh.
     * The others reuse the subject created by that thread.
     */
    @Synchronized
    private fun requestNewTokens(): Observable<Boolean> {

        ServiceProvider.get(LoggingService::class.java).log(this, "[Token] Requesting refresh tokens")

        // A refresh starts only when none is in flight and the user is logged in. Otherwise the
        // latest subject is returned, which may replay an earlier result, or
        // Observable.just(false) if no subject exists yet.
        if (isAllowedToRefreshNewToken && userProvider.isLoggedIn) {

            ServiceProvider.get(LoggingService::class.java).log("[Token] Is allowed to request new token")
            publishSubject = null
            isAllowedToRefreshNewToken = false

            // Replays the result, so a caller that subscribes after the refresh ended still retries.
            publishSubject = ReplaySubject.create<Boolean>()
            // A refresh failure expires the session and is turned into false, so subscribers
            // receive a value rather than an error.
            authenticator.refreshTokenRx(appContext)
                .subscribeOn(Schedulers.io())
                .doFinally { isAllowedToRefreshNewToken = true }
                .onErrorResumeNext {
                    userProvider.sessionExpired()
                    Single.just(false)
                }
                .cache()
                .subscribe({
                    // The ReplaySubject stores this value, so subscribers that arrive after
                    // completion still get the result.
                    publishSubject!!.onNext(it)
                    publishSubject!!.onComplete()
                }, {
                    publishSubject!!.onError(it)
                })
        } else {
            ServiceProvider.get(LoggingService::class.java).log("[Token] Token request cache hit.")
        }

        return publishSubject ?: Observable.just(false)
    }


    /**
     * When the response returns a 410, which means the version the customer is using is deprecated
     */
    internal fun <T> handle410(ex: ApiException): Observable<T> {

        /** Fire an event so the application can force the update */
        ServiceProvider.get(LoggingService::class.java).log("HTTP 410: Firing version outdated event")

        // The event is posted before the error is returned, so the caller still fails while the
        // app reacts to the event.
        GlobalBus.getInstance().post(VersionOutdatedEvent())

        return Observable.error(ex)

    }

    internal fun <T> getResponseForAbsoluteUrlPage(url: String, linksFunction: Function<T, Links>, pageFunction: Function<String, Observable<T>>): Observable<T> {

        try {
            // Follows next links recursively until a page has no links or an empty next value.
            // Each fetched page is merged after the page that led to it.
            return pageFunction.apply(url).flatMap { result1 ->
                val links = linksFunction.apply(result1)
                if (links == null || TextUtils.isEmpty(links.next)) {
                    Observable.just(result1)
                } else {
                    Observable.just(result1).mergeWith(getResponseForAbsoluteUrlPage(links.next, linksFunction, pageFunction))
                }
            }

        } catch (ex: Exception) {
            // Turns a synchronous throw from pageFunction or the recursion into an error signal
            // instead of an exception for the caller.
            return Observable.error(ex)
        }

    }

    private fun <T> addHateosInliner(originalRequest: Observable<T>, apiCallName: String): Observable<T> {
        // The transformer is created for Any and cast to T. This relies on the inliner passing
        // each item through as the same type.
        @Suppress("UNCHECKED_CAST")
        return originalRequest.compose(hateosInliner.createHateoasTransformer<Any>(apiCallName) as ObservableTransformer<T, T>)
    }

    private fun <RequestType> addTokenLifeTimeCheck(originalRequest: Observable<RequestType>, apiCallName: String): Observable<RequestType> {
        // A stale token is treated as a 401 with the authenticate header, which forces a refresh
        // before the request is subscribed.
        return if (!authenticator.hasFreshToken) {
            ServiceProvider.get(LoggingService::class.java).log(this, "[Token] Unable to perform $apiCallName call. Token life time is expired")
            handle401(originalRequest, HEADER_WWW_AUTH)
        } else {
            ServiceProvider.get(LoggingService::class.java).log(this, "[Token] Token is valid. Performing $apiCallName call")
            originalRequest
        }
    }

}
