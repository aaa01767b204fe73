/*
 * Measures the milliseconds between addTimer and getIntervalAndRemove for the same key.
 */
package co.galvania.android.core.analytics

import org.joda.time.DateTime

class TimeKeeper {

    val times = HashMap<String, DateTime>()

    fun addTimer(key: String) {
        times[key] = DateTime.now()
    }

    /**
     * Returns null if no timer was started for this key, and each reading deletes its start time.
     */
    fun getIntervalAndRemove(key: String): Int? {
        times[key]?.let {
            times.remove(key)

            val end = DateTime.now()
            return end.millis.toInt() - it.millis.toInt()
        } ?: return null
    }

}
