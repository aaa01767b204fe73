/*
 * Declares Retrofit GET calls that emit a SearchApiResponse through an RxJava Observable, sending
 * a query to the fixed api/search path, to a full URL, or to a custom URL with query parameters.
 */
package co.galvania.android.core.search.api

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Name
import retrofit2.http.Query
import retrofit2.http.Url

interface SearchApiService {

    @GET("api/search")
    fun search(@Query("query") query: String, @Query("spencer-model") modelType: String?, @Name name: String): Observable<SearchApiResponse>

    @GET
    fun searchForAbsoluteUrl(@Url url: String, @Name name: String) : Observable<SearchApiResponse>

    @GET
    fun searchForBespokeUrl(@Url url: String, @Query("query") query: String, @Query("spencer-model") modelType: String?, @Name name: String) : Observable<SearchApiResponse>
}
