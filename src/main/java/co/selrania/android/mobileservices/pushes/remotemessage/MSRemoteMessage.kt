/*
 * Wraps a Firebase or HMS push RemoteMessage behind the shared IMSRemoteMessage interface, so
 * callers can read either platform's message through one type. The companion's create overloads
 * pick the matching client wrapper, either from the given platform type or, for a Bundle, from
 * MSCore.servicesHostMode. Builder creates only the one platform builder that matches the host
 * mode at construction, and each later call reads the mode again to choose which builder to
 * forward to. So the host mode must stay the same between constructing a Builder and calling
 * build.
 */
package co.selrania.android.mobileservices.pushes.remotemessage

import android.os.Bundle

import co.selrania.android.mobileservices.core.MSCore
import co.selrania.android.mobileservices.core.enums.MSHostMode
import co.selrania.android.mobileservices.core.extra.MSUnknownServiceHostException
import co.selrania.android.mobileservices.pushes.remotemessage.clients.GMSRemoteMessageClient
import co.selrania.android.mobileservices.pushes.remotemessage.clients.HMSRemoteMessageClient

import com.google.firebase.messaging.RemoteMessage

/**
 * Holds no state of its own: every IMSRemoteMessage call is delegated to the client given to the
 * private constructor, so instances come only from the companion factories.
 */
