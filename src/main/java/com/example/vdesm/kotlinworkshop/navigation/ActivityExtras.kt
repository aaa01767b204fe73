/*
 * Lets an Activity property be read from and written to its launching intent's extras, keyed by
 * the property's name. Reads take whatever extra is stored under that name. Writes pick the
 * putExtra overload that matches the value's runtime type and throw IllegalArgumentException for
 * any type not listed.
 */
package com.example.vdesm.kotlinworkshop.navigation

import android.app.Activity
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

@Deprecated("Please use the new implementation in the November Five Navigation Library instead")
class ActivityExtras<T : Activity, U> : ReadWriteProperty<T, U> {
    /**
     * Returns null when the activity has no intent, the intent has no extras or no extra has this
     * name. The cast to U is unchecked, so a stored value of the wrong type only fails where the
     * caller uses it.
     */
    override fun getValue(thisRef: T, property: KProperty<*>): U {
        return thisRef.intent?.extras?.get(property.name) as U
    }

    override fun setValue(thisRef: T, property: KProperty<*>, value: U) {
        // When the activity has no intent, the write is dropped without an error.
        val intent = thisRef.intent ?: return
        // Branch order matters because the first match wins. String, boxed primitives and
        // primitive arrays are all Serializable, and Bundle is Parcelable, so each must be tested
        // before the generic Parcelable and Serializable cases.
        when (value) {
            is String -> intent?.putExtra(property.name, value)
            is Int -> intent?.putExtra(property.name, value)
            is Float -> intent?.putExtra(property.name, value)
            is Byte -> intent?.putExtra(property.name, value)
            is Char -> intent?.putExtra(property.name, value)
            is Long -> intent?.putExtra(property.name, value)
            is Short -> intent?.putExtra(property.name, value)
            is Double -> intent?.putExtra(property.name, value)
            is Boolean -> intent?.putExtra(property.name, value)
            is BooleanArray -> intent?.putExtra(property.name, value)

            is Bundle -> intent?.putExtra(property.name, value)
            is IntArray -> intent?.putExtra(property.name, value)
            is FloatArray -> intent?.putExtra(property.name, value)
            is ByteArray -> intent?.putExtra(property.name, value)
            is CharArray -> intent?.putExtra(property.name, value)
            is LongArray -> intent?.putExtra(property.name, value)
            is ShortArray -> intent?.putExtra(property.name, value)


            is Parcelable -> intent?.putExtra(property.name, value)
            is Serializable -> intent?.putExtra(property.name, value)

            is ArrayList<*> -> {
                when (value.getOrNull(0)) {
                    is String -> intent?.putStringArrayListExtra(property.name, value as ArrayList<String>)
                    is CharSequence -> intent?.putCharSequenceArrayListExtra(property.name, value as ArrayList<CharSequence>)
                    is Parcelable -> intent?.putParcelableArrayListExtra(property.name, value as ArrayList<Parcelable>)
                    is Int -> intent?.putIntegerArrayListExtra(property.name, value as ArrayList<Int>)
                    else -> throw IllegalArgumentException("${property.name} is an invalid parameter type, was: $value")
                }
            }
            else -> throw IllegalArgumentException("${property.name} is an invalid parameter type, was: $value")
        }
    }
}
