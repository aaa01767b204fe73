/*
 * Holds the shared analytics environment but defines no tracking methods, so creating one sends
 * nothing.
 */
package co.galvania.android.core.analytic;

public final class SpencerEmergenciesAnalytics {

    private AnalyticsEnvironmentV2 sEnvironment;

    public SpencerEmergenciesAnalytics(AnalyticsEnvironmentV2 sEnvironment) {
        this.sEnvironment = sEnvironment;
    }

}
