/*
 * Lets view models announce named property changes to per-name listeners through
 * PropertyChangeSupport, with this object as the event source. The OnMain variants deliver
 * directly on the main thread, or post the same call to a main-looper Handler made on first need.
 * The busy flag is one such property, announced under KEY_BUSY.
 */
package co.galvania.android.core.viewmodel

import android.os.Handler
import android.os.Looper
import java.beans.PropertyChangeEvent
import java.beans.PropertyChangeListener
import java.beans.PropertyChangeSupport

@Deprecated("Do not use this anymore will be removed in future release")
abstract class BaseViewModel {

    private var mHandler: Handler? = null

    var isBusy = false
        set(value) {
            // Only real changes fire: setting true twice fires once.
            if (field != value) {
                field = value
                firePropertyChanged(Companion.KEY_BUSY, isBusy)
            }
        }

    @Transient
    protected var changeSupport: PropertyChangeSupport = PropertyChangeSupport(this)

    companion object {
        var KEY_BUSY = "isBusy"
            private set
    }

    /**
     * Threads without a Looper get null here, so they count as off the main thread.
     */
    private fun isMainThread(): Boolean {
        return Looper.myLooper() == Looper.getMainLooper()
    }

    open fun clean() {}

    fun addPropertyChangeListener(propertyName: String, listener: PropertyChangeListener) {
        changeSupport.addPropertyChangeListener(propertyName, listener)
    }

    fun removePropertyChangeListener(propertyName: String, listener: PropertyChangeListener) {
        changeSupport.removePropertyChangeListener(propertyName, listener)
    }

    /**
     * A null old value means PropertyChangeSupport never drops the event as unchanged, so every
     * call reaches listeners.
     */
    fun firePropertyChanged(propertyName: String, newValue: Any?) {
        firePropertyChanged(propertyName, null, newValue)
    }

    /**
     * Off the main thread this returns before listeners run; they run later on the main thread.
     */
    fun firePropertyChangedOnMain(propertyName: String, newValue: Any?) {
        if (isMainThread()) {
            firePropertyChanged(propertyName, newValue)
        } else {
            checkHandler()
            mHandler!!.post { firePropertyChanged(propertyName, newValue) }
        }
    }

    fun firePropertyChangedOnMain(propertyName: String, oldValue: Any?, newValue: Any?) {
        if (isMainThread()) {
            firePropertyChanged(propertyName, oldValue, newValue)
        } else {
            checkHandler()
            mHandler!!.post { firePropertyChanged(propertyName, oldValue, newValue) }
        }
    }

    fun firePropertyChanged(propertyName: String, oldValue: Any?, newValue: Any?) {
        changeSupport.firePropertyChange(PropertyChangeEvent(this, propertyName, oldValue, newValue))
    }

    private fun checkHandler() {
        if (mHandler == null) { // Not synchronized: concurrent calls may construct two handlers, one of which gets lost.
            mHandler = Handler(Looper.getMainLooper())
        }
    }
}
