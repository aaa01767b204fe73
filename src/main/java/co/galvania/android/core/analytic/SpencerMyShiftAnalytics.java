/*
 * Reports two shift-swap measures: how many days ahead a swap target lies and a swap time. Each
 * one is sent as a single-parameter event through the "firebase_1" tracker of the
 * constructor-supplied environment, under the name "custom_event".
 */
package co.galvania.android.core.analytic;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SpencerMyShiftAnalytics {
    private AnalyticsEnvironmentV2 sEnvironment;

    public SpencerMyShiftAnalytics(AnalyticsEnvironmentV2 environment) { sEnvironment = environment; }

    public void trackSwapTarget(int amountOfDays) {
        Map<String, String> eventParams = new LinkedHashMap<>();
        eventParams.put("event_name", "my_shift_swap_target");
        // The int is sent as decimal text. For example, 3 gives "3" and -1 gives "-1"; no range
        // check is made.
        eventParams.put("amount_of_days", String.valueOf(amountOfDays));
        sEnvironment.getTracker("firebase_1")
             .track(
                 "custom_event",
                 eventParams
             );
    }

    public void trackSwapTime(String time) {
        Map<String, String> eventParams = new LinkedHashMap<>();
        eventParams.put("event_name", "my_shift_swap_time");
        // The time is sent as supplied, so callers choose its format.
        eventParams.put("time", time);
        sEnvironment.getTracker("firebase_1")
             .track(
                 "custom_event",
                 eventParams
             );
    }
}
