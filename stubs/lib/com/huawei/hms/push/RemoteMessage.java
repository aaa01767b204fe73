/*
 * Stand-in for the Huawei HMS SDK, which can't be had here (it is not served on Maven Central):
 * only the members the app calls. On this machine Huawei Mobile Services are never available, so
 * the app picks Google services or UNKNOWN; calls that need the services fail.
 */
package com.huawei.hms.push;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A push message held in a Bundle. Its data payload is a JSON object of strings.
 */
public class RemoteMessage {

    private static final String FROM = "from";
    private static final String TO = "to";
    private static final String MESSAGE_ID = "message_id";
    private static final String MESSAGE_TYPE = "message_type";
    private static final String COLLAPSE_KEY = "collapse_key";
    private static final String DATA = "data";
    private static final String PRIORITY = "priority";
    private static final String ORIGINAL_PRIORITY = "original_priority";
    private static final String SENT_TIME = "sent_time";
    private static final String TTL = "ttl";
    private static final String NOTIFICATION_TITLE = "notification_title";
    private static final String NOTIFICATION_BODY = "notification_body";

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = new Bundle(bundle);
    }

    public String getFrom() {
        return bundle.getString(FROM);
    }

    public String getTo() {
        return bundle.getString(TO);
    }

    public String getMessageId() {
        return bundle.getString(MESSAGE_ID);
    }

    /**
     * The data payload as a JSON object text; "{}" when there is none.
     */
    public String getData() {
        return bundle.getString(DATA, "{}");
    }

    public String getMessageType() {
        return bundle.getString(MESSAGE_TYPE);
    }

    public int getPriority() {
        return bundle.getInt(PRIORITY);
    }

    public int getOriginalPriority() {
        return bundle.getInt(ORIGINAL_PRIORITY);
    }

    public long getSentTime() {
        return bundle.getLong(SENT_TIME);
    }

    public String getCollapseKey() {
        return bundle.getString(COLLAPSE_KEY);
    }

    public int getTtl() {
        return bundle.getInt(TTL);
    }

    /**
     * Null for a message with neither a notification title nor body.
     */
    public Notification getNotification() {
        String title = bundle.getString(NOTIFICATION_TITLE);
        String body = bundle.getString(NOTIFICATION_BODY);
        return title == null && body == null ? null : new Notification(title, body);
    }

    public static class Notification {

        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }

    public static class Builder {

        private final Bundle bundle = new Bundle();
        private final Map<String, String> data = new HashMap<>();

        public Builder(String to) {
            bundle.putString(TO, to);
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public Builder setData(Map<String, String> data) {
            this.data.clear();
            this.data.putAll(data);
            return this;
        }

        public Builder clearData() {
            data.clear();
            return this;
        }

        public Builder setMessageId(String messageId) {
            bundle.putString(MESSAGE_ID, messageId);
            return this;
        }

        public Builder setMessageType(String messageType) {
            bundle.putString(MESSAGE_TYPE, messageType);
            return this;
        }

        public Builder setCollapseKey(String collapseKey) {
            bundle.putString(COLLAPSE_KEY, collapseKey);
            return this;
        }

        public RemoteMessage build() {
            bundle.putString(DATA, new JSONObject(data).toString());
            return new RemoteMessage(bundle);
        }
    }
}
