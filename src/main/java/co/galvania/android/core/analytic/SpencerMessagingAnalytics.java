/*
 * Reports messaging activity: a sent message and a shared file, each tagged with the kind of
 * thread it happened in. Each method fills an insertion-ordered map that starts with event_name.
 * It passes the map to the "firebase_1" tracker of the constructor-supplied environment, under the
 * name "custom_event".
 */
package co.galvania.android.core.analytic;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SpencerMessagingAnalytics {
    private AnalyticsEnvironmentV2 sEnvironment;

    public SpencerMessagingAnalytics(AnalyticsEnvironmentV2 environment) { sEnvironment = environment; }

    public enum MessageSentThreadType {
        PERSONAL("personal"),
        GROUP("group"),
        COMPANY("company");

        private final String value;

        MessageSentThreadType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Has the same three codes as MessageSentThreadType but is a separate type, so a value of one
     * cannot be passed where the other is expected.
     */
    public enum ShareFileThreadType {
        PERSONAL("personal"),
        GROUP("group"),
        COMPANY("company");

        private final String value;

        ShareFileThreadType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public void trackMessageSent(
        String time,
        MessageSentThreadType threadType
    ) {
        Map<String, String> eventParams = new LinkedHashMap<>();
        eventParams.put("event_name", "messaging_message_sent");
        // The time text is sent exactly as given; no parsing or formatting happens here.
        eventParams.put("time", time);
        eventParams.put("thread_type", threadType.getValue());
        sEnvironment.getTracker("firebase_1")
             .track(
                 "custom_event",
                 eventParams
             );
    }

    public void trackShareFile(
        String mimetype,
        int fileSize,
        ShareFileThreadType threadType
    ) {
        Map<String, String> eventParams = new LinkedHashMap<>();
        eventParams.put("event_name", "messaging_share_file");
        eventParams.put("mimetype", mimetype);
        // The size is sent as decimal text, so 2048 becomes "2048". Because it is an int, the size
        // cannot exceed 2147483647.
        eventParams.put("file_size", String.valueOf(fileSize));
        eventParams.put("thread_type", threadType.getValue());
        sEnvironment.getTracker("firebase_1")
             .track(
                 "custom_event",
                 eventParams
             );
    }
}
