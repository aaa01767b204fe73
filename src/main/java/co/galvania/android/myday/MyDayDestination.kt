/*
 * Maps the MyDay overview and detail route URLs to React Native screens. Each method uses the
 * route's activity to build the initial properties and start SpencerReactNativeActivity. The
 * overview adds a page key. The detail adds the task id parsed as an integer.
 */
package co.galvania.android.myday

import android.content.Context

import co.galvania.android.reactnativebridge.navigation.SpencerRNNavigation
import co.galvania.android.reactnativebridge.navigation.SpencerReactNativeActivity

import com.obravia.android.spencer.core.navigation.route.Route
import com.obravia.android.spencer.core.navigation.route.RouteOptions

class MyDayDestination {

    @Route(url = MyDayConstantsProvider.DESTINATION_OVERVIEW_URL)
    fun openMyDayOverview(options: RouteOptions): Boolean {
        options.coreActivity?.let {
            // with() on a mutable copy makes the put calls below go into the map passed to the
            // screen.
            with(SpencerRNNavigation.getInitialProperties(MyDayConstantsProvider.MODULE_NAME, it as Context, R.string::class.java.fields, false).toMutableMap()) {
                if (options.queryParameters.keys.contains(MyDayConstantsProvider.KEY_OVERVIEW_PAGE)) {
                    // A present key with a null value becomes the string "null".
                    val overviewPage = options.queryParameters[MyDayConstantsProvider.KEY_OVERVIEW_PAGE].toString()
                    put(MyDayConstantsProvider.KEY_OVERVIEW_PAGE, overviewPage)
                } else {
                    // When no page is requested, the overview opens "today".
                    put(MyDayConstantsProvider.KEY_OVERVIEW_PAGE, MyDayConstantsProvider.OVERVIEW_PAGE_TODAY)
                }

                it.startActivity(SpencerReactNativeActivity.IntentFactory.create(it, MyDayConstantsProvider.DESTINATION_OVERVIEW_REACT_NATIVE, MyDayConstantsProvider.MODULE_NAME, this as Map<String, Any>))
            }

            return true
        }

        // False only when there is no activity.
        return false
    }

    @Route(url = MyDayConstantsProvider.DESTINATION_DETAIL_URL)
    fun openMyDayDetail(options: RouteOptions): Boolean {
        options.coreActivity?.let {
            val taskId = options.queryParameters[MyDayConstantsProvider.KEY_TASK_ID] as String?
            if (taskId != null) {
                // "42" becomes 42, and a non-numeric id throws NumberFormatException.
                val taskIdParameter = hashMapOf<String, Any>(MyDayConstantsProvider.KEY_TASK_ID_RN to Integer.parseInt(taskId))
                // Added after taskId, so an initial property with the same key would replace it.
                taskIdParameter.putAll(SpencerRNNavigation.getInitialProperties(MyDayConstantsProvider.MODULE_NAME, it as Context, R.string::class.java.fields, false))

                it.startActivity(SpencerReactNativeActivity.IntentFactory.create(it, MyDayConstantsProvider.DESTINATION_DETAIL_REACT_NATIVE, MyDayConstantsProvider.MODULE_NAME, taskIdParameter as Map<String, Any>))
                return true
            }
        }

        // Also reached when the activity exists but "task_id" is absent.
        return false
    }
}
