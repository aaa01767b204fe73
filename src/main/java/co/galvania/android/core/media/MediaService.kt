/*
 * Declares a Retrofit request that downloads media as an RxJava Observable.
 */
package co.galvania.android.core.media

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Name
import retrofit2.http.Url

interface MediaService {

    @GET
    fun getMedia(@Url url: String, @Name name: String = ""): Observable<Response<ResponseBody>>

}
