/*
 * Property delegate that holds its value through a WeakReference, so the owner does not keep it
 * alive; reads return null once the object is collected.
 */
package co.selrania.android.kotlin

import java.lang.ref.WeakReference

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

@Deprecated(
    message = "Please use the import of the November Five Utils Library"
)
class WeakRef<T> : ReadWriteProperty<Any, T?> {

    private var value: WeakReference<T?>? = null

    override fun getValue(thisRef: Any, property: KProperty<*>): T? = value?.get()
    override fun setValue(thisRef: Any, property: KProperty<*>, value: T?) {
        // Null clears the reference instead of wrapping null.
        if (value != null) this.value = WeakReference(value) else this.value = null
    }
}
