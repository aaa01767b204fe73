/*
 * Launches an Activity or swaps in a Fragment while letting the caller fill in extras on a real
 * instance of the target class. Each function builds a throwaway instance through its public
 * no-arg constructor, so constructor exceptions propagate to the caller. The optional params
 * lambda runs on that instance, for example to set FragmentExtras-backed properties. Afterwards
 * only its intent or its arguments Bundle is used to start the real screen.
 */
package co.selrania.android.kotlin.navigation

import android.app.Activity
import android.app.FragmentManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.annotation.IdRes
import kotlin.reflect.KClass

@Deprecated("Please use the new implementation in the November Five Navigation Library instead")
inline fun <K : KClass<A>, reified A: Activity> Context.startActivity(activityClass: K,
                                                                      intent: Intent = Intent(),
                                                                      noinline params: ((A) -> Unit)? = null) {
    // The component is set before params runs, so the lambda sees an intent that already targets
    // the class.
    intent.component = ComponentName(this, activityClass.java)
    val activity = activityClass.java.newInstance()
    activity.intent = intent
    params?.invoke(activity)
    // Starts whatever intent the instance holds after params, so an intent assigned inside the
    // lambda is the one launched.
    startActivity(activity.intent)
}

@Deprecated("Please use the new implementation in the November Five Navigation Library instead")
inline fun <K : KClass<A>, reified A: Activity> Activity.startActivityForResult(activityClass: K,
                                                                      intent: Intent = Intent(),
                                                                      requestCode: Int,
                                                                      noinline params: ((A) -> Unit)? = null) {
    intent.component = ComponentName(this, activityClass.java)
    val activity = activityClass.java.newInstance()
    activity.intent = intent
    params?.invoke(activity)
    // The result comes back to this Activity with requestCode.
    startActivityForResult(activity.intent, requestCode)
}

@Deprecated("Please use the new implementation in the November Five Navigation Library instead")
inline fun <K : KClass<F>, F : android.app.Fragment> FragmentManager.open(@IdRes layoutId: Int,
                                                                     fragmentClass: K,
                                                                     noinline params: ((F) -> Unit)? = null) {
    // This instance exists only to run params against it.
    val fragment = fragmentClass.java.newInstance()
    params?.invoke(fragment)

    // A second fresh instance is the one committed; it receives only the arguments Bundle, so any
    // other state params set on the first is not carried over.
    val fragmentTransaction = fragmentClass.java.newInstance()
    fragmentTransaction.arguments = fragment.arguments

    // replace removes fragments already in layoutId, and commit schedules the transaction rather
    // than running it at once.
    beginTransaction().replace(layoutId, fragmentTransaction).commit()
}

@Deprecated("Please use the new implementation in the November Five Navigation Library instead")
inline fun <K : KClass<F>, F : androidx.fragment.app.Fragment> androidx.fragment.app.FragmentManager.open(@IdRes layoutId: Int,
                                                                          fragmentClass: K,
                                                                          noinline params: ((F) -> Unit)? = null) {
    // Same flow as the android.app version, but for AndroidX fragments.
    val fragment = fragmentClass.java.newInstance()
    params?.invoke(fragment)

    val fragmentTransaction = fragmentClass.java.newInstance()
    fragmentTransaction.arguments = fragment.arguments

    beginTransaction().replace(layoutId, fragmentTransaction).commit()
}
