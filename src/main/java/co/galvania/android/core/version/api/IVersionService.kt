/*
 * Declares Retrofit GET calls that return RxJava Observables: the latest-build info is parsed into
 * VersionResponse, and the build check's body stays unparsed as a ResponseBody.
 */
package co.galvania.android.core.version.api

import co.galvania.android.core.version.api.responsemodels.VersionResponse

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.http.GET
import retrofit2.http.Name

interface IVersionService {

  @GET("/api/builds/latest")
  fun requestLatestVersion(@Name platform: String): Observable<VersionResponse>

  @GET("/api/builds/check")
  fun checkBuildVersion(@Name version: String): Observable<ResponseBody>
}
