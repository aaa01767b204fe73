/*
 * Exposes the response's toAbsenceRight conversion as a stateless RxJava Function singleton, ready
 * to pass to operators such as map.
 */
package co.galvania.android.absence

import co.galvania.android.absence.api.responsev2.AbsenceRightDetailApiResponse
import co.galvania.android.absence.model.AbsenceRight
import io.reactivex.functions.Function

object AbsenceRightDetailMapper : Function<AbsenceRightDetailApiResponse, AbsenceRight> {
    override fun apply(response: AbsenceRightDetailApiResponse): AbsenceRight {
        return response.toAbsenceRight()
    }
}
