/*
 * Stateless RxJava Function that reduces an ApiResponse to its data list of HrefLink entries,
 * dropping the rest.
 */
package co.galvania.android.absence

import co.galvania.android.core.api.data.ApiResponse
import co.galvania.android.core.api.data.HrefLink
import io.reactivex.functions.Function

object AbsenceRightsLinksMapper : Function<ApiResponse, List<HrefLink>> {

    override fun apply(response: ApiResponse): List<HrefLink> {
        return response.data
    }

}
