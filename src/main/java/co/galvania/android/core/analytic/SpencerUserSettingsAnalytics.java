/*
 * Builds analytics events for the user settings screens and sends each one through the tracker
 * named "firebase_1", which it gets from the environment. Every method creates a new ordered map
 * and fills it with an event_name. Screen views also get a screen_name. The map is then passed to
 * track under the generic "custom_event" type. The environment is kept from construction and asked
 * for the tracker on every call, so the tracker can be looked up and loaded lazily.
 */
package co.galvania.android.core.analytic;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SpencerUserSettingsAnalytics {
    private AnalyticsEnvironmentV2 sEnvironment;

    public SpencerUserSettingsAnalytics(AnalyticsEnvironmentV2 environmentV2) {
        sEnvironment = environmentV2;
    }

    /**
     * When the tracker is an AnalyticsFirebase, this reaches Firebase as a "screenview" event
     * carrying only screen_name "about", because the custom_event type is replaced by the
     * event_name value.
     */
    public void trackScreenAbout() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("event_name", "screenview");
        params.put("screen_name", "about");
        sEnvironment.getTracker("firebase_1")
                .track("custom_event", params);
    }

    public void trackScreenProfile() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("event_name", "screenview");
        params.put("screen_name", "profile");
        sEnvironment.getTracker("firebase_1")
                .track("custom_event", params);
    }

    public void trackScreenSettings() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("event_name", "screenview");
        params.put("screen_name", "settings");
        sEnvironment.getTracker("firebase_1")
                .track("custom_event", params);
    }

    public void trackScreenEditProfile() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("event_name", "screenview");
        params.put("screen_name", "edit_profile");
        sEnvironment.getTracker("firebase_1")
                .track("custom_event", params);
    }

    public void trackScreenPushSettings() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("event_name", "screenview");
        params.put("screen_name", "push_settings");
        sEnvironment.getTracker("firebase_1")
                .track("custom_event", params);
    }

    public void trackScreenFaq() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("event_name", "screenview");
        params.put("screen_name", "faq");
        sEnvironment.getTracker("firebase_1")
                .track("custom_event", params);
    }

    public void trackScreenPrivacyPolicy() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("event_name", "screenview");
        params.put("screen_name", "privacy_policy_details");
        sEnvironment.getTracker("firebase_1")
                .track("custom_event", params);
    }

    /**
     * Unlike the screen methods, this sends only event_name, so the event has no screen_name
     * parameter.
     */
    public void trackEditProfilePicture() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("event_name", "edit_profile_picture");
        sEnvironment.getTracker("firebase_1")
                .track("custom_event", params);
    }
}
