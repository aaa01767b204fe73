/*
 * Declares team and colleague lookups by absolute URL or by user uuid, each yielding a SpencerUser
 * or a raw ApiResponse.
 */
package co.galvania.android.core.user.relation

import co.galvania.android.core.api.data.ApiResponse
import co.galvania.android.core.stub.IStubProvider

import com.obravia.android.spencer.core.user.data.SpencerUser

import io.reactivex.Observable

interface IUserRelationsProvider : IStubProvider {

    /**
     * Every method here returns a nullable Observable, so callers must handle null before
     * subscribing.
     */
    fun getTeamForAbsoluteUrl(url: String): Observable<SpencerUser>?

    fun getTeamApiResponseForAbsoluteUrl(url: String): Observable<ApiResponse>?

    fun getTeamApiResponseForUser(uuid: String): Observable<ApiResponse>?

    fun getColleagueForAbsoluteUrl(url: String): Observable<SpencerUser>?

    fun getColleagueApiResponseForAbsoluteUrl(url: String): Observable<ApiResponse>?

    fun getColleaguesApiResponseForUser(uuid: String): Observable<ApiResponse>?

}
