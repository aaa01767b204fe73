/*
 * Wraps GetStream feed access in RxJava observables. Each public call first gets a TokenModel
 * through getToken, builds a CloudClient from its access token, its feed id and the configured API
 * key, then runs a blocking GetStream call inside map. The token is kept in memory and reused
 * until isTokenValid rejects it or a caller asks for a new one. Every failure is logged and
 * becomes an empty observable, so subscribers see completion with no item rather than an error;
 * only getActivities retries.
 */
package co.galvania.android.core.getstream.api

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.api.ApiUtils
import co.galvania.android.core.getstream.GetStreamKeyChain
import co.galvania.android.core.getstream.models.TokenModel
import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.user.UserProvider
import io.getstream.cloud.CloudClient
import io.getstream.core.Region
import io.getstream.core.models.Activity
import io.getstream.core.models.EnrichedActivity
import io.getstream.core.models.Reaction
import io.getstream.core.options.EnrichmentFlags
import io.getstream.core.options.Filter
import io.getstream.core.options.Limit
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import org.koin.core.KoinComponent
import org.koin.core.inject

class GetStreamApiService(
    private val getStreamApi: GetStreamApi,
    private val getStreamKeyChain: GetStreamKeyChain,
    private val spencerConfig: SpencerConfig
) : KoinComponent {

    /**
     * Resolved lazily through Koin; only getUserId reads it.
     */
    private val userProvider: UserProvider by inject()
    private var streamsClient: CloudClient? = null
    /**
     * Last token fetched; it is written in doOnNext after observeOn(io) and read by getToken on
     * later calls.
     */
    private var token: TokenModel? = null

    /**
     * A token missing either expiry field counts as valid. Otherwise expiresAt times 1000 minus
     * the current time in milliseconds must exceed 80% of expiresIn: for expiresIn 3600 the
     * threshold is 2880, so 5000 passes and 2000 fails.
     */
    private fun isTokenValid(tokenModel: TokenModel): Boolean {
        return tokenModel.expiresAt == null ||
            tokenModel.expiresIn == null ||
            (tokenModel.expiresAt!! * 1000 - System.currentTimeMillis()
                > tokenModel.expiresIn!!.toInt() * 0.8
            )
    }

    /**
     * With fetchNew false and a cached token that passes isTokenValid, this emits that token with
     * no request. Otherwise it calls the token endpoint through ApiUtils.addApiLogic and caches
     * the result. A failed fetch is logged and completes empty, so the callers' map steps never
     * run.
     */
    private fun getToken(fetchNew: Boolean = false): Observable<TokenModel> {
        val localToken = token
        return if (!fetchNew && localToken != null && isTokenValid(localToken)) {
            /** Token is not expiring soon so use the saved one stored in memory */
            Observable.just(localToken)
        } else {
            /** Get new token */
            ApiUtils.addApiLogic(getStreamApi.getToken(), GetStreamApi.API_NAME_GET_TOKEN)
                .observeOn(Schedulers.io())
                .doOnNext {
                    token = it
                    Observable.just(it)
                }
                .onErrorResumeNext { throwable: Throwable ->
                    ServiceProvider.get(LoggingService::class.java).log(this, throwable)
                    Observable.empty()
                }
        }
    }

    /*
        Query the activities from GetStream API
    */
    @JvmOverloads
    fun getActivities(refreshToken: Boolean = false, attempt: Int = 0): Observable<List<Activity>> {
        return getToken(fetchNew = refreshToken)
            .map { Pair(it, createClient(it.accessToken, it.feedId, spencerConfig.app.cardsByTheBackend?.getStreamApiKey)) }
            .map { it.second.flatFeed(it.first.groupSlug, it.first.feedId) }
            .map { it.activities.get() }
            .onErrorResumeNext { throwable: Throwable ->
                ServiceProvider.get(LoggingService::class.java).log(this, throwable)
                // Attempts count up from 0, and each retry forces a new token. Failures at
                // attempts 0 and 1 retry; a failure at attempt 2 stops, so there are at most three
                // tries. A token fetch failure completes empty inside getToken and never reaches
                // this handler.
                if (attempt != ACTIVITIES_GET_MAX_ATTEMPTS) {
                    getActivities(refreshToken = true, attempt = attempt + 1)
                } else {
                    ServiceProvider.get(LoggingService::class.java).log(this, throwable)
                    Observable.empty()
                }
            }
    }

    /*
       Query the enriched activity from GetStream API
   */
    fun getActivity(activityId: String): Observable<EnrichedActivity> {

        // Uses the cached token when it is still valid; unlike getActivities, there is no retry
        // with a new token.
        return getToken(fetchNew = false)
            .map {
                val accessToken = it.accessToken
                val feedId = it.feedId
                Pair(
                    it,
                    createClient(
                        accessToken,
                        feedId,
                        spencerConfig.app.cardsByTheBackend?.getStreamApiKey
                    )
                )
            }
            .map { it.second.flatFeed(it.first.groupSlug, it.first.feedId) }
            .map { feed ->
                val limit = Limit(1)
                // With Limit(1), this returns the newest activity whose id is at or before
                // activityId, so the id is checked for an exact match below.
                val filter = Filter().idLessThanEqual(activityId)

                val enrichmentFlags = EnrichmentFlags().withOwnReactions().withReactionCounts()

                // Get the enriched activities
                val activity = feed.getEnrichedActivities(
                    limit,
                    filter,
                    enrichmentFlags
                ).get().firstOrNull()
                        ?: throw Error("None found")

                // Throwing sends the chain to onErrorResumeNext below, so a missing or mismatched
                // activity is logged and completes empty.
                if (activity.id != activityId) {
                    throw Error("Not equal id")
                }

                activity
            }
            .onErrorResumeNext { throwable: Throwable ->
                ServiceProvider.get(LoggingService::class.java).log(this, throwable)
                Observable.empty<EnrichedActivity>()
            }
    }

    /*
   Add reaction to the activity from GetStream API
*/
    fun addReaction(activityId: String, kind: String): Observable<Reaction> {

        // The user id is only checked for presence; without one the call completes empty before
        // any token request.
        if (this.getUserId() == null) {
            return Observable.empty<Reaction>()
        }
        return getToken(fetchNew = false)
            .map {
                val accessToken = it.accessToken
                val feedId = it.feedId
                Pair(
                    it,
                    createClient(
                        accessToken,
                        feedId,
                        spencerConfig.app.cardsByTheBackend?.getStreamApiKey)
                )
            }
            .map {
                // get() blocks until GetStream returns the created reaction, which becomes the
                // emitted item.
                it.second.reactions().add(
                    Reaction.builder().kind(kind).activityID(activityId).build()
                ).get()
            }
            .onErrorResumeNext { throwable: Throwable ->
                ServiceProvider.get(LoggingService::class.java).log(this, throwable)
                Observable.empty<Reaction>()
            }
    }

    /*
  Delete reaction from the activity from GetStream API
*/
    fun deleteReaction(reaction: Reaction): Observable<Boolean> {

        if (this.getUserId() == null) {
            return Observable.empty<Boolean>()
        }
        return getToken(fetchNew = false)
            .map {
                val accessToken = it.accessToken
                val feedId = it.feedId
                Pair(
                    it,
                    createClient(
                        accessToken,
                        feedId,
                        spencerConfig.app.cardsByTheBackend?.getStreamApiKey)
                )
            }
            .map {
                // Emits true only after the blocking delete returns; a failure emits nothing.
                it.second.reactions().delete(reaction.id).get()
                true
            }
            .onErrorResumeNext { throwable: Throwable ->
                ServiceProvider.get(LoggingService::class.java).log(this, throwable)
                Observable.empty<Boolean>()
            }
    }

    /**
     * Takes the user's service_uuid and swaps hyphens for underscores, so "ab-cd-ef" becomes
     * "ab_cd_ef"; a null uuid gives null.
     */
    private fun getUserId(): String? {
        val uuid = userProvider.getUser().service_uuid
        return uuid?.replace("-", "_")
    }

    /**
     * Returns streamsClient when it is set, otherwise builds a client for REGION from the API key,
     * token and feed id.
     */
    private fun createClient(token: String?, feedId: String?, apiKey: String?): CloudClient {
        return streamsClient
            ?: CloudClient.builder(apiKey.toString(), token.toString(), feedId.toString()).region(REGION).build()
    }

    companion object {

        private val REGION = Region.DUBLIN
        /**
         * Highest attempt index getActivities reaches before it gives up.
         */
        private const val ACTIVITIES_GET_MAX_ATTEMPTS = 2
    }
}
