/*
 * Wraps an action string; the private constructor limits instances to the two factory values, edit
 * and approval.
 */
package co.galvania.android.absence.api.requestv2

data class AdditionalInfo private constructor(val action: String) {
    companion object {
        fun Edit() : AdditionalInfo {
            return AdditionalInfo("edit")
        }

        fun Approve() : AdditionalInfo {
            return AdditionalInfo("approval")
        }
    }
}