@Suppress("DEPRECATION")
class MSRemoteMessage private constructor(client: IMSRemoteMessage)
    : IMSRemoteMessage by client {

    /**
     * Returns a print friendly [String] describing the services host mode
     */
    override fun toString(): String = "Remote message on [${MSCore.servicesHostMode.localizedName}]"

    companion object {

        /**
         * Provides name of the service
         */
        const val SERVICE_NAME = "Remote message"

        /**
         * MSRemoteMessage factory method based on GMSRemoteMessageClient
         */
        @JvmStatic
        fun create(gmsRemoteMessage: RemoteMessage): IMSRemoteMessage {
            // This overload ignores MSCore.servicesHostMode, so a Firebase message is wrapped even
            // when the current host is HMS.
            val message = GMSRemoteMessageClient(gmsRemoteMessage)
            return MSRemoteMessage(message)
        }

        /**
         * MSRemoteMessage factory method based on HMSRemoteMessageClient
         */
        @JvmStatic
        fun create(hmsRemoteMessage: com.huawei.hms.push.RemoteMessage): IMSRemoteMessage {
            // Like the Firebase overload, this wraps an HMS message whatever the current host mode
            // is.
            val message = HMSRemoteMessageClient(hmsRemoteMessage)
            return MSRemoteMessage(message)
        }

        /**
         * MSRemoteMessage factory method based on a [Bundle], using the current services host
         */
        @JvmStatic
        fun create(bundle: Bundle): IMSRemoteMessage =
            when (MSCore.servicesHostMode) {
                // The raw Bundle is first turned into the platform's own RemoteMessage through its
                // Bundle constructor, then wrapped, so the result matches the typed create
                // overloads.
                MSHostMode.GOOGLE_SERVICES -> MSRemoteMessage(GMSRemoteMessageClient(RemoteMessage(bundle)))
                MSHostMode.HUAWEI_HMS -> MSRemoteMessage(HMSRemoteMessageClient(com.huawei.hms.push.RemoteMessage(bundle)))
                // No host can be chosen, so no message is created and the exception carries
                // SERVICE_NAME.
                MSHostMode.UNKNOWN -> throw MSUnknownServiceHostException(SERVICE_NAME)
            }

        /**
         * Extension to convert GMS RemoteMessage to the MSRemoteMessage
         */
        @JvmStatic
        fun RemoteMessage.asMS(): IMSRemoteMessage = create(this)

        /**
         * Extension to convert HMS RemoteMessage to the MSRemoteMessage
         */
        @JvmStatic
        fun com.huawei.hms.push.RemoteMessage.asMS(): IMSRemoteMessage = create(this)

    }

    /**
     * This class is a builder for GMS and HMS remote messages
     */
    class Builder(name: String) {

        /**
         * Both builders are lateinit, but init assigns only the one that matches the host mode.
         * Reading the other one throws UninitializedPropertyAccessException.
         */
        private lateinit var gmsRemoteMessageBuilder: RemoteMessage.Builder
        private lateinit var hmsRemoteMessageBuilder: com.huawei.hms.push.RemoteMessage.Builder

        /**
         * The host mode is fixed here. If it changes later, for example from GOOGLE_SERVICES to
         * HUAWEI_HMS, the next call reads hmsRemoteMessageBuilder, which was never set, and
         * throws.
         */
        init {
            when (MSCore.servicesHostMode) {
                MSHostMode.GOOGLE_SERVICES -> gmsRemoteMessageBuilder = RemoteMessage.Builder(name)
                MSHostMode.HUAWEI_HMS -> hmsRemoteMessageBuilder =
                    com.huawei.hms.push.RemoteMessage.Builder(name)
                // The message text becomes "Remote message.Builder", which tells builder failures
                // apart from factory failures.
                MSHostMode.UNKNOWN -> throw MSUnknownServiceHostException("$SERVICE_NAME.Builder")
            }
        }

        /**
         * Adds a custom key-value pair to the message.
         */
        fun addData(key: String, value: String) =
            apply {
                // The branch is chosen by reading the host mode again, not by checking which
                // builder was initialized. apply returns this Builder so calls can be chained.
                when (MSCore.servicesHostMode) {
                    MSHostMode.GOOGLE_SERVICES -> gmsRemoteMessageBuilder.addData(key, value)
                    MSHostMode.HUAWEI_HMS -> hmsRemoteMessageBuilder.addData(key, value)
                    MSHostMode.UNKNOWN -> throw MSUnknownServiceHostException("$SERVICE_NAME.Builder")
                }
            }

        /**
         * Sets the custom data payload
         */
        fun setData(data: Map<String, String>) =
            apply {
                // The map is passed straight to the platform builder, so any merge or replace
                // rules are those of that platform.
                when (MSCore.servicesHostMode) {
                    MSHostMode.GOOGLE_SERVICES -> gmsRemoteMessageBuilder.setData(data)
                    MSHostMode.HUAWEI_HMS -> hmsRemoteMessageBuilder.setData(data)
                    MSHostMode.UNKNOWN -> throw MSUnknownServiceHostException("$SERVICE_NAME.Builder")
                }
            }

        /**
         * Clears the payload
         */
        fun clearData() =
            apply {
                when (MSCore.servicesHostMode) {
                    MSHostMode.GOOGLE_SERVICES -> gmsRemoteMessageBuilder.clearData()
                    MSHostMode.HUAWEI_HMS -> hmsRemoteMessageBuilder.clearData()
                    MSHostMode.UNKNOWN -> throw MSUnknownServiceHostException("$SERVICE_NAME.Builder")
                }
            }

        /**
         * Sets the message identifier
         */
        fun setMessageId(messageId: String) =
            apply {
                when (MSCore.servicesHostMode) {
                    MSHostMode.GOOGLE_SERVICES -> gmsRemoteMessageBuilder.setMessageId(messageId)
                    MSHostMode.HUAWEI_HMS -> hmsRemoteMessageBuilder.setMessageId(messageId)
                    MSHostMode.UNKNOWN -> throw MSUnknownServiceHostException("$SERVICE_NAME.Builder")
                }
            }

        /**
         * Sets the message type
         */
        fun setMessageType(messageType: String) =
            apply {
                when (MSCore.servicesHostMode) {
                    MSHostMode.GOOGLE_SERVICES -> gmsRemoteMessageBuilder.setMessageType(messageType)
                    MSHostMode.HUAWEI_HMS -> hmsRemoteMessageBuilder.setMessageType(messageType)
                    MSHostMode.UNKNOWN -> throw MSUnknownServiceHostException("$SERVICE_NAME.Builder")
                }
            }

        /**
         * Sets the collapse key of the message
         */
        fun setCollapseKey(collapseKey: String) =
            apply {
                when (MSCore.servicesHostMode) {
                    MSHostMode.GOOGLE_SERVICES -> gmsRemoteMessageBuilder.setCollapseKey(collapseKey)
                    MSHostMode.HUAWEI_HMS -> hmsRemoteMessageBuilder.setCollapseKey(collapseKey)
                    MSHostMode.UNKNOWN -> throw MSUnknownServiceHostException("$SERVICE_NAME.Builder")
                }
            }

        /**
         * Builds the remote message object
         */
        fun build(): IMSRemoteMessage =
            when (MSCore.servicesHostMode) {
                // asMS goes back through the matching create overload. For example,
                // Builder("x").addData("k", "v").build() under GOOGLE_SERVICES builds a Firebase
                // RemoteMessage and returns it wrapped in GMSRemoteMessageClient.
                MSHostMode.GOOGLE_SERVICES -> gmsRemoteMessageBuilder.build().asMS()
                MSHostMode.HUAWEI_HMS -> hmsRemoteMessageBuilder.build().asMS()
                // Because init has already thrown for UNKNOWN, this branch can be reached only if
                // the host mode becomes UNKNOWN after construction.
                MSHostMode.UNKNOWN -> throw MSUnknownServiceHostException("$SERVICE_NAME.Builder")
            }

    }

}
