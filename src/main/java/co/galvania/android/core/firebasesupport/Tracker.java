package co.galvania.android.core.firebasesupport;

import java.util.Map;

/**
 * The {@link Tracker} is responsible for tracking specific
 * event data in specific attribution services.
 */

public interface Tracker {

    /**
     * getTracker calls load only while this returns false, so load should make it return true.
     */
    boolean isLoaded();

    /**
     * This returns the tracker so calls can be chained.
     */
    Tracker setHashedUserId(String hash);

    void load();

    void setVariable(String key, Object value);
    void setVariable(int id, Object value);
    void setVariable(float id, Object value);

    void setConfigProperty(String key, Object value);
    void setConfigProperty(int id, Object value);
    void setConfigProperty(float id, Object value);

    void trackNonFatal(Throwable throwable);

    /**
     * In AnalyticsFirebase, an event named "custom_event" is logged under the data's event_name.
     */
    void track(String event, Map<String, String> data);

    void setLogger(AnalyticsLogger analyticsLogger);
}
