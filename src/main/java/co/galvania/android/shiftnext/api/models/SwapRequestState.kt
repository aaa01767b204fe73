/*
 * Outcomes of a swap request, each paired with its lowercase string in state.
 */
package co.galvania.android.shiftnext.api.models

enum class SwapRequestState(val state: String) {
    APPROVED("approved"),
    DECLINED("declined")
}
