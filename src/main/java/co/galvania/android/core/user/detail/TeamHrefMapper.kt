/*
 * Maps an API response to the href values of its data items, keeping their order.
 */
package co.galvania.android.core.user.detail

import co.galvania.android.core.api.data.ApiResponse
import io.reactivex.functions.Function

internal object TeamHrefMapper : Function<ApiResponse, List<String>> {

    override fun apply(response: ApiResponse) = response.data.map { it.href }
}
