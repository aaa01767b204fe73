package host

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter

/**
 * Stand-in for Firebase Analytics' collection (its service can't be reached here, and the served
 * library records nothing offline): each event the app logs is kept in [events], in order, and
 * printed, so the start command shows it too. host.HostRunner adds this shadow.
 */
@Implements(FirebaseAnalytics::class)
class AnalyticsRecorder {
    @Implementation
    fun logEvent(name: String, params: Bundle?) {
        val values = params?.keySet()?.associateWith { params.get(it)?.toString() }.orEmpty()
        synchronized(events) { events += name to values }
        println("analytics: $name $values")
    }

    companion object {
        val events = mutableListOf<Pair<String, Map<String, String?>>>()

        @JvmStatic
        @Resetter
        fun reset() = synchronized(events) { events.clear() }
    }
}
