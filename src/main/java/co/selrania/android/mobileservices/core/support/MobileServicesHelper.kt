package co.selrania.android.mobileservices.core.support

import android.content.Context
import co.selrania.android.mobileservices.core.MSCore
import co.selrania.android.mobileservices.core.enums.MSHostMode
import org.json.JSONObject

/**
 * Reads the app's registration with the current mobile services.
 */
class MobileServicesHelper private constructor() {

    companion object {
        private val instance = MobileServicesHelper()

        @JvmStatic
        fun getInstance(): MobileServicesHelper = instance
    }

    /**
     * The app id that push tokens are issued for: the Firebase sender id (string resource
     * gcm_defaultSenderId) on Google services, the AppGallery Connect app id (client/app_id in
     * assets/agconnect-services.json) on Huawei services. Null when the app has none.
     */
    fun getAppId(context: Context): String? = when (MSCore.servicesHostMode) {
        MSHostMode.GOOGLE_SERVICES -> {
            val id = context.resources.getIdentifier("gcm_defaultSenderId", "string", context.packageName)
            if (id == 0) null else context.getString(id)
        }
        MSHostMode.HUAWEI_HMS -> try {
            val json = context.assets.open("agconnect-services.json").bufferedReader().use { it.readText() }
            JSONObject(json).optJSONObject("client")?.optString("app_id")?.takeIf { it.isNotEmpty() }
        } catch (e: java.io.IOException) {
            null
        }
        MSHostMode.UNKNOWN -> null
    }
}
