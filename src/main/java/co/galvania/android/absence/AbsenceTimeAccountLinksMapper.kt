/*
 * Stateless RxJava Function returning only the _links of a time account response;
 * AbsenceTimeAccountDetailsMapper takes its data instead.
 */
package co.galvania.android.absence

import co.galvania.android.absence.api.responsev2.AbsenceTimeAccountApiResponse
import co.galvania.android.core.api.data.Links
import io.reactivex.functions.Function

object AbsenceTimeAccountLinksMapper : Function<AbsenceTimeAccountApiResponse, Links> {
    override fun apply(response: AbsenceTimeAccountApiResponse): Links {
        return response._links
    }
}
