/*
 * Declares Retrofit GET calls for a user's colleagues and team, each emitting an ApiResponse
 * through an RxJava Observable and reachable either by user uuid or by a full URL.
 */
package co.galvania.android.user.relations.api

import co.galvania.android.core.api.data.ApiResponse

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Name
import retrofit2.http.Path
import retrofit2.http.Url

interface IUserRelationsService {

    @GET("/api/users/{uuid}/colleagues")
    fun getColleaguesOfUser(@Path("uuid") uuid: String, @Name name: String): Observable<ApiResponse>

    /**
     * A bare GET with a Url parameter makes Retrofit request the url argument itself instead of
     * the base URL plus a fixed path.
     */
    @GET
    fun getColleaguesOfUserForAbsoluteUrl(@Url url: String, @Name name: String): Observable<ApiResponse>

    @GET("/api/users/{uuid}/team")
    fun getTeamOfUser(@Path("uuid") uuid: String, @Name name: String): Observable<ApiResponse>

    @GET
    fun getTeamOfUserForAbsoluteUrl(@Url url: String, @Name name: String): Observable<ApiResponse>

}
