/*
 * Sends absence-related user actions to the "firebase_1" tracker as "custom_event" entries, with
 * the action stored in event_name. Each method builds a fresh LinkedHashMap, so parameters keep
 * insertion order. The environment given to the constructor must already hold that tracker.
 */
package co.galvania.android.core.analytic;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SpencerAbsensesAnalytics {

    private AnalyticsEnvironmentV2 sEnvironment;

    public SpencerAbsensesAnalytics(AnalyticsEnvironmentV2 sEnvironment) {
        this.sEnvironment = sEnvironment;
    }

    public void trackCancel() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("event_name", "absences_cancel");

        sEnvironment.getTracker("firebase_1").track("custom_event", map);
    }

    public void trackEdit() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("event_name", "absences_edit");

        sEnvironment.getTracker("firebase_1").track("custom_event", map);
    }

    public void trackRequest(String absencetypegroupid, String absencetypegroupname, String absencetypeid, String absencetypename, String reason) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("event_name", "absences_request");
        // The ids and names are stored exactly as given; a null argument is put into the map as
        // null.
        map.put("absence_type_group_id", absencetypegroupid);
        map.put("absence_type_group_name", absencetypegroupname);
        map.put("absence_type_id", absencetypeid);
        map.put("absence_type_name", absencetypename);

        sEnvironment.getTracker("firebase_1").track("custom_event", map);
    }

}
