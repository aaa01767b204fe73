/*
 * Declares a Retrofit call, returning an RxJava Observable, that fetches one trigger invocation
 * from a URL given at call time.
 */
package co.galvania.android.extensionframework.api

import co.galvania.android.extensionframework.api.models.TriggerInvocationModel

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Name
import retrofit2.http.Url

/**
 * Interface for the ExtensionFramework API
 */
interface ExtensionFrameworkNetworkInterface {

    @GET
    fun getTriggerInvocationByUrl(@Url url: String, @Name name: String = API_NAME_GET_TRIGGER_INVOCATION): Observable<TriggerInvocationModel>

    companion object {
        const val API_NAME_GET_TRIGGER_INVOCATION = "get_trigger_invocation"
    }
}
