/*
 * Reports generic module screens (overview, detail and action) for any module. The screen_name is
 * built from the module name, so one set of methods serves every module. Each method records the
 * entry point, card type and access time in an insertion-ordered map and passes it to the
 * "firebase_1" tracker of the constructor-supplied environment as a "custom_event". The only state
 * is that environment.
 */
package co.galvania.android.core.analytic;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SpencerModuleAnalytics {
    private AnalyticsEnvironmentV2 sEnvironment;

    public SpencerModuleAnalytics(AnalyticsEnvironmentV2 environment) { sEnvironment = environment; }

    /**
     * This enum and the two below share the same eleven codes with the entry-point enums in the
     * link-library and user-detail analytics. They are kept as separate types, so each method
     * accepts only its own enum.
     */
    public enum ScreenActionEntryPoint {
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

        ScreenActionEntryPoint(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum ScreenDetailEntryPoint {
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

        ScreenDetailEntryPoint(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum ScreenOverviewEntryPoint {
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

        ScreenOverviewEntryPoint(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public void trackScreenAction(
        String moduleName,
        ScreenActionEntryPoint entryPoint,
        String actionName,
        String cardType,
        String accessTime
    ) {
        // Unlike the fixed-screen classes, screen_name is inserted after entry_point and card_type
        // here, so the map's iteration order differs.
        Map<String, String> eventParams = new LinkedHashMap<>();
        eventParams.put("event_name", "screenview");
        eventParams.put("entry_point", entryPoint.getValue());
        eventParams.put("card_type", cardType);
        // Both names are lowercased with the default locale and joined with "_action_". For
        // example, moduleName "News" and actionName "Share" give "news_action_share". A null
        // moduleName or actionName throws NullPointerException.
        eventParams.put("screen_name", (moduleName).toLowerCase() + "_" + "action" + "_" + (actionName).toLowerCase());
        // accessTime is sent as given, without formatting.
        eventParams.put("access_time", accessTime);
        sEnvironment.getTracker("firebase_1")
             .track(
                 "custom_event",
                 eventParams
             );
    }

    public void trackScreenDetail(
        String moduleName,
        ScreenDetailEntryPoint entryPoint,
        String itemId,
        String itemName,
        String cardType,
        String accessTime
    ) {
        Map<String, String> eventParams = new LinkedHashMap<>();
        eventParams.put("event_name", "screenview");
        eventParams.put("entry_point", entryPoint.getValue());
        eventParams.put("item_id", itemId);
        eventParams.put("item_name", itemName);
        eventParams.put("card_type", cardType);
        // Only moduleName is lowercased; itemId and itemName pass through unchanged. For example,
        // "Events" gives "events_detail".
        eventParams.put("screen_name", (moduleName).toLowerCase() + "_" + "detail");
        eventParams.put("access_time", accessTime);
        sEnvironment.getTracker("firebase_1")
             .track(
                 "custom_event",
                 eventParams
             );
    }

    public void trackScreenOverview(
        String moduleName,
        ScreenOverviewEntryPoint entryPoint,
        String cardType,
        String accessTime
    ) {
        Map<String, String> eventParams = new LinkedHashMap<>();
        eventParams.put("event_name", "screenview");
        eventParams.put("entry_point", entryPoint.getValue());
        eventParams.put("card_type", cardType);
        // For example, moduleName "Shop" gives "shop_overview". A null moduleName throws
        // NullPointerException before the tracker is fetched.
        eventParams.put("screen_name", (moduleName).toLowerCase() + "_" + "overview");
        eventParams.put("access_time", accessTime);
        sEnvironment.getTracker("firebase_1")
             .track(
                 "custom_event",
                 eventParams
             );
    }
}
