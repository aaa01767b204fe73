package com.obravia.android.spencer.core.push.model

import co.selrania.android.mobileservices.pushes.remotemessage.IMSRemoteMessage
import com.obravia.android.spencer.core.utils.GsonParser
import com.google.gson.annotations.SerializedName

/**
 * The payload of a silent push: the JSON object under the message's "data" key, such as
 * `{"force_config_update": true}`.
 */
data class SpencerSilentDataModel(
    @SerializedName("force_config_update")
    val forceConfigUpdate: Boolean = false
) {
    companion object {
        /**
         * Null when the message has no "data" entry or it is not such a JSON object.
         */
        @JvmStatic
        fun fromMessage(message: IMSRemoteMessage): SpencerSilentDataModel? =
            GsonParser.singleton.parseFromJsonString(message.data["data"], SpencerSilentDataModel::class.java)
    }
}
