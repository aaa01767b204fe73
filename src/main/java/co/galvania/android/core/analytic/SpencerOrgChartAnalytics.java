/*
 * Reports how a user moved through the org chart, as one event tagged with the interaction kind.
 * It is sent through the "firebase_1" tracker of the environment supplied at construction.
 */
package co.galvania.android.core.analytic;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SpencerOrgChartAnalytics {
    private AnalyticsEnvironmentV2 sEnvironment;

    public SpencerOrgChartAnalytics(AnalyticsEnvironmentV2 environment) { sEnvironment = environment; }

    public enum InteractionType {
        SWIPE("swipe"),
        CLICK("click"),
        ARROW_KEYS("arrow_keys");

        private final String value;

        InteractionType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public void trackInteraction(
        InteractionType interactionType
    ) {
        Map<String, String> eventParams = new LinkedHashMap<>();
        eventParams.put("event_name", "org_chart_interaction");
        // The enum's code becomes the type value, so ARROW_KEYS sends "arrow_keys". A null
        // argument throws NullPointerException before tracking.
        eventParams.put("type", interactionType.getValue());
        sEnvironment.getTracker("firebase_1")
             .track(
                 "custom_event",
                 eventParams
             );
    }
}
