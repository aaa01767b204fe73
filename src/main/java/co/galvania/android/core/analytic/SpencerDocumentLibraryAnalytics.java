/*
 * Reports document library events to the "firebase_1" tracker as one "custom_event" with
 * event_name "document_library_document". The nested enum limits the entry point to fixed strings,
 * while item, mimetype and card type are passed through as given.
 */
package co.galvania.android.core.analytic;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SpencerDocumentLibraryAnalytics {

    private AnalyticsEnvironmentV2 sEnvironment;

    public SpencerDocumentLibraryAnalytics(AnalyticsEnvironmentV2 sEnvironment) {
        this.sEnvironment = sEnvironment;
    }

    public void trackDocument(String item_id, String item_name, DocumentEntryPoint entry_point, String mimetype, int file_size, String card_type) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("event_name", "document_library_document");
        map.put("item_id", item_id);
        map.put("item_name", item_name);
        // getValue is called on entry_point, so it must not be null; for example, QUICK_ACTION
        // sends "quick_action".
        map.put("entry_point", entry_point.getValue());
        map.put("mimetype", mimetype);
        map.put("file_size", String.valueOf(file_size));
        map.put("card_type", card_type);

        sEnvironment.getTracker("firebase_1").track("custom_event", map);
    }

    public enum DocumentEntryPoint {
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

        DocumentEntryPoint(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
