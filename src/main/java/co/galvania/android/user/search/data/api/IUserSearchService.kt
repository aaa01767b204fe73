/*
 * Retrofit interface for user search; each call returns an RxJava Observable of ApiResponse.
 */
package co.galvania.android.user.search.data.api

import co.galvania.android.core.api.data.ApiResponse

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Name
import retrofit2.http.Path
import retrofit2.http.Url

interface IUserSearchService {

  @GET("/api/users/search/{searchTerm}")
  fun searchUser(@Path("searchTerm") searchTerm: String, @Name name: String): Observable<ApiResponse>

  @GET
  fun searchUserForAbsoluteUrl(@Url url: String, @Name name: String): Observable<ApiResponse>
}
