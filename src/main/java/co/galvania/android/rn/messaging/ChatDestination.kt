/*
 * Maps two in-app routes of the chat module to react-native screens. Each annotated method gets
 * the route's options and needs a CoreActivity to continue. It builds the screen's initial
 * properties from the module's string resources plus chosen query parameters, then starts
 * SpencerReactNativeActivity with them. A true result means a screen was started, and false means
 * no activity was available.
 */
package co.galvania.android.rn.messaging

import co.galvania.android.reactnativebridge.navigation.SpencerRNNavigation
import co.galvania.android.reactnativebridge.navigation.SpencerReactNativeActivity

import com.obravia.android.spencer.core.navigation.route.Route
import com.obravia.android.spencer.core.navigation.route.RouteOptions

/**
 * The routes for the module. Defines how paths are opened.
 */
class ChatDestination {

  companion object {
    /**
     * Prefix of both routes, and also the spencer module name passed with each launch.
     */
    const val MODULE_NAME = "module_chat"

    const val SERVICE_UUID_PARAM = "serviceUuid"
    /**
     * Query key read from the routes; its value reaches react-native under the key channelId
     * instead.
     */
    const val CHANNEL_ID_PARAM = "channel"

    const val MESSAGING_DETAIL_ROUTE = "$MODULE_NAME/detail"
    const val CHANNEL_IMAGES_ROUTE = "$MODULE_NAME/channel_images"

    /**
     * Names of the react-native screens opened by the routes.
     */
    const val DETAILS_SCREEN_NAME = "module_stream_chat_channel_detail"
    const val CHANNEL_IMAGES_SCREEN_NAME = "module_stream_chat_channel_images"
  }

  @Route(url = MESSAGING_DETAIL_ROUTE)
  fun openChatDetail(options: RouteOptions): Boolean {
    // Without a CoreActivity there is nothing to start from, so the route returns false before
    // doing any work.
    val coreActivity = options.coreActivity ?: return false

    // Copied into a mutable map so the route parameters can be added on top of the base
    // properties.
    val initialProperties = SpencerRNNavigation.getInitialProperties(
        MODULE_NAME, coreActivity, R.string::class.java.fields, false
    ).toMutableMap()

    if (options.queryParameters.keys.contains(SERVICE_UUID_PARAM)) {
      initialProperties[SERVICE_UUID_PARAM] = options.queryParameters[SERVICE_UUID_PARAM].toString()
    }

    // A parameter is copied only when present, so a route without it still opens the screen. For
    // example, module_chat/detail?channel=abc adds channelId = abc next to the base properties.
    if (options.queryParameters.keys.contains(CHANNEL_ID_PARAM)) {
      initialProperties["channelId"] = options.queryParameters[CHANNEL_ID_PARAM].toString()
    }

    val intent = SpencerReactNativeActivity.create(
        activity = coreActivity,
        reactNativeModuleName = DETAILS_SCREEN_NAME,
        spencerModuleName = MODULE_NAME,
        initialProperties = initialProperties,
    )

    coreActivity.startActivity(intent)
    return true
  }

  @Route(url = CHANNEL_IMAGES_ROUTE)
  fun openChannelImages(options: RouteOptions): Boolean {
    val coreActivity = options.coreActivity ?: return false

    val initialProperties = SpencerRNNavigation.getInitialProperties(
        MODULE_NAME, coreActivity, R.string::class.java.fields, false
    ).toMutableMap()

    // Unlike the detail route, only the channel parameter is forwarded here, so a serviceUuid in
    // the query is ignored.
    if (options.queryParameters.keys.contains(CHANNEL_ID_PARAM)) {
      initialProperties["channelId"] = options.queryParameters[CHANNEL_ID_PARAM].toString()
    }

    val intent = SpencerReactNativeActivity.create(
        activity = coreActivity,
        reactNativeModuleName = CHANNEL_IMAGES_SCREEN_NAME,
        spencerModuleName = MODULE_NAME,
        initialProperties = initialProperties,
    )

    coreActivity.startActivity(intent)
    return true
  }
}
