/*
 * Forwards tracking calls to Firebase Analytics. The FirebaseAnalytics instance is fetched only in
 * load, so load must run before setHashedUserId, setVariable or track. User properties come from
 * setVariable and events come from track. In track, the generic custom_event type is turned into
 * the name carried in the data.
 */
package co.galvania.android.core.firebasesupport;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

/**
 * The {@link AnalyticsFirebase} is responsible for
 * providing tracking within the Firebase ecosystem.
 */

public class AnalyticsFirebase extends CoreTracker {

    public static final String KEY_SCREEN_NAME = "screen_name";
    public static final String KEY_EVENT_NAME = "event_name";
    public static final String CUSTOM_EVENT = "custom_event";
    public static final String SCREEN = "screen";

    private FirebaseAnalytics mAnalytics;      // defaults to null

    private final Context mContext;
    private boolean mIsLoaded = false;

    public AnalyticsFirebase(final Context context, final boolean isEnabled) {
        mContext = context;
    }

    @Override
    public boolean isLoaded() {
        return mIsLoaded;
    }

    @Override
    public void load() {
        mIsLoaded = true;
        mAnalytics = FirebaseAnalytics.getInstance(mContext);
    }

    @Override
    public Tracker setHashedUserId(String hash) {
        mAnalytics.setUserId(hash);
        return this;
    }

    @Override
    public void setVariable(String name, Object data) {
        // Empty names and null values are ignored rather than sent as user properties.
        if(!TextUtils.isEmpty(name) && data != null) {
            mAnalytics.setUserProperty(name, data.toString());
        }
    }

    @Override
    public void setVariable(int index, Object data) {
        // Numeric indexes become property names as text; for example 3 becomes "3" and 2.5f
        // becomes "2.5".
        setVariable(String.valueOf(index), data);
    }

    @Override
    public void setVariable(float index, Object data) {
        setVariable(String.valueOf(index), data);
    }

    @Override
    public void track(String event, Map<String, String> data) {

        Bundle bundle = new Bundle();
        if(data != null) {
            for(String key : data.keySet()) {
                bundle.putString(key, data.get(key));
            }
        }

        // Custom events are logged under the name given in the event data
        switch (event) {
            case CUSTOM_EVENT:
                // For example, custom_event with {event_name: screenview, screen_name: about} is
                // logged as screenview with only screen_name; if event_name is absent, event
                // becomes null and nothing is logged.
                String customEvent = bundle.getString(KEY_EVENT_NAME);
                bundle.remove(KEY_EVENT_NAME);
                event = customEvent;
                break;
        }

        if(event != null) {
            mAnalytics.logEvent(event, bundle);
        }
    }

}
