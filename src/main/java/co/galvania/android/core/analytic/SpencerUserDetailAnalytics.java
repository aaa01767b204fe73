/*
 * Reports activity on a user's profile: opening the profile screen, contacting the person and
 * tapping a colleague listed as their manager or team member. Each method turns its enums into
 * lowercase codes, fills an insertion-ordered map starting with event_name, and hands it to the
 * "firebase_1" tracker of the constructor-supplied environment as a "custom_event". No state
 * beyond that environment is kept.
 */
package co.galvania.android.core.analytic;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SpencerUserDetailAnalytics {
    private AnalyticsEnvironmentV2 sEnvironment;

    public SpencerUserDetailAnalytics(AnalyticsEnvironmentV2 environment) { sEnvironment = environment; }

    /**
     * Same eleven codes as the entry-point enums in the module and link-library analytics.
     * USER_DETAIL lets a profile opened from another profile be reported as such.
     */
    public enum ScreenUserDetailEntryPoint {
        CARD("card"),
        DYNAMIC_LINK("dynamic_link"),
        OVERVIEW("overview"),
        DETAIL("detail"),
        GLOBAL_SEARCH("global_search"),
        DETAIL_SEARCH("detail_search"),
        PUSH_NOTIFICATION("push_notification"),
        MENU("menu"),
        QUICK_ACTION("quick_action"),
        USER_DETAIL("user_detail"),
        OTHER("other");

        private final String value;

        ScreenUserDetailEntryPoint(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Differs from the sites InteractionType only in its last member: SITE here, NAVIGATE there.
     */
    public enum InteractionType {
        EMAIL_COPY("email_copy"),
        EMAIL_SEND("email_send"),
        PHONE_MESSAGE("phone_message"),
        PHONE_CALL("phone_call"),
        PHONE_COPY("phone_copy"),
        SITE("site");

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
        USER_DETAIL("user_detail");

        private final String value;

        InteractionContext(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum ColleagueContext {
        REPORTS_TO("reports_to"),
        TEAM_MEMBER("team_member");

        private final String value;

        ColleagueContext(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public void trackScreenUserDetail(
        ScreenUserDetailEntryPoint entryPoint,
        String itemId,
        String cardType
    ) {
        Map<String, String> eventParams = new LinkedHashMap<>();
        eventParams.put("event_name", "screenview");
        eventParams.put("entry_point", entryPoint.getValue());
        eventParams.put("item_id", itemId);
        eventParams.put("card_type", cardType);
        // screen_name is fixed and inserted last, after the caller-supplied values. For example, a
        // profile opened from GLOBAL_SEARCH sends entry_point=global_search and
        // screen_name=user_detail.
        eventParams.put("screen_name", "user_detail");
        sEnvironment.getTracker("firebase_1")
             .track(
                 "custom_event",
                 eventParams
             );
    }

    public void trackInteraction(
        InteractionType interactionType,
        InteractionContext interactionContext
    ) {
        Map<String, String> eventParams = new LinkedHashMap<>();
        eventParams.put("event_name", "user_detail_interaction");
        // For example, EMAIL_COPY from USER_DETAIL sends type=email_copy and context=user_detail.
        // Both enums must be non-null.
        eventParams.put("type", interactionType.getValue());
        eventParams.put("context", interactionContext.getValue());
        sEnvironment.getTracker("firebase_1")
             .track(
                 "custom_event",
                 eventParams
             );
    }

    public void trackColleague(
        ColleagueContext colleagueContext
    ) {
        Map<String, String> eventParams = new LinkedHashMap<>();
        eventParams.put("event_name", "user_detail_colleague");
        // REPORTS_TO sends context=reports_to and TEAM_MEMBER sends context=team_member. A null
        // argument throws NullPointerException before tracking.
        eventParams.put("context", colleagueContext.getValue());
        sEnvironment.getTracker("firebase_1")
             .track(
                 "custom_event",
                 eventParams
             );
    }
}
