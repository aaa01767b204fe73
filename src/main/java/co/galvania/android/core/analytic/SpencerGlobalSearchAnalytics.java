/*
 * Reports global and per-section search activity to the "firebase_1" tracker. Screen views and the
 * show-more and detail-to-global actions go out as "custom_event" entries with an event_name.
 * Searches and result views instead use the "search" and "view_search_results" event types and
 * carry their parameters directly. The nested enums limit the entry point and search type to fixed
 * strings.
 */
package co.galvania.android.core.analytic;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SpencerGlobalSearchAnalytics {

    private AnalyticsEnvironmentV2 sEnvironment;

    public SpencerGlobalSearchAnalytics(AnalyticsEnvironmentV2 sEnvironment) {
        this.sEnvironment = sEnvironment;
    }

    /**
     * entry_point must not be null, since getValue is called on it. Unlike the search methods
     * below, entity is stored as given and is not lowercased.
     */
    public void trackScreenSearchDetail(ScreenSearchDetailEntryPoint entry_point, String entity, String card_type) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("event_name", "screenview");
        map.put("screen_name", "search_detail");
        map.put("entry_point", entry_point.getValue());
        map.put("entity", entity);
        map.put("card_type", card_type);

        sEnvironment.getTracker("firebase_1").track("custom_event", map);
    }

    public void trackScreenSearchGlobal() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("event_name", "screenview");
        map.put("screen_name", "search_global");

        sEnvironment.getTracker("firebase_1").track("custom_event", map);
    }

    public void trackSearch(String search_term, boolean history, SearchType type, String entity) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("search_term", search_term);
        map.put("history", String.valueOf(history));
        map.put("type", type.getValue());
        // toLowerCase uses the default locale and is called on entity, so entity must be non-null;
        // "Documents" becomes "documents". history is sent as "true" or "false", and type must be
        // non-null.
        map.put("entity", entity.toLowerCase());

        sEnvironment.getTracker("firebase_1").track("search", map);
    }

    public void trackSearchDetailToGlobal(String search_term, boolean history, String entity) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("event_name", "search_detail_to_global");
        map.put("search_term", search_term);
        map.put("history", String.valueOf(history));
        map.put("entity", entity.toLowerCase());

        sEnvironment.getTracker("firebase_1").track("custom_event", map);
    }

    /**
     * Applies the same normalization as trackSearch, except that result_entity is passed through
     * as given; for example, type DETAIL sends "detail".
     */
    public void trackSearchResult(String search_term, boolean history, SearchResultType type, String entity, String result_entity) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("search_term", search_term);
        map.put("history", String.valueOf(history));
        map.put("type", type.getValue());
        map.put("entity", entity.toLowerCase());
        map.put("result_entity", result_entity);

        sEnvironment.getTracker("firebase_1").track("view_search_results", map);
    }

    public void trackSearchShowMore(String search_term, boolean history, String entity) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("event_name", "search_global_show_more");
        map.put("search_term", search_term);
        map.put("history", String.valueOf(history));
        map.put("entity", entity.toLowerCase());

        sEnvironment.getTracker("firebase_1").track("custom_event", map);
    }

    /**
     * Has the same constants and strings as the document library's entry point enum, plus BACK,
     * which sends "back".
     */
    public enum ScreenSearchDetailEntryPoint {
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
        OTHER("other"),
        BACK("back");

        private final String value;

        ScreenSearchDetailEntryPoint(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * trackSearchResult uses this enum. Its values match SearchType, so "global" and "detail" mean
     * the same thing in both the search and result events.
     */
    public enum SearchResultType {
        GLOBAL("global"),
        DETAIL("detail");

        private final String value;

        SearchResultType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum SearchType {
        GLOBAL("global"),
        DETAIL("detail");

        private final String value;

        SearchType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
