/*
 * Stores and reads a Fragment's arguments Bundle entries through a delegated property, using the
 * property's name as the Bundle key. Writing a value lazily creates the Bundle and picks the
 * matching typed put call. Reading looks the key up untyped and casts the result to the property's
 * type. For example, `var id: Int by FragmentExtras()` stores under the key "id".
 */
package co.selrania.android.kotlin.navigation

import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import java.io.Serializable
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Transforms a [Fragment]'s extras into properties.
 */
@Deprecated("Please use the new implementation in the November Five Navigation Library instead")
class FragmentExtras<T : Fragment, U> : ReadWriteProperty<T, U> {

    /**
     * Because no Bundle is created here, reading before any write returns null when the Fragment
     * has no arguments.
     */
    override fun getValue(thisRef: T, property: KProperty<*>): U {
        val key = property.name
        // A missing key also yields null.
        return thisRef.arguments?.get(key) as U
    }

    override fun setValue(thisRef: T, property: KProperty<*>, value: U) {
        // Creating the Bundle on first write lets the let block below always run.
        if (thisRef.arguments == null) {
            thisRef.arguments = Bundle()
        }
        thisRef.arguments?.let {
            val key = property.name
            // Branch order matters: concrete types and Bundle come before Parcelable and
            // Serializable, so a value matching several types goes to its most specific put call.
            // A null value, or an unlisted type, reaches else and throws IllegalArgumentException.
            when (value) {
                is String -> it.putString(key, value)
                is Int -> it.putInt(key, value)
                is Float -> it.putFloat(key, value)
                is Byte -> it.putByte(key, value)
                is Char -> it.putChar(key, value)
                is Long -> it.putLong(key, value)
                is Short -> it.putShort(key, value)
                is Double -> it.putDouble(key, value)
                is Boolean -> it.putBoolean(key, value)

                is BooleanArray -> it.putBooleanArray(key, value)
                is Bundle -> it.putBundle(key, value)

                is IntArray -> it.putIntArray(key, value)
                is FloatArray -> it.putFloatArray(key, value)
                is ByteArray -> it.putByteArray(key, value)
                is CharArray -> it.putCharArray(key, value)
                is LongArray -> it.putLongArray(key, value)
                is ShortArray -> it.putShortArray(key, value)

                is Parcelable -> it.putParcelable(key, value)
                is Serializable -> it.putSerializable(key, value)

                is ArrayList<*> -> when (value.getOrNull(0)) {
                    is String -> it.putStringArrayList(key, value as ArrayList<String>)
                    is CharSequence -> it.putCharSequenceArrayList(key, value as ArrayList<CharSequence>)
                    is Parcelable -> it.putParcelableArrayList(key, value as ArrayList<Parcelable>)
                    is Int -> it.putIntegerArrayList(key, value as ArrayList<Int>)
                    else -> throw IllegalArgumentException("$key is an invalid parameter type, was: $value")
                }
                else -> throw IllegalArgumentException("$key is an invalid parameter type, was: $value")
            }
        }
    }

}
