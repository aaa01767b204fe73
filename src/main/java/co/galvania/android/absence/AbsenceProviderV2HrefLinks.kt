/*
 * Extracts the href links held in an API response's data field and returns that list directly,
 * without filtering.
 */
package co.galvania.android.absence

import co.galvania.android.core.api.data.ApiResponse
import co.galvania.android.core.api.data.HrefLink
import io.reactivex.functions.Function

internal object AbsenceProviderV2HrefLinks : Function<ApiResponse, List<HrefLink>> {
    override fun apply(apiResponse: ApiResponse): List<HrefLink> {
        return apiResponse.data
    }
}
