/*
 * Reports company-news activity: opening attachments, images, links, videos and topics,
 * bookmarking, and viewing the detail, bookmarks and settings screens. Each method builds an
 * insertion-ordered string map with event_name first and hands it to the "firebase_1" tracker of
 * the constructor-supplied environment, under the name "custom_event". No enums are used here.
 * Every argument is either a String passed through unchanged or a primitive turned into text, so
 * null strings arrive as null values rather than failing.
 */
package co.galvania.android.core.analytic;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SpencerNewsAnalytics {
    private AnalyticsEnvironmentV2 sEnvironment;

    public SpencerNewsAnalytics(AnalyticsEnvironmentV2 environment) { sEnvironment = environment; }

    public void trackAttachment(
        String attachmentName,
        String itemId,
        String itemName,
        String mimetype,
        String storageId,
        int fileSize
    ) {
        Map<String, String> eventParams = new LinkedHashMap<>();
        eventParams.put("event_name", "company_news_attachment");
        eventParams.put("attachment_name", attachmentName);
        eventParams.put("item_id", itemId);
        eventParams.put("item_name", itemName);
        eventParams.put("mimetype", mimetype);
        eventParams.put("storage_id", storageId);
        // The file size is sent as decimal text. For example, 512000 gives "512000".
        eventParams.put("file_size", String.valueOf(fileSize));
        sEnvironment.getTracker("firebase_1")
             .track(
                 "custom_event",
                 eventParams
             );
    }

    /**
     * This event names its keys publication_id and news_item_name, unlike the item_id and
     * item_name used by the other news events. Reports that match events by key must handle both
     * spellings.
     */
    public void trackBookmark(
        boolean bookmarked,
        String publicationId,
        String newsItemName
    ) {
        Map<String, String> eventParams = new LinkedHashMap<>();
        eventParams.put("event_name", "company_news_bookmark");
        // The boolean is sent as the text "true" or "false".
        eventParams.put("bookmarked", String.valueOf(bookmarked));
        eventParams.put("publication_id", publicationId);
        eventParams.put("news_item_name", newsItemName);
        sEnvironment.getTracker("firebase_1")
             .track(
                 "custom_event",
                 eventParams
             );
    }

    public void trackDetailImage(
        String itemId,
        String itemName
    ) {
        Map<String, String> eventParams = new LinkedHashMap<>();
        eventParams.put("event_name", "company_news_detail_image");
        eventParams.put("item_id", itemId);
        eventParams.put("item_name", itemName);
        sEnvironment.getTracker("firebase_1")
             .track(
                 "custom_event",
                 eventParams
             );
    }

    public void trackDetailLink(
        String link,
        String itemId,
        String itemName
    ) {
        Map<String, String> eventParams = new LinkedHashMap<>();
        eventParams.put("event_name", "company_news_detail_link");
        eventParams.put("link", link);
        eventParams.put("item_id", itemId);
        eventParams.put("item_name", itemName);
        sEnvironment.getTracker("firebase_1")
             .track(
                 "custom_event",
                 eventParams
             );
    }

    /**
     * Sends the same keys as trackOverviewTopic. Only event_name shows whether a topic was opened
     * from a detail or from the overview.
     */
    public void trackDetailTopic(
        String topicId,
        String topicName
    ) {
        Map<String, String> eventParams = new LinkedHashMap<>();
        eventParams.put("event_name", "company_news_detail_topic");
        eventParams.put("topic_id", topicId);
        eventParams.put("topic_name", topicName);
        sEnvironment.getTracker("firebase_1")
             .track(
                 "custom_event",
                 eventParams
             );
    }

    public void trackDetailVideo(
        String itemId,
        String itemName
    ) {
        Map<String, String> eventParams = new LinkedHashMap<>();
        eventParams.put("event_name", "company_news_detail_video");
        eventParams.put("item_id", itemId);
        eventParams.put("item_name", itemName);
        sEnvironment.getTracker("firebase_1")
             .track(
                 "custom_event",
                 eventParams
             );
    }

    public void trackOverviewTopic(
        String topicId,
        String topicName
    ) {
        Map<String, String> eventParams = new LinkedHashMap<>();
        eventParams.put("event_name", "company_news_overview_topic");
        eventParams.put("topic_id", topicId);
        eventParams.put("topic_name", topicName);
        sEnvironment.getTracker("firebase_1")
             .track(
                 "custom_event",
                 eventParams
             );
    }

    /**
     * entryPoint is a plain String here, not one of the entry-point enums other classes use. Any
     * text, including null, is accepted and sent as is.
     */
    public void trackDetail(
        String entryPoint,
        String itemId,
        String itemName,
        String cardType
    ) {
        Map<String, String> eventParams = new LinkedHashMap<>();
        eventParams.put("event_name", "screenview");
        // Uses the fixed screen_name "company_news_detail". This matches what
        // SpencerModuleAnalytics.trackScreenDetail would build for moduleName "company_news", but
        // this event sends no access_time.
        eventParams.put("screen_name", "company_news_detail");
        eventParams.put("entry_point", entryPoint);
        eventParams.put("item_id", itemId);
        eventParams.put("item_name", itemName);
        eventParams.put("card_type", cardType);
        sEnvironment.getTracker("firebase_1")
             .track(
                 "custom_event",
                 eventParams
             );
    }

    public void trackScreenBookmarks() {
        Map<String, String> eventParams = new LinkedHashMap<>();
        eventParams.put("event_name", "screenview");
        eventParams.put("screen_name", "company_news_bookmarks");
        sEnvironment.getTracker("firebase_1")
             .track(
                 "custom_event",
                 eventParams
             );
    }

    /**
     * Same pattern as trackScreenBookmarks, differing only in screen_name.
     */
    public void trackScreenSettings() {
        Map<String, String> eventParams = new LinkedHashMap<>();
        eventParams.put("event_name", "screenview");
        eventParams.put("screen_name", "company_news_settings");
        sEnvironment.getTracker("firebase_1")
             .track("custom_event", eventParams);
    }
}
