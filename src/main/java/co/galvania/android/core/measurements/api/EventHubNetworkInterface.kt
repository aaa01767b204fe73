/*
 * Retrofit endpoint that posts a batch of event bodies to the relative messages path and returns
 * the raw response with no body. The caller must supply the Authorization value; the content type
 * defaults to the Service Bus JSON batch media type.
 */
package co.galvania.android.core.measurements.api

import co.galvania.android.core.measurements.model.EventHubData

import io.reactivex.Observable

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Name
import retrofit2.http.POST

interface EventHubNetworkInterface {

    companion object {
        const val API_NAME_POST_EVENT_HUB_MESSAGES = "post_event_hub_messages"
    }

    @POST("messages")
    fun postEventHubMessages(
            @Body postBody: List<EventHubData>,
            @Header("Authorization") authorization: String,
            @Header("Content-Type") contentType: String = "application/vnd.microsoft.servicebus.json",
            @Name name: String = API_NAME_POST_EVENT_HUB_MESSAGES
    ): Observable<Response<Void>>
}
