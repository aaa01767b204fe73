/*
 * Reports which link-library entry a user opened, what kind of link it was and where it was opened
 * from. trackLink turns its enums into lowercase codes and puts them in an ordered parameter map.
 * It hands that map to the "firebase_1" tracker of the environment supplied at construction, under
 * the name "custom_event".
 */
package co.galvania.android.core.analytic;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SpencerLinkLibraryAnalytics {
    private AnalyticsEnvironmentV2 sEnvironment;

    public SpencerLinkLibraryAnalytics(AnalyticsEnvironmentV2 environment) { sEnvironment = environment; }

    public enum LinkType {
        WEB_LINK("web_link"),
        MOBILE_APPLICATION("mobile_application"),
        DESKTOP_APPLICATION("desktop_application");

        private final String value;

        LinkType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Holds the same eleven codes as the entry-point enums in the module and user-detail
     * analytics, so the same origin is reported with the same text across events.
     */
    public enum LinkEntryPoint {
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

        LinkEntryPoint(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Only type and entryPoint must be non-null, because getValue is called on them. The string
     * arguments go in unchanged, and a null becomes a null map value. For example, WEB_LINK opened
     * from MENU sends type=web_link and entry_point=menu.
     */
    public void trackLink(
        String itemId,
        String itemName,
        LinkType type,
        LinkEntryPoint entryPoint,
        String cardType
    ) {
        Map<String, String> eventParams = new LinkedHashMap<>();
        eventParams.put("event_name", "link_library_link");
        eventParams.put("item_id", itemId);
        eventParams.put("item_name", itemName);
        eventParams.put("type", type.getValue());
        eventParams.put("entry_point", entryPoint.getValue());
        eventParams.put("card_type", cardType);
        sEnvironment.getTracker("firebase_1")
             .track(
                 "custom_event",
                 eventParams
             );
    }
}
