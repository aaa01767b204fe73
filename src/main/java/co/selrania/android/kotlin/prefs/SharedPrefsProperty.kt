package co.selrania.android.kotlin.prefs

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property that can be used with SharedPrefs.
 * For this class to work, one of the following requirements has to be met:
 * - the property has been defined within a [Context] class
 * - a [Context] has been passed via the constructor
 *
 * E.g.:
 * ```
 * var awesomeThing: String? by SharedPrefsProperty()
 * ```
 *
 *  @param key if not null, this will be used as the pref's key
 *  @param prefsFile if not null, this will be used instead of the default shared prefs file
 */
@Deprecated("Please use the implementation/import of the Application library instead.")
class SharedPrefsProperty<T : Any, U>(private val key: String? = null,
                                      private val prefsFile: String? = null,
                                      context: Context? = null) : ReadWriteProperty<T, U> {

    /**
     * Keeping only the application context means the delegate never holds an Activity alive.
     */
    private val appContext: Context? = context?.applicationContext

    override fun getValue(thisRef: T, property: KProperty<*>): U {
        // Reading through all returns any stored type without knowing U. A missing key gives null.
        return getPrefs(thisRef).all[getKey(thisRef, property)] as U
    }

    override fun setValue(thisRef: T, property: KProperty<*>, value: U) {
        val prefsEditor = getPrefs(thisRef).edit()
        val key = getKey(thisRef, property)
        // Null or an unsupported type removes the key, so assigning null clears the pref.
        when (value) {
            is String -> prefsEditor.putString(key, value)
            is Boolean -> prefsEditor.putBoolean(key, value)
            is Float -> prefsEditor.putFloat(key, value)
            is Int -> prefsEditor.putInt(key, value)
            is Long -> prefsEditor.putLong(key, value)
            is Set<*> -> prefsEditor.putStringSet(key, value as Set<String>)
            else -> {
                prefsEditor.remove(key)
            }
        }

        // apply saves to disk in the background. Later reads still see the new value at once.
        prefsEditor.apply()
    }

    /**
     * The default key looks like "MainActivity.awesomeThing". Renaming the class or property
     * orphans the stored value, and classes sharing a simple name share the key.
     */
    private fun getKey(thisRef: T, property: KProperty<*>) = key ?: thisRef::class.java.simpleName + "." + property.name

    private fun getPrefs(thisRef: T): SharedPreferences {
        // A constructor context takes precedence over the owner itself being a Context.
        val context = appContext ?: thisRef as? Context
        ?: throw IllegalArgumentException("No Context found. Pass one via constructor or use this property class within a subclass of Context.")
        // The local copy lets the null check smart-cast.
        val prefsFile = prefsFile
        return if (prefsFile == null) {
            PreferenceManager.getDefaultSharedPreferences(context)
        } else {
            context.getSharedPreferences(prefsFile, Context.MODE_PRIVATE)
        }
    }
}
