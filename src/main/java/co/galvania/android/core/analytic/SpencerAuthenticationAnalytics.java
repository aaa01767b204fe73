/*
 * Reports authentication screens and events to the "firebase_1" tracker of the shared environment.
 * Screen views go out as "custom_event" with event_name "screenview" plus a screen_name. Logout
 * and session expiry are "custom_event" entries with their own event_name. A login uses the
 * separate "login" event type, and its parameters come from the two nested enums. The tracker
 * receives the enum string values, not the constant names.
 */
package co.galvania.android.core.analytic;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SpencerAuthenticationAnalytics {

    private AnalyticsEnvironmentV2 sEnvironment;

    public SpencerAuthenticationAnalytics(AnalyticsEnvironmentV2 sEnvironment) {
        this.sEnvironment = sEnvironment;
    }

    public void trackExplicitLogout() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("event_name", "explicit_logout");

        sEnvironment.getTracker("firebase_1").track("custom_event", map);
    }

    /**
     * Both enum arguments are dereferenced, so neither may be null. For example, EXPLICIT_LOGOUT
     * with LOGIN_SSO sends entry_point "explicit_logout" and authentication_method "login_sso".
     * Unlike the custom events, no event_name key is added here; the event type itself is "login".
     */
    public void trackLogin(LoginEntryPoint entry_point, LoginAuthenticationMethod authentication_method) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("entry_point", entry_point.getValue());
        map.put("authentication_method", authentication_method.getValue());

        sEnvironment.getTracker("firebase_1").track("login", map);
    }

    public void trackScreenLoggedOut() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("event_name", "screenview");
        map.put("screen_name", "logged_out");

        sEnvironment.getTracker("firebase_1").track("custom_event", map);
    }

    public void trackScreenLogin() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("event_name", "screenview");
        map.put("screen_name", "login");

        sEnvironment.getTracker("firebase_1").track("custom_event", map);
    }

    public void trackScreenSessionExpired() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("event_name", "screenview");
        map.put("screen_name", "session_expired");

        sEnvironment.getTracker("firebase_1").track("custom_event", map);
    }

    public void trackSessionExpired(float session_length) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("event_name", "session_expired");
        // The float is written with String.valueOf, so 90.5f becomes "90.5" and 60f becomes
        // "60.0".
        map.put("session_length", String.valueOf(session_length));

        sEnvironment.getTracker("firebase_1").track("custom_event", map);
    }

    public enum LoginAuthenticationMethod {
        REGISTER_EMAIL("register_email"),
        REGISTER_PHONE("register_phone"),
        LOGIN_SSO("login_sso"),
        LOGIN_EMAIL("login_email"),
        LOGIN_PHONE("login_phone"),
        UNKNOWN("unknown");

        private final String value;

        LoginAuthenticationMethod(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum LoginEntryPoint {
        CLEAN("clean"),
        SESSION_EXPIRED("session_expired"),
        EXPLICIT_LOGOUT("explicit_logout");

        private final String value;

        LoginEntryPoint(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
