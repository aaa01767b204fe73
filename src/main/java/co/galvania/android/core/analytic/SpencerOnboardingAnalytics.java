/*
 * Reports the onboarding screens: language choice, welcome and the privacy policy. The
 * privacy-policy screen name carries the policy type. Each method builds a "screenview" map and
 * passes it to the "firebase_1" tracker of the constructor-supplied environment, under the name
 * "custom_event".
 */
package co.galvania.android.core.analytic;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SpencerOnboardingAnalytics {
    private AnalyticsEnvironmentV2 sEnvironment;

    public SpencerOnboardingAnalytics(AnalyticsEnvironmentV2 environment) { sEnvironment = environment; }

    public enum ScreenPrivacyPolicyType {
        IMPLICIT("implicit"),
        EXPLICIT("explicit");

        private final String value;

        ScreenPrivacyPolicyType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public void trackScreenLanguage() {
        Map<String, String> eventParams = new LinkedHashMap<>();
        eventParams.put("event_name", "screenview");
        eventParams.put("screen_name", "language");
        sEnvironment.getTracker("firebase_1")
             .track(
                 "custom_event",
                 eventParams
             );
    }

    public void trackScreenPrivacyPolicy(ScreenPrivacyPolicyType type) {
        Map<String, String> eventParams = new LinkedHashMap<>();
        eventParams.put("event_name", "screenview");
        // The type code is appended after an underscore. IMPLICIT gives "privacy_policy_implicit"
        // and EXPLICIT gives "privacy_policy_explicit". A null type throws NullPointerException.
        eventParams.put("screen_name", "privacy_policy" + "_" + type.getValue());
        sEnvironment.getTracker("firebase_1")
             .track(
                 "custom_event",
                 eventParams
             );
    }

    public void trackScreenWelcome() {
        Map<String, String> eventParams = new LinkedHashMap<>();
        eventParams.put("event_name", "screenview");
        eventParams.put("screen_name", "welcome");
        sEnvironment.getTracker("firebase_1")
             .track(
                 "custom_event",
                 eventParams
             );
    }
}
