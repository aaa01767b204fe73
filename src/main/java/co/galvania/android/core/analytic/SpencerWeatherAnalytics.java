/*
 * Sends weather settings events through the environment's "firebase_1" tracker, using the same
 * custom_event layout as the user settings analytics: event_name names the event and the other
 * entries become its parameters.
 */
package co.galvania.android.core.analytic;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SpencerWeatherAnalytics {
    private AnalyticsEnvironmentV2 sEnvironment;

    public SpencerWeatherAnalytics(AnalyticsEnvironmentV2 environmentV2) {
        sEnvironment = environmentV2;
    }

    public void trackScreenSettings() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("event_name", "screenview");
        params.put("screen_name", "weather_settings");
        sEnvironment.getTracker("firebase_1")
                .track("custom_event", params);
    }

    /**
     * The flag is sent as text, so enabled is either "true" or "false".
     */
    public void trackToggle(boolean state) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("event_name", "weather_settings_toggle");
        params.put("enabled", String.valueOf(state));
        sEnvironment.getTracker("firebase_1")
                .track("custom_event", params);
    }
}
