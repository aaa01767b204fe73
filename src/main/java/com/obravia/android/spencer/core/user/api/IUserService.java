/*
 * Declares the user-related REST calls as a Retrofit interface, where each method maps to one HTTP
 * request and returns an RxJava Observable that emits the parsed body. Every call takes a String
 * annotated with @Tag, which Retrofit attaches to the underlying OkHttp request as a tag keyed by
 * String. Paths that begin with "/" resolve against the host of the base URL, not against any base
 * path.
 */
package com.obravia.android.spencer.core.user.api;

import co.galvania.android.core.api.data.ApiResponse;
import co.galvania.android.core.profile.ProfileForm;
import co.galvania.android.core.sites.api.SiteApiPostBody;
import co.galvania.android.core.sites.api.SiteDetailApiResponse;

import com.obravia.android.spencer.core.user.data.SpencerUser;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Tag;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface IUserService {

    @GET("/api/users/{uuid}")
    Observable<SpencerUser> getUserInfo(@Path("uuid") String userId, @Tag String name);

    /**
     * The whole request address comes from the url argument, so an absolute URL or a relative path
     * can be used instead of a fixed path.
     */
    @GET
    Observable<SpencerUser> getUserInfoForUrl(@Url String url, @Tag String name);

    /**
     * Returning Response<Void> lets the caller read the status code and headers even though no
     * body is parsed.
     */
    @DELETE("/api/users/{uuid}/profile-picture")
    Observable<Response<Void>> deleteProfilePic(@Path("uuid") String userId, @Tag String name);

    @POST("/api/users/{uuid}/profile-picture")
    Observable<SpencerUser> updateProfilePic(@Path("uuid") String userId, @Body RequestBody requestBody, @Tag String name);

    @PUT("/api/users/{uuid}")
    Observable<SpencerUser> putUserInfo(@Path("uuid") String userId, @Tag String name, @Body RequestBody putPost);

    @GET("/api/users/{uuid}/team")
    Observable<ApiResponse> getTeamOfUser(@Path("uuid") String userId, @Tag String name);

    @GET("/api/users/{uuid}/colleagues")
    Observable<ApiResponse> getColleaguesOfUser(@Path("uuid") String userId, @Tag String name);

    /**
     * Unlike the other calls, this path has no "users" segment; a null filter makes Retrofit leave
     * the query parameter out.
     */
    @POST("/api/{uuid}/sites")
    Observable<SiteDetailApiResponse> createSiteForUser(@Path("uuid") String userId, @Body SiteApiPostBody siteApiPostBody, @Query("filter") String filter, @Tag String name);

    @PUT("/api/{uuid}/sites")
    Observable<SiteDetailApiResponse> updateSiteForUser(@Path("uuid") String userId, @Body SiteApiPostBody siteApiPostBody, @Query("filter") String filter, @Tag String name);

    @GET("/api/users/{uuid}/profile-form")
    Observable<ProfileForm> getProfileForm(@Path("uuid") String userId, @Tag String name);

}
