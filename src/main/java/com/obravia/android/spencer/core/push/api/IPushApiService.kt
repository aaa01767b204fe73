/*
 * Retrofit interface for a notification backend's topics, user subscriptions and application
 * endpoints, with every call returned as an RxJava Observable. Paths are built from companion
 * constants, and their placeholders are filled from the @Path arguments. Each method also takes a
 * defaulted name parameter, annotated with @Name, that holds the matching public constant, so
 * callers normally leave it out. Two variants take a full URL in place of a path and return the
 * same response types as fetchTopics and fetchSubscriptions. Endpoints are read, created and
 * updated as PushRegisterBody in both directions.
 */
package com.obravia.android.spencer.core.push.api

import com.obravia.android.spencer.core.push.api.request.PushRegisterBody
import com.obravia.android.spencer.core.push.api.request.PushSubscribeBody
import com.obravia.android.spencer.core.push.api.response.PushApiSubscriptionResponse
import com.obravia.android.spencer.core.push.api.response.PushApiTopicsResponse

import io.reactivex.Observable

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Name
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Url

interface IPushApiService {
    companion object {
        const val GET_SNS_SUBSCRIPTIONS = "get_subscriptions"
        const val GET_SNS_TOPICS = "get_topics"
        const val GET_SNS_ENDPOINT = "get_application_endpoint"
        const val POST_SNS_ENDPOINT = "post_application_endpoint"
        const val PUT_SNS_ENDPOINT = "put_application_endpoint"
        const val PUT_SNS_SUBSCRIPTION = "put_subscriptions"

        private const val PARAM_APPLICATION_NAME = "applicationName"
        private const val PARAM_USER_ID = "userId"
        private const val PARAM_TOPIC_NAME = "topicName"
        private const val PARAM_ENDPOINT_ARN = "endpointArn"

        /**
         * "{$PARAM_APPLICATION_NAME}" interpolates to "{applicationName}", which is a Retrofit
         * placeholder.
         */
        private const val GET_TOPICS = "/api/notifications/applications/{$PARAM_APPLICATION_NAME}/topics"
        private const val GET_SUBSCRIPTIONS = "/api/notifications/users/{$PARAM_USER_ID}/applications/{$PARAM_APPLICATION_NAME}/subscriptions"
        private const val GET_APPLICATION_ENDPOINT = "/api/notifications/applications/{$PARAM_APPLICATION_NAME}/endpoints/{$PARAM_ENDPOINT_ARN}"
        private const val POST_APPLICATION_ENDPOINT = "/api/notifications/applications/{$PARAM_APPLICATION_NAME}/endpoints"
        private const val PUT_APPLICATION_ENDPOINT = "/api/notifications/applications/{$PARAM_APPLICATION_NAME}/endpoints/{$PARAM_ENDPOINT_ARN}"
        private const val PUT_SUBSCRIPTIONS = "/api/notifications/users/{$PARAM_USER_ID}/applications/{$PARAM_APPLICATION_NAME}/subscriptions/{$PARAM_TOPIC_NAME}"
    }

    /**
     * For example, fetchTopics("app1") issues GET /api/notifications/applications/app1/topics.
     */
    @GET(GET_TOPICS)
    fun fetchTopics(@Path(PARAM_APPLICATION_NAME) applicationId: String, @Name name: String = GET_SNS_TOPICS): Observable<PushApiTopicsResponse>

    @GET(GET_SUBSCRIPTIONS)
    fun fetchSubscriptions(@Path(PARAM_USER_ID) userId: String, @Path(PARAM_APPLICATION_NAME) applicationName: String, @Name name: String = GET_SNS_SUBSCRIPTIONS): Observable<PushApiSubscriptionResponse>

    @GET(GET_APPLICATION_ENDPOINT)
    fun getEndpoint(@Path(PARAM_APPLICATION_NAME) applicationName: String, @Path(PARAM_ENDPOINT_ARN) endpointArn: String, @Name name: String = GET_SNS_ENDPOINT): Observable<PushRegisterBody>

    @POST(POST_APPLICATION_ENDPOINT)
    fun createEndpoint(@Path(PARAM_APPLICATION_NAME) applicationName: String, @Body body: PushRegisterBody, @Name name: String = POST_SNS_ENDPOINT): Observable<PushRegisterBody>

    /**
     * Returns Response<Void> because no body is parsed; the Rx adapter emits the Response even for
     * non-2xx codes, so callers have to check isSuccessful themselves.
     */
    @PUT(PUT_SUBSCRIPTIONS)
    fun putSubscribe(
        @Path(PARAM_USER_ID) userId: String,
        @Path(PARAM_APPLICATION_NAME) applicationName: String,
        @Path(PARAM_TOPIC_NAME) topicName: String,
        @Body body: PushSubscribeBody,
        @Name name: String = PUT_SNS_SUBSCRIPTION
    ): Observable<Response<Void>>

    @PUT(PUT_APPLICATION_ENDPOINT)
    fun updateEndpoint(@Path(PARAM_APPLICATION_NAME) applicationName: String, @Path(PARAM_ENDPOINT_ARN) endpointArn: String, @Body body: PushRegisterBody, @Name name: String = PUT_SNS_ENDPOINT): Observable<PushRegisterBody>

    @GET
    fun fetchTopicsAbsoluteUrl(@Url url: String, @Name name: String = GET_SNS_TOPICS): Observable<PushApiTopicsResponse>

    @GET
    fun fetchSubscriptionsAbsoluteUrl(@Url url: String, @Name name: String = GET_SNS_SUBSCRIPTIONS): Observable<PushApiSubscriptionResponse>
}
