package com.obravia.android.spencer.core.push.api.request

import com.google.gson.annotations.SerializedName

/**
 * arn keeps its name as JSON key; uuid becomes "spencer_uuid" and locale "language".
 */
data class PushRegisterBody(
    var arn: String,
    @SerializedName(SPENCER_UUID)
    var uuid: String,
    @SerializedName("language") var locale: String
) {
    companion object {
        private const val SPENCER_UUID = "spencer_uuid"
    }
}
