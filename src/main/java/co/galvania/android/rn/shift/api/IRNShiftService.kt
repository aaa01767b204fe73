/*
 * Declares the Retrofit call that fetches one shift detail from a full URL supplied at call time.
 */
package co.galvania.android.rn.shift.api

import co.galvania.android.core.module.modulessupport.planning.ApiShiftDetailModel

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Name
import retrofit2.http.Url

interface IRNShiftService {
    @GET
    fun getShiftDetailsByUrl(@Url url: String, @Name name: String): Observable<ApiShiftDetailModel>
}
