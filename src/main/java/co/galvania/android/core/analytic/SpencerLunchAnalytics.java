/*
 * Holds the analytics environment passed at construction and defines no events.
 */
package co.galvania.android.core.analytic;

public final class SpencerLunchAnalytics {
    private AnalyticsEnvironmentV2 sEnvironment;

    public SpencerLunchAnalytics(AnalyticsEnvironmentV2 environment) { sEnvironment = environment; }
}
