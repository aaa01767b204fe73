/*
 * Reports task-assistant use: approving or rejecting a task, and how many tasks of a type exist.
 * Each method builds an insertion-ordered map and passes it to the "firebase_1" tracker of the
 * environment supplied at construction, under the name "custom_event".
 */
package co.galvania.android.core.analytic;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SpencerTaskAssistantAnalytics {
    private AnalyticsEnvironmentV2 sEnvironment;

    public SpencerTaskAssistantAnalytics(AnalyticsEnvironmentV2 environment) { sEnvironment = environment; }

    public enum InteractionAction {
        APPROVE("approve"),
        REJECT("reject");

        private final String value;

        InteractionAction(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public void trackInteraction(
        String taskType,
        InteractionAction action,
        String time,
        int age
    ) {
        Map<String, String> eventParams = new LinkedHashMap<>();
        // The action is folded into the event name rather than sent as a parameter. APPROVE gives
        // "task_assistant_interaction_approve" and REJECT gives
        // "task_assistant_interaction_reject", so the two are counted as separate events.
        eventParams.put("event_name", "task_assistant_interaction" + "_" + action.getValue());
        eventParams.put("task_type", taskType);
        eventParams.put("time", time);
        // age is sent as decimal text and time as supplied. For example, age 7 gives "7".
        eventParams.put("age", String.valueOf(age));
        sEnvironment.getTracker("firebase_1")
             .track(
                 "custom_event",
                 eventParams
             );
    }

    public void trackTaskAmount(String taskType, int amount) {
        Map<String, String> eventParams = new LinkedHashMap<>();
        eventParams.put("event_name", "task_assistant_task_amount");
        eventParams.put("task_type", taskType);
        // The count is sent as decimal text, so 0 gives "0". Negative values are not rejected.
        eventParams.put("amount", String.valueOf(amount));
        sEnvironment.getTracker("firebase_1")
             .track(
                 "custom_event",
                 eventParams
             );
    }
}
