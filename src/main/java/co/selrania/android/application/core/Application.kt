package co.selrania.android.application.core

import android.app.Activity
import android.os.Bundle

/**
 * Base of the app's Application. It follows its own activities and tells when the app comes to
 * the foreground (the first activity is started) and leaves it (the last started activity is
 * stopped, not counting an activity that is only recreated for a configuration change).
 * onCreateWithUi runs once, when the first activity is created, so work that is only needed for
 * a user interface is not done for a process started in the background.
 */
abstract class Application : android.app.Application(), android.app.Application.ActivityLifecycleCallbacks {

    private var startedActivities = 0
    private var changingConfigurations = false
    private var createdWithUi = false

    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(this)
    }

    open fun onCreateWithUi() {}

    open fun onAppEnterForeground() {}

    open fun onAppLeaveForeground() {}

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (!createdWithUi) {
            createdWithUi = true
            onCreateWithUi()
        }
    }

    override fun onActivityStarted(activity: Activity) {
        startedActivities++
        if (startedActivities == 1 && !changingConfigurations) onAppEnterForeground()
        changingConfigurations = false
    }

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
        startedActivities--
        changingConfigurations = activity.isChangingConfigurations
        if (startedActivities == 0 && !changingConfigurations) onAppLeaveForeground()
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
