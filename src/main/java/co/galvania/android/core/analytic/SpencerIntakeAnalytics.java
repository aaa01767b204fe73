/*
 * Sends intake-flow analytics: views of the location-permission, push-permission and update
 * screens, plus the user's answer to the update prompt. Each method builds a fresh
 * insertion-ordered map of string parameters with event_name first. It then fetches the tracker
 * named "firebase_1" from the environment given at construction and passes it the map under the
 * name "custom_event". Apart from that environment, no state is shared, so the methods may be
 * called in any order.
 */
package co.galvania.android.core.analytic;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SpencerIntakeAnalytics {
    /**
     * Set once by the constructor and read by every track method to look up the tracker on each
     * call.
     */
    private AnalyticsEnvironmentV2 sEnvironment;

    public SpencerIntakeAnalytics(AnalyticsEnvironmentV2 environment) { sEnvironment = environment; }

    public enum UpdateAction {
        INSTALLED("installed"),
        SKIPPED("skipped");

        private final String value;

        UpdateAction(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * All three screen methods send event_name "screenview" and differ only in screen_name, so
     * screens are told apart by that key rather than by separate event names.
     */
    public void trackScreenPermissionLocation() {
        Map<String, String> eventParams = new LinkedHashMap<>();
        eventParams.put("event_name", "screenview");
        eventParams.put("screen_name", "permission_location");
        sEnvironment.getTracker("firebase_1")
             .track(
                 "custom_event",
                 eventParams
             );
    }

    public void trackScreenPermissionPush() {
        Map<String, String> eventParams = new LinkedHashMap<>();
        eventParams.put("event_name", "screenview");
        eventParams.put("screen_name", "permission_push");
        sEnvironment.getTracker("firebase_1")
             .track(
                 "custom_event",
                 eventParams
             );
    }

    public void trackScreenUpdate() {
        Map<String, String> eventParams = new LinkedHashMap<>();
        eventParams.put("event_name", "screenview");
        eventParams.put("screen_name", "update");
        sEnvironment.getTracker("firebase_1")
             .track(
                 "custom_event",
                 eventParams
             );
    }

    public void trackUpdate(
        UpdateAction action
    ) {
        Map<String, String> eventParams = new LinkedHashMap<>();
        eventParams.put("event_name", "update");
        // The enum's lowercase code is sent, so SKIPPED yields action=skipped. A null action
        // throws NullPointerException here, before any tracker is fetched.
        eventParams.put("action", action.getValue());
        sEnvironment.getTracker("firebase_1")
             .track(
                 "custom_event",
                 eventParams
             );
    }
}
