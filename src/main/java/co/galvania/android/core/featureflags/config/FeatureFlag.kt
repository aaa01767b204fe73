/*
 * Built-in feature flags known to the app, each with a lookup key, a display title, an explanation
 * and a fallback value.
 */
package co.galvania.android.core.featureflags.config

/**
 * defaultValue stays false unless an entry passes true; providers return it when they hold no
 * usable value for the key.
 */
enum class FeatureFlag(
    override val key: String,
    override val title: String,
    override val explanation: String,
    override val defaultValue: Boolean = false
) : Feature {
    MIXPANEL("mixpanel", "MixPanel", "MixPanel analytics service"),
    RN_HOME_SCREEN("rn_home_screen", "React Native Home screen", "Replaces native home screen with React Native one"),
    SHOW_DASHBOARD_ANNOUNCEMENT("show_dashboard_announcement", "Show dashboard annoucement", "Shows announcement for dashboard for existing customers"),
    /**
     * Only this entry and REACTIONS default to enabled.
     */
    MEASUREMENTS("measurements", "Measurements", "Sends a number of client events to event hub", true),
    REACTIONS("reactions", "Reactions", "Allow user to react to a news article", true),
    LAUNCHPAD("Launchpad", "Launchpad", "Show the launchpad", false) ,
    NEWS_DETAIL_V2("news_detail_v2", "RN News Detail V2", "Show new RN news detail instead of native one", false);
}
