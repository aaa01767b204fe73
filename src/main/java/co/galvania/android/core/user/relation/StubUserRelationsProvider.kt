/*
 * Supplies an IUserRelationsProvider stub that flags itself through isStub. Every lookup returns
 * null rather than an empty Observable, so callers get no stream to subscribe to.
 */
package co.galvania.android.core.user.relation

import co.galvania.android.core.api.data.ApiResponse

import com.obravia.android.spencer.core.user.data.SpencerUser

import io.reactivex.Observable

class StubUserRelationsProvider : IUserRelationsProvider {

    /**
     * Marks this implementation as a stub through IStubProvider.
     */
    override val isStub = true

    override fun getTeamForAbsoluteUrl(url: String): Observable<SpencerUser>? = null

    override fun getTeamApiResponseForAbsoluteUrl(url: String): Observable<ApiResponse>? = null

    override fun getTeamApiResponseForUser(uuid: String): Observable<ApiResponse>? = null

    override fun getColleagueForAbsoluteUrl(url: String): Observable<SpencerUser>? = null

    override fun getColleagueApiResponseForAbsoluteUrl(url: String): Observable<ApiResponse>? = null

    override fun getColleaguesApiResponseForUser(uuid: String): Observable<ApiResponse>? = null

}
