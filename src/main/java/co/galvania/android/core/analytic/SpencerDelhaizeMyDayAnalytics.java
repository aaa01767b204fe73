/*
 * Sends events for a task-based daily overview feature to the "firebase_1" tracker. Each event is
 * a "custom_event" whose event_name names the action. Attachment events add task, storage and file
 * details, while overview and print events add a category or item id and name.
 */
package co.galvania.android.core.analytic;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SpencerDelhaizeMyDayAnalytics {

    private AnalyticsEnvironmentV2 sEnvironment;

    public SpencerDelhaizeMyDayAnalytics(AnalyticsEnvironmentV2 sEnvironment) {
        this.sEnvironment = sEnvironment;
    }

    public void trackAttachment(String attachment_name, String task_id, String task_name, String mimetype, String attachment_storage_id, int file_size) {
        Map<String, String> map = new LinkedHashMap<>();
        // Keys go into a LinkedHashMap, so the tracker receives them in this order, with
        // event_name first.
        map.put("event_name", "delhaize_my_day_attachment");
        map.put("attachment_name", attachment_name);
        map.put("task_id", task_id);
        map.put("task_name", task_name);
        map.put("mimetype", mimetype);
        map.put("attachment_storage_id", attachment_storage_id);
        // file_size is an int, so it is sent as its decimal string; for example, 2048 becomes
        // "2048".
        map.put("file_size", String.valueOf(file_size));

        sEnvironment.getTracker("firebase_1").track("custom_event", map);
    }

    public void trackOverviewCategory(String category_id, String category_name) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("event_name", "delhaize_my_day_overview");
        map.put("category_id", category_id);
        map.put("category_name", category_name);

        sEnvironment.getTracker("firebase_1").track("custom_event", map);
    }

    public void trackPrint(String item_id, String item_name) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("event_name", "delhaize_my_day_detail_print");
        map.put("item_id", item_id);
        map.put("item_name", item_name);

        sEnvironment.getTracker("firebase_1").track("custom_event", map);
    }

}
