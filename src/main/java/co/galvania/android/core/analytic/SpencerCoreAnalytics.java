/*
 * Bundles per-feature tracking objects that all share one AnalyticsEnvironmentV2. The constructor
 * creates nine of them eagerly, one per field, so each getter returns the same instance on every
 * call. getAnalytics instead builds a new instance of any class with a public constructor taking
 * the environment, which also reaches tracking classes that are not held in a field.
 */
package co.galvania.android.core.analytic;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class SpencerCoreAnalytics {

    private AnalyticsEnvironmentV2 sEnvironment;

    private SpencerAuthenticationAnalytics spencerAuthenticationAnalytics;
    private SpencerGlobalSearchAnalytics spencerGlobalSearchAnalytics;
    private SpencerIntakeAnalytics spencerIntakeAnalytics;
    private SpencerLunchAnalytics spencerLunchAnalytics;
    private SpencerModuleAnalytics spencerModuleAnalytics;
    private SpencerSitesAnalytics spencerSitesAnalytics;
    private SpencerOnboardingAnalytics spencerOnboardingAnalytics;
    private SpencerUserDetailAnalytics spencerUserDetailAnalytics;
    private SpencerUserSettingsAnalytics spencerUserSettingsAnalytics;

    public SpencerCoreAnalytics(AnalyticsEnvironmentV2 sEnvironment) {
        // Every held tracking object gets this same environment, so all of them send through the
        // one tracker it holds and share its user properties.
        this.sEnvironment = sEnvironment;
        spencerAuthenticationAnalytics = new SpencerAuthenticationAnalytics(this.sEnvironment);
        spencerGlobalSearchAnalytics = new SpencerGlobalSearchAnalytics(this.sEnvironment);
        spencerIntakeAnalytics = new SpencerIntakeAnalytics(this.sEnvironment);
        spencerLunchAnalytics = new SpencerLunchAnalytics(this.sEnvironment);
        spencerModuleAnalytics = new SpencerModuleAnalytics(this.sEnvironment);
        spencerSitesAnalytics = new SpencerSitesAnalytics(this.sEnvironment);
        spencerOnboardingAnalytics = new SpencerOnboardingAnalytics(this.sEnvironment);
        spencerUserDetailAnalytics = new SpencerUserDetailAnalytics(this.sEnvironment);
        spencerUserSettingsAnalytics = new SpencerUserSettingsAnalytics(this.sEnvironment);
    }


    public AnalyticsEnvironmentV2 getsEnvironment() {
        return sEnvironment;
    }

    public SpencerAuthenticationAnalytics getSpencerAuthenticationAnalytics() {
        return spencerAuthenticationAnalytics;
    }

    public SpencerGlobalSearchAnalytics getSpencerGlobalSearchAnalytics() {
        return spencerGlobalSearchAnalytics;
    }

    public SpencerIntakeAnalytics getSpencerIntakeAnalytics() {
        return spencerIntakeAnalytics;
    }

    public SpencerLunchAnalytics getSpencerLunchAnalytics() {
        return spencerLunchAnalytics;
    }

    public SpencerModuleAnalytics getSpencerModuleAnalytics() {
        return spencerModuleAnalytics;
    }

    public SpencerSitesAnalytics getSpencerSitesAnalytics() {
        return spencerSitesAnalytics;
    }

    public SpencerOnboardingAnalytics getSpencerOnboardingAnalytics() {
        return spencerOnboardingAnalytics;
    }

    public SpencerUserDetailAnalytics getSpencerUserDetailAnalytics() {
        return spencerUserDetailAnalytics;
    }

    public SpencerUserSettingsAnalytics getSpencerUserSettingsAnalytics() {
        return spencerUserSettingsAnalytics;
    }

    /**
     * Finds the public constructor that takes exactly one AnalyticsEnvironmentV2 and calls it with
     * the stored environment. Each call makes a fresh instance and nothing is cached; for example,
     * getAnalytics(SpencerHomeAnalytics.class) returns a new home tracker each time.
     */
    public <T> T getAnalytics(Class<T> clazz) {
        try {
            Constructor<T> constructor = clazz.getConstructor(AnalyticsEnvironmentV2.class);
            return constructor.newInstance(sEnvironment);

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        // This line is reached after one of the four caught reflection exceptions, such as a class
        // with no public (AnalyticsEnvironmentV2) constructor or a constructor that throws. The
        // stack trace is printed and null is returned, so callers must check for null.
        return null;
    }

}
