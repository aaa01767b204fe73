package co.galvania.android.reactnativebridge

import android.os.Bundle
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Converts between the maps native code builds and the maps and arrays that cross the bridge:
 * nested maps and lists nest, numbers reach JS as doubles.
 */
object SpencerMapParser {

    fun toWritableMap(map: Map<String, Any?>): WritableMap = Arguments.makeNativeMap(map)

    /** Null when a value can't cross the bridge. */
    fun mapToWritableMap(map: Map<String, *>): WritableMap? = try {
        Arguments.makeNativeMap(map)
    } catch (e: IllegalArgumentException) {
        null
    }

    /** For startReactApplication: nested maps become Bundles, lists ArrayLists. */
    fun toBundle(map: Map<String, Any>): Bundle? = Arguments.toBundle(mapToWritableMap(map))

    fun nativeMapToMap(readableMap: ReadableMap): Map<String, Any> = readableMap.toHashMap()

    @Throws(JSONException::class)
    fun toJson(readableMap: ReadableMap): JSONObject = convertMapToJson(readableMap)

    @Throws(JSONException::class)
    fun convertMapToJson(readableMap: ReadableMap): JSONObject = JSONObject(readableMap.toHashMap())

    @Throws(JSONException::class)
    fun convertArrayToJson(readableArray: ReadableArray): JSONArray = JSONArray(readableArray.toArrayList())
}
