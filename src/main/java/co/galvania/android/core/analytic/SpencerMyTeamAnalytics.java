/*
 * Holds the analytics environment passed at construction and defines no events.
 */
package co.galvania.android.core.analytic;

public final class SpencerMyTeamAnalytics {
    private AnalyticsEnvironmentV2 sEnvironment;

    public SpencerMyTeamAnalytics(AnalyticsEnvironmentV2 environment) { sEnvironment = environment; }
}
