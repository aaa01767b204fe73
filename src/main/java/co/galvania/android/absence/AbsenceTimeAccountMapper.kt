/*
 * Exposes the detail response's toAbsenceTimeAccount conversion as a stateless RxJava Function for
 * one entry from AbsenceTimeAccountDetailsMapper.
 */
package co.galvania.android.absence

import co.galvania.android.absence.api.responsev2.AbsenceTimeAccountDetailApiResponse
import co.galvania.android.absence.model.AbsenceTimeAccount
import io.reactivex.functions.Function

object AbsenceTimeAccountMapper : Function<AbsenceTimeAccountDetailApiResponse, AbsenceTimeAccount> {
    override fun apply(response: AbsenceTimeAccountDetailApiResponse): AbsenceTimeAccount {
        return response.toAbsenceTimeAccount()
    }
}
