/*
 * Declares a Retrofit GET call whose full address is given at call time and which emits the
 * fetched shift day.
 */
package co.galvania.android.shiftnext.api

import co.galvania.android.shiftnext.api.models.ShiftDayModel

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Name
import retrofit2.http.Url

interface ShiftNextNetworkInterface {

    companion object {
        const val API_NAME_GET_SHIFT_DAY = "get_shift_day"
    }

    @GET
    fun getShiftDetailsByUrl(
        @Url url: String,
        @Name name: String = API_NAME_GET_SHIFT_DAY
    ): Observable<ShiftDayModel>
}
