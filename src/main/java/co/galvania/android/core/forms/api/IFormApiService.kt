/*
 * Retrofit declarations for sending a form by POST or PUT, either as an ApiFormData object that
 * the configured converter serializes or as a RequestBody the caller builds. Each call takes its
 * full target URL through @Url and returns the raw response body as an Observable.
 */
package co.galvania.android.core.forms.api

import io.reactivex.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.Name
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Url

@Suppress("UNUSED")
interface IFormApiService {

    @POST
    fun postFormData(@Url url: String, @Body postbody: ApiFormData, @Name apiCallName: String): Observable<ResponseBody>

    @POST
    fun postFormString(@Url url: String, @Body postDataString: RequestBody, @Name apiCallName: String): Observable<ResponseBody>

    @PUT
    fun putFormData(@Url url: String, @Body putData: ApiFormData, @Name apiCallName: String): Observable<ResponseBody>

    @PUT
    fun putFormString(@Url url: String, @Body putDataString: RequestBody, @Name apiCallName: String): Observable<ResponseBody>
}
