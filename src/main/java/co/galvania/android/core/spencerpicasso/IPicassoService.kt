/*
 * Declares one Retrofit GET call whose whole target comes from the url argument and returns the
 * raw response as an Observable.
 */
package co.galvania.android.core.spencerpicasso

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Name
import retrofit2.http.Url

interface IPicassoService {

    @GET
    fun getImageByUrl(@Url url: String, @Name name: String): Observable<Response<ResponseBody>>

}
