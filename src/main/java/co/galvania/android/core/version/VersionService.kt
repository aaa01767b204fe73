package co.galvania.android.core.version

import co.galvania.android.core.api.ApiUtils
import co.galvania.android.core.version.api.IVersionService
import co.galvania.android.core.version.api.responsemodels.VersionResponse

import io.reactivex.Observable

import okhttp3.ResponseBody

/**
 * Api service for version specific requests
 * - Requesting the latest version
 * - Checking the current build version
 */
class VersionService(
    val mIVersionService: IVersionService
) {

    /**
     * Requests [VersionResponse] from Spencer backend.
     * */
    fun requestLatestVersion(): Observable<VersionResponse> {
        val call = mIVersionService.requestLatestVersion("get_builds_latest")
        return ApiUtils.addApiLogic(call, "get_builds_latest")
    }

    /**
     * Checks the current build version against the backend.
     * */
    fun checkBuildVersion(): Observable<ResponseBody> {
        // UpdateManager ignores the response body. An ApiException with HTTP status 410 from this
        // call is how an outdated build is reported.
        val call = mIVersionService.checkBuildVersion("get_builds_check")
        return ApiUtils.addApiLogic(call, "get_builds_check")
    }
}
