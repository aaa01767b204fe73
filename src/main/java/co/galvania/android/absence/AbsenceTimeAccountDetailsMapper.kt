/*
 * Stateless RxJava Function that unwraps a time account response to its data list of detail
 * entries, each of which AbsenceTimeAccountMapper can convert.
 */
package co.galvania.android.absence

import co.galvania.android.absence.api.responsev2.AbsenceTimeAccountApiResponse
import co.galvania.android.absence.api.responsev2.AbsenceTimeAccountDetailApiResponse
import io.reactivex.functions.Function

object AbsenceTimeAccountDetailsMapper : Function<AbsenceTimeAccountApiResponse, List<AbsenceTimeAccountDetailApiResponse>> {
    override fun apply(response: AbsenceTimeAccountApiResponse): List<AbsenceTimeAccountDetailApiResponse> {
        return response.data
    }
}
