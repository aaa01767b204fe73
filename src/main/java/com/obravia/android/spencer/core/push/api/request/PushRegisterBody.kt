package com.obravia.android.spencer.core.push.api.request

import com.google.gson.annotations.SerializedName

/**
 * arn and language keep their names as JSON keys; spencerUuid becomes "spencer_uuid".
 */
data class PushRegisterBody(
    var arn: String,
    @SerializedName(SPENCER_UUID)
    var spencerUuid: String,
    var language: String
) {
    companion object {
        private const val SPENCER_UUID = "spencer_uuid"
    }
}
