/*
 * Reports home screen views and card removals to the "firebase_1" tracker as "custom_event"
 * entries told apart by event_name.
 */
package co.galvania.android.core.analytic;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SpencerHomeAnalytics {

    private AnalyticsEnvironmentV2 sEnvironment;

    public SpencerHomeAnalytics(AnalyticsEnvironmentV2 sEnvironment) {
        this.sEnvironment = sEnvironment;
    }

    public void trackCardRemoved(String card_type) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("event_name", "home_card_removed");
        // card_type is sent as given; unlike the entry points elsewhere, no enum limits its
        // values.
        map.put("card_type", card_type);

        sEnvironment.getTracker("firebase_1").track("custom_event", map);
    }

    public void trackScreenHome() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("event_name", "screenview");
        map.put("screen_name", "home");

        sEnvironment.getTracker("firebase_1").track("custom_event", map);
    }

}
