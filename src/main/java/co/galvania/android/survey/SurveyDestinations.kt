/*
 * Handles the in-app route for survey details by opening a React Native screen. openSurveyIntro
 * builds a property map from the optional survey id and the module's string translations, then
 * starts SpencerReactNativeActivity on the survey intro component. The companion constants tie the
 * route, component and module names together.
 */
package co.galvania.android.survey

import co.galvania.android.reactnativebridge.navigation.SpencerRNNavigation
import co.galvania.android.reactnativebridge.navigation.SpencerReactNativeActivity

import com.obravia.android.spencer.core.navigation.route.Route
import com.obravia.android.spencer.core.navigation.route.RouteOptions

import java.util.HashMap

class SurveyDestinations {

    @Route(url = DESTINATION_SURVEY_DETAILS)
    fun openSurveyIntro(options: RouteOptions): Boolean {
        // Without an activity nothing can be started, so the route returns false.
        val act = options.coreActivity ?: return false

        // get query parameter
        val props = HashMap<String, Any>()
        // The id is passed on as an Int: a non-numeric value makes toInt throw, and a missing one
        // leaves the key out of the map.
        options.queryParameters[KEY_SURVEY_ID]?.let { props[KEY_SURVEY_ID] = it.toInt() }


        // add the translations to every intent
        props.putAll(SpencerRNNavigation.getInitialProperties(SPENCER_MODULE_NAME, act, R.string::class.java.fields, false))

        // start the new activity
        val i = SpencerReactNativeActivity.IntentFactory.create(act, DESTINATION_SURVEY_INTRO_RN, SPENCER_MODULE_NAME, props)
        act.startActivity(i)

        return true
    }


    companion object {
        const val SPENCER_MODULE_NAME = "module_surveys"
        const val DESTINATION_SURVEY_INTRO_RN = "module_surveys_intro"
        const val DESTINATION_SURVEY_DETAILS = "module_surveys/detail"
        const val KEY_SURVEY_ID = "id"
    }

}
