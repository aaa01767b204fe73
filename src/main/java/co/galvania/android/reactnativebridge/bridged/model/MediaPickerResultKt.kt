/*
 * Converts a media picker result to a map by round-tripping it through Gson JSON.
 */
@file:JvmName("MediaPickerResultKt")

package co.galvania.android.reactnativebridge.bridged.model

import com.google.gson.Gson

fun MediaPickerResult.toMap(): Map<String, Any> =
        Gson().fromJson(Gson().toJson(this), Map::class.java) as Map<String, Any>
