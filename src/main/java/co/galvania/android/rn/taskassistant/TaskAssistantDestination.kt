/*
 * Maps three task assistant routes to launches of the React Native activity, naming each screen by
 * appending a suffix to the module name. Each route needs a non-null activity. The detail and
 * category routes also need their query parameter. Otherwise nothing starts and false is returned.
 */
package co.galvania.android.rn.taskassistant

import co.galvania.android.core.app.CoreActivity
import co.galvania.android.reactnativebridge.navigation.SpencerRNNavigation
import co.galvania.android.reactnativebridge.navigation.SpencerReactNativeActivity

import com.obravia.android.spencer.core.navigation.route.Route
import com.obravia.android.spencer.core.navigation.route.RouteOptions

private const val RN_MODULE = "module_taskassistant"

/**
 * Destination module for the task assistant
 *
 */
class TaskAssistantDestination {

	/**
	 * Resolves to the path "module_taskassistant/detail".
	 */
	@Route(
			url = "$RN_MODULE/detail"
	)
	fun openTaskAssistantDetail(
			options: RouteOptions
	): Boolean {

		val activity: CoreActivity? = options.coreActivity
		if (activity !== null && options.queryParameters.containsKey("task_id")) {

			val taskId = options.queryParameters["task_id"]!!

			// The route value is added first, so a shared property with the same key would
			// overwrite it.
			val initialProperties: MutableMap<String, Any> = hashMapOf("task_id" to taskId)
			initialProperties.putAll(SpencerRNNavigation.getInitialProperties(RN_MODULE, activity, R.string::class.java.fields, false))

			// Opens the screen "module_taskassistant_detail" under the module name
			// "module_taskassistant".
			activity.startActivity(
					SpencerReactNativeActivity.IntentFactory.create(
							activity = activity,
							reactNativeModuleName = "${RN_MODULE}_detail",
							spencerModuleName = RN_MODULE,
							initialProperties = initialProperties
					)
			)
			return true
		}
		return false
	}

	@Route(
			url = "$RN_MODULE/type_overview"
	)
	fun openTaskAssistantTypeOverview(
			options: RouteOptions
	): Boolean {

		val activity: CoreActivity? = options.coreActivity
		// No query parameter is needed here; only the shared properties are passed.
		if (activity !== null) {

			activity.startActivity(
					SpencerReactNativeActivity.IntentFactory.create(
							activity = activity,
							reactNativeModuleName = "${RN_MODULE}_type_overview",
							spencerModuleName = RN_MODULE,
							initialProperties = SpencerRNNavigation.getInitialProperties(RN_MODULE, activity, R.string::class.java.fields, false)
					)
			)
			return true
		}
		return false
	}

	@Route(
			url = "$RN_MODULE/category_overview"
	)
	fun openTaskAssistantCategoryOverview(
			options: RouteOptions
	): Boolean {

		val activity: CoreActivity? = options.coreActivity
		if (activity !== null && options.queryParameters.containsKey("task_type")) {
			val taskType = options.queryParameters["task_type"]!!

			// The query key task_type reaches the screen under the key taskType.
			val initialProperties: MutableMap<String, Any> = hashMapOf("taskType" to taskType)
			initialProperties.putAll(SpencerRNNavigation.getInitialProperties(RN_MODULE, activity, R.string::class.java.fields, false))

			activity.startActivity(
					SpencerReactNativeActivity.IntentFactory.create(
							activity = activity,
							reactNativeModuleName = "${RN_MODULE}_category_overview",
							spencerModuleName = RN_MODULE,
							initialProperties = initialProperties
					)
			)
			return true
		}
		return false
	}

}
