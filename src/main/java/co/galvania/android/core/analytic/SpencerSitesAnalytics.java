/*
 * Reports contact and navigation actions on a site, along with whether they happened from search
 * or from the site detail. The single method sends both codes through the "firebase_1" tracker of
 * the constructor-supplied environment, under the name "custom_event".
 */
package co.galvania.android.core.analytic;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SpencerSitesAnalytics {
    private AnalyticsEnvironmentV2 sEnvironment;

    public SpencerSitesAnalytics(AnalyticsEnvironmentV2 environment) { sEnvironment = environment; }

    /**
     * Shares five codes with the user-detail InteractionType. NAVIGATE is unique to sites, where
     * the user-detail version has SITE instead.
     */
    public enum InteractionType {
        EMAIL_COPY("email_copy"),
        EMAIL_SEND("email_send"),
        PHONE_MESSAGE("phone_message"),
        PHONE_CALL("phone_call"),
        PHONE_COPY("phone_copy"),
        NAVIGATE("navigate");

        private final String value;

        InteractionType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum InteractionContext {
        SEARCH_ACTION("search_action"),
        SITE_DETAIL("site_detail");

        private final String value;

        InteractionContext(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public void trackInteraction(
        InteractionType interactionType,
        InteractionContext interactionContext
    ) {
        Map<String, String> eventParams = new LinkedHashMap<>();
        eventParams.put("event_name", "site_detail_interaction");
        // For example, PHONE_CALL from SEARCH_ACTION sends type=phone_call and
        // context=search_action. Both arguments must be non-null.
        eventParams.put("type", interactionType.getValue());
        eventParams.put("context", interactionContext.getValue());
        sEnvironment.getTracker("firebase_1")
             .track(
                 "custom_event",
                 eventParams
             );
    }
}
