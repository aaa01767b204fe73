/*
 * Keeps a set of user properties for analytics and mirrors each one to a single Firebase-backed
 * tracker stored under the key "firebase_1". The constructor builds that tracker, configures it,
 * gives it a logger whose enabled state follows the debug flag, and puts it in the inherited
 * mTrackers map. Callers reach it by passing that key to getTracker. Each setter first stores its
 * value in a field, so the getters return what was last set, and then pushes the value to the
 * tracker as a string. Setters depend on the constructor having already registered the tracker.
 */
package co.galvania.android.core.analytic;

import android.content.Context;

import co.galvania.android.core.firebasesupport.AnalyticsFirebase;
import co.galvania.android.core.firebasesupport.AnalyticsLogger;
import co.galvania.android.core.firebasesupport.CoreAnalyticsEnvironment;
import co.galvania.android.core.firebasesupport.Tracker;

import java.util.HashMap;

public class AnalyticsEnvironmentV2 extends CoreAnalyticsEnvironment {

    // user properties
    private AgeGroup age_group;
    /**
     * Until a setter runs, these fields keep Java defaults: null for objects, 0 for the count and
     * false for the flags.
     */
    private int amount_of_feed_cards;
    private String app_language;
    private String company;
    private String department;
    private String division;
    private String domain;
    private boolean feed_has_tutorial_cards;
    private String job_title;
    private boolean location_enabled;
    private boolean push_enabled;
    private String region;
    private String subdivision;
    private String user_id;
    private String zone;

    public AgeGroup getAgeGroup() {
        return age_group;
    }

    public int getAmountOfFeedCards() {
        return amount_of_feed_cards;
    }

    public String getAppLanguage() {
        return app_language;
    }

    public String getCompany() {
        return company;
    }

    public String getDepartment() {
        return department;
    }

    public String getDivision() {
        return division;
    }

    public String getDomain() {
        return domain;
    }

    public boolean getFeedHasTutorialCards() {
        return feed_has_tutorial_cards;
    }

    public String getJobTitle() {
        return job_title;
    }

    public boolean getLocationEnabled() {
        return location_enabled;
    }

    public boolean getPushEnabled() {
        return push_enabled;
    }

    public String getRegion() {
        return region;
    }

    public String getSubdivision() {
        return subdivision;
    }

    public String getUserId() {
        return user_id;
    }

    public String getZone() {
        return zone;
    }

    public void setAgeGroup(AgeGroup age_group) {
        this.age_group = age_group;
        // getValue is called on the argument, so age_group must not be null; for example, _25_34
        // is sent as "25-34".
        getTracker("firebase_1").setVariable("age_group", age_group.getValue());
    }

    public void setAmountOfFeedCards(int amount_of_feed_cards) {
        this.amount_of_feed_cards = amount_of_feed_cards;
        // The tracker variable takes strings, so numbers and booleans go through String.valueOf;
        // 12 becomes "12" and true becomes "true".
        getTracker("firebase_1").setVariable("amount_of_feed_cards", String.valueOf(amount_of_feed_cards));
    }

    public void setAppLanguage(String app_language) {
        this.app_language = app_language;
        getTracker("firebase_1").setVariable("app_language", app_language);
    }

    public void setCompany(String company) {
        this.company = company;
        getTracker("firebase_1").setVariable("company", company);
    }

    public void setDepartment(String department) {
        this.department = department;
        getTracker("firebase_1").setVariable("department", department);
    }

    public void setDivision(String division) {
        this.division = division;
        getTracker("firebase_1").setVariable("division", division);
    }

    public void setDomain(String domain) {
        this.domain = domain;
        getTracker("firebase_1").setVariable("domain", domain);
    }

    public void setFeedHasTutorialCards(boolean feed_has_tutorial_cards) {
        this.feed_has_tutorial_cards = feed_has_tutorial_cards;
        getTracker("firebase_1").setVariable("feed_has_tutorial_cards", String.valueOf(feed_has_tutorial_cards));
    }

    public void setJobTitle(String job_title) {
        this.job_title = job_title;
        getTracker("firebase_1").setVariable("job_title", job_title);
    }

    public void setLocationEnabled(boolean location_enabled) {
        this.location_enabled = location_enabled;
        getTracker("firebase_1").setVariable("location_enabled", String.valueOf(location_enabled));
    }

    public void setPushEnabled(boolean push_enabled) {
        this.push_enabled = push_enabled;
        getTracker("firebase_1").setVariable("push_enabled", String.valueOf(push_enabled));
    }

    public void setRegion(String region) {
        this.region = region;
        getTracker("firebase_1").setVariable("region", region);
    }

    public void setSubdivision(String subdivision) {
        this.subdivision = subdivision;
        getTracker("firebase_1").setVariable("subdivision", subdivision);
    }

    @Override
    public void setUserId(String user_id) {
        // This override does not call super, so only this field and the tracker variable are
        // updated.
        this.user_id = user_id;
        getTracker("firebase_1").setVariable("user_id", user_id);
    }

    public void setZone(String zone) {
        this.zone = zone;
        getTracker("firebase_1").setVariable("zone", zone);
    }

    public AnalyticsEnvironmentV2(Context context, boolean debug) {
        super(context, "YOUR_ANALYTICS_KEY");

        // logger
        AnalyticsLogger logger = new AnalyticsLogger();
        // The same logger is attached to the tracker below, so the debug flag controls its enabled
        // state there too.
        logger.setEnabled(debug);

        // trackers
        mTrackers = new HashMap<>();

        // firebase
        Tracker firebase_1 = new AnalyticsFirebase(context, debug);
        // configurations
        firebase_1.setConfigProperty("account_track_screens_automatically", false);
        firebase_1.setConfigProperty("account_prod_android", "");
        firebase_1.setConfigProperty("account_test_android", "");
        firebase_1.setConfigProperty("account_prod_ios", "");
        firebase_1.setConfigProperty("account_test_ios", "");
        // logger
        firebase_1.setLogger(logger);

        // Every setter here and every tracking class in this package passes the key "firebase_1"
        // to getTracker. Renaming the key in one place but not the others breaks that lookup.
        mTrackers.put("firebase_1", firebase_1);

    }

    /**
     * Each constant carries the string sent to the tracker. Java identifiers cannot start with a
     * digit, so the names start with an underscore; for example, _65PLUS sends "65+".
     */
    public enum AgeGroup {
        UNKNOWN("unknown"),
        _17("-17"),
        _18_24("18-24"),
        _25_34("25-34"),
        _35_44("35-44"),
        _45_54("45-54"),
        _55_64("55-64"),
        _65PLUS("65+");

        private final String value;

        AgeGroup(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
