/*
 * Base for trackers that turns the variable, config property and non-fatal calls into no-ops and
 * lets subclasses send event data to an optional AnalyticsLogger. Subclasses still implement
 * isLoaded, load, setHashedUserId and track, and can call log or isLoggingEnabled from them.
 */
package co.galvania.android.core.firebasesupport;

import java.util.Map;

/**
 * The {@link CoreTracker} provides default empty implementations
 * and optional logging of event data through an {@link AnalyticsLogger}.
 */
public abstract class CoreTracker implements Tracker {

    private AnalyticsLogger mLogger;

    @Override
    public void setLogger(AnalyticsLogger logger) {
        mLogger = logger;
    }

    protected void log(String key, String event, Map<String, String> data) {
        if(mLogger != null) {
            mLogger.log(key, event, data);
        }
    }

    /**
     * Logging counts as enabled only when a logger is set and reports itself enabled; log itself
     * checks only that a logger is set.
     */
    protected boolean isLoggingEnabled() {
        return mLogger != null && mLogger.isEnabled();
    }

    @Override
    public void setVariable(String key, Object value) {}

    @Override
    public void setVariable(int id, Object value) {}

    @Override
    public void setVariable(float id, Object value) {}

    @Override
    public void setConfigProperty(String key, Object value) {}

    @Override
    public void setConfigProperty(int id, Object value) {}

    @Override
    public void setConfigProperty(float id, Object value) {}

    @Override
    public void trackNonFatal(Throwable throwable) {}
}
