/*
 * Turns three in-app route URLs into launches of a React Native screen of the messaging module.
 * Each public method is bound to one URL through @Route. It reads the CoreActivity and query
 * parameters from the RouteOptions, builds a map of initial properties and starts
 * SpencerReactNativeActivity with its own React Native component name and the shared module name.
 * Methods return true only after starting an activity, and false when there is no CoreActivity or
 * a required parameter is missing. The detail route also accepts the user JSON and service uuid
 * that the FAB plugin of MessagingModule puts in its URL.
 */
package co.galvania.android.rn.messaging

import android.content.Context

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.extensions.toCamelCase
import co.galvania.android.reactnativebridge.navigation.SpencerRNNavigation
import co.galvania.android.reactnativebridge.navigation.SpencerReactNativeActivity

import com.obravia.android.spencer.core.navigation.route.Route
import com.obravia.android.spencer.core.navigation.route.RouteOptions
import com.obravia.android.spencer.core.utils.GsonParser

import com.google.gson.reflect.TypeToken

/**
 * The detail and gallery routes load their default module properties with this context, while the
 * overview route uses the CoreActivity from the options.
 */
class MessagingDestination(
        private val context: Context
) {

    /**
     * MessagingModule builds its menu and FAB URIs from the same path strings written as literals,
     * so a change to a path here must be repeated there.
     */
    companion object {
        private const val URL_MESSAGING_OVERVIEW = "module_messaging/overview"
        private const val URL_MESSAGING_DETAIL = "module_messaging/detail"
        private const val URL_MESSAGING_IMAGE_GALLERY = "module_messaging/image_gallery"
    }

    @Route(url = URL_MESSAGING_OVERVIEW)
    fun openMessagingOverview(options: RouteOptions): Boolean {

        // CoreActivity
        val coreActivity = options.coreActivity
        if (coreActivity != null) {

            // The overview route takes no query parameters, so these default properties are passed
            // on unchanged.
            val properties = SpencerRNNavigation.getInitialProperties(
                    "module_messaging",
                    coreActivity,
                    R.string::class.java.fields,
                    false
            )

            coreActivity.startActivity(
                    SpencerReactNativeActivity.IntentFactory.create(
                            coreActivity,
                            "module_messaging_overview",
                            "module_messaging",
                            properties
                    )
            )

            return true
        }

        return false

    }

    @Route(url = URL_MESSAGING_DETAIL)
    fun openMessagingDetail(options: RouteOptions): Boolean {

        // CoreActivity
        val coreActivity = options.coreActivity
        if (coreActivity != null) {
            val queryParams = options.queryParameters

            val channelSid = queryParams["channel-sid"] as? String
            val user = queryParams["user"] as? String
            val currentUserServiceUuid = queryParams["currentUserServiceUuid"] as? String

            // Cases are checked in order, so a channel-sid wins over a user. With channel-sid=CH1
            // and a user both set, properties is just {channelSid=CH1}, with no default module
            // properties. A blank or non-String value counts as absent because of the as? casts
            // and isNullOrBlank.
            val properties: Map<String, Any> = when {
                // Open router with existing channel sid
                !channelSid.isNullOrBlank() -> mapOf("channelSid" to channelSid)

                // Open router to user detail
                !user.isNullOrBlank() -> when {
                    // The user branch needs both values. A user with a blank
                    // currentUserServiceUuid falls through to the default properties below, which
                    // is what MessagingModule sends when the logged-in user has no service_uuid.
                    !currentUserServiceUuid.isNullOrBlank() -> {
                        // User is passed as a json object; parse failures are logged and yield null
                        val userAsCamelCaseMap = GsonParser.singleton.run {
                            try {
                                gson.fromJson<Map<String, Any>>(
                                        user,
                                        object : TypeToken<Map<String, Any>>() {}.type
                                )
                            } catch (e: Exception) {
                                ServiceProvider.get(LoggingService::class.java).log(this, e)
                                null
                            }
                        }
                        // Invalid user JSON opens the detail screen with an empty map, not with
                        // the module defaults.
                        if (userAsCamelCaseMap == null)
                            emptyMap()
                        else {
                            // Pass data to react native side
                            mapOf(
                                    "user" to userAsCamelCaseMap.toCamelCase(true),
                                    "currentUserServiceUuid" to currentUserServiceUuid
                            )
                        }
                    }
                    // Fallback: no current user service uuid given,
                    // pass the default module properties.
                    else -> SpencerRNNavigation.getInitialProperties(
                            "module_messaging",
                            context,
                            R.string::class.java.fields,
                            false
                    )
                }
                // Fallback: no channel sid or user given,
                // pass the default module properties.
                else -> SpencerRNNavigation.getInitialProperties(
                        "module_messaging",
                        context,
                        R.string::class.java.fields,
                        false
                )
            }

            coreActivity.startActivity(
                    SpencerReactNativeActivity.IntentFactory.create(
                            coreActivity,
                            "module_messaging_detail",
                            "module_messaging",
                            properties
                    )
            )

            return true
        }

        return false
    }

    @Route(url = URL_MESSAGING_IMAGE_GALLERY)
    fun openImageGallery(options: RouteOptions): Boolean {

        // CoreActivity
        val coreActivity = options.coreActivity
        if (coreActivity != null) {
            val queryParams = options.queryParameters

            val channelSid = queryParams["channel-sid"]
            val twilioServiceSid = queryParams["service-sid"]

            // Only null is rejected, so blank values are still passed on, and the values are taken
            // from the query parameters without a cast. With an activity present but a parameter
            // missing, the method returns false.
            if (channelSid != null && twilioServiceSid != null) {
                // The defaults are copied into a mutable map so the two ids can be added, and the
                // ids overwrite any default keys named channelSid or serviceSid. For example,
                // channel-sid=CH1&service-sid=IS1 yields the defaults plus channelSid=CH1 and
                // serviceSid=IS1.
                val properties = SpencerRNNavigation.getInitialProperties(
                        "module_messaging",
                        context,
                        R.string::class.java.fields,
                        false
                ).toMutableMap().apply {
                    this["channelSid"] = channelSid
                    this["serviceSid"] = twilioServiceSid
                }

                coreActivity.startActivity(
                        SpencerReactNativeActivity.IntentFactory.create(
                                activity = coreActivity,
                                reactNativeModuleName = "module_messaging_image_gallery",
                                spencerModuleName = "module_messaging",
                                initialProperties = properties
                        )
                )

                return true
            }
        }

        return false
    }
}
