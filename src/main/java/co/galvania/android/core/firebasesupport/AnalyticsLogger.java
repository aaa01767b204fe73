package co.galvania.android.core.firebasesupport;

import android.util.Log;

import java.util.Map;

/**
 * Writes tracked analytics events to the device log while enabled, so they can be checked during
 * development.
 */
public class AnalyticsLogger {

    private static final String TAG = "Analytics";

    private boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void log(String key, String event, Map<String, String> data) {
        if (enabled) {
            Log.d(TAG, "[" + key + "] " + event + " " + data);
        }
    }
}
