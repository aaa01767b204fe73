package co.galvania.android.reactnativebridge

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import java.lang.ref.WeakReference

/**
 * Keeps the app's React Native host, the packages it is built with and the activity currently
 * in front, for the bridge modules that need one.
 */
object RNHostKeeper {

    private lateinit var application: Application
    private var resumedActivity: WeakReference<Activity>? = null

    /**
     * Packages are read when the host builds its instance manager, so they must be appended before
     * the React context is first created.
     */
    val rnPackages: MutableList<ReactPackage> = mutableListOf()

    val reactNativeHost: ReactNativeHost by lazy {
        object : ReactNativeHost(application) {
            override fun getUseDeveloperSupport() = false

            override fun getPackages(): List<ReactPackage> = rnPackages
        }
    }

    /** The activity last resumed, until it is destroyed. */
    val currentActivity: Activity?
        get() = resumedActivity?.get()

    val currentAppCompatActivity: AppCompatActivity?
        get() = currentActivity as? AppCompatActivity

    /** Called from the Application's constructor: only keeps it and follows its activities. */
    fun init(app: Application) {
        application = app
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                resumedActivity = WeakReference(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                if (currentActivity == activity) resumedActivity = null
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    fun appendReactNativePackage(reactPackage: ReactPackage) {
        rnPackages.add(reactPackage)
    }
}
