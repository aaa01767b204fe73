package co.galvania.android.core.navigation

import android.app.Activity

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.app.CoreActivity

import java.util.Stack

/**
 * Process-wide stack, bottom entry is the root. Pops here only remove references.
 */
val currentNavigationStack = Stack<Activity>()

/**
 * Registering activities, so we can pop them on need later.
 */
fun registerActivity(activity: Activity) {
    currentNavigationStack.push(activity)
}

/**
 * Matches the exact runtime class only, so subclasses of cls are not found.
 */
fun Stack<Activity>.contains(cls: Class<out Activity>): Boolean {
    return this.filter { it.javaClass == cls }.isNotEmpty()
}

/**
 * This pops activities until the one matching the desired activity.
 * Result:
 *  - if desired activity isn't pushed, its going to pop everything except the root.
 *  - if desired activity isn't top, its going to pop all activities above it and the desired one.
 *  - if desired activity is top, it going to pop exactly one activity.
 * The root activity is never popped.
 */
fun popBackToRootOrActivity(desiredActivity: Activity) {
    // Stops at size 1, so the root survives even when it is the desired activity.
    while (currentNavigationStack.size > 1) {
        if (currentNavigationStack.peek() == desiredActivity) {
            currentNavigationStack.pop()
            break
        }

        currentNavigationStack.pop()
    }
}

fun popBackToRootOrActivity(desiredActivity: String) {
    // Only CoreActivity entries have a screenName. Search runs from the bottom, so with duplicates
    // the lowest match wins and more is popped.
    val activity = currentNavigationStack.filterIsInstance<CoreActivity>().find { it.getScreenName() == desiredActivity }
    if (activity != null) {
        popBackToRootOrActivity(activity)
    } else {
        ServiceProvider.get(LoggingService::class.java).log(2, "Unable to find $desiredActivity in navigation stack")
    }
}
