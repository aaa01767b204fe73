/*
 * Routes the illness module's URLs to React Native screens. Each handler treats the route's
 * activity as a CoreActivity, builds initial properties for MODULE_NAME from the module's string
 * resource fields, and starts a SpencerReactNativeActivity for a fixed screen name. Every handler
 * except the overview also copies an illness period id from the "id" query parameter into those
 * properties under "illnessPeriodId". The Boolean result tells the router whether the route was
 * handled. Each public route URL is MODULE_NAME, a slash, then a path.
 */
package co.galvania.android.illness

import co.galvania.android.core.aggregatedconfig.AggregatedConfig
import co.galvania.android.core.aggregatedconfig.data.AggregatedConfigModel
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.illness.IllnessConstantsProvider.MODULE_NAME
import co.galvania.android.reactnativebridge.navigation.SpencerRNNavigation
import co.galvania.android.reactnativebridge.navigation.SpencerReactNativeActivity

import com.obravia.android.spencer.core.navigation.route.Route
import com.obravia.android.spencer.core.navigation.route.RouteOptions

class IllnessDestinations(
    private val aggregatedConfig: AggregatedConfig<AggregatedConfigModel>? = null
) {

    /**
     * Registered for "module_illness/overview"; this screen gets no query parameters.
     */
    @Route(
        url = DESTINATION_OVERVIEW
    )
    /**
     * Returns true even when no activity is available, so the route counts as handled without
     * opening anything.
     */
    fun openIllnessOverview(options: RouteOptions): Boolean {
        (options.coreActivity as CoreActivity?)?.apply {
            // Inside apply the receiver is the activity, so it both launches the screen and serves
            // as the context for create and getInitialProperties.
            startActivity(
                SpencerReactNativeActivity.create(
                    this,
                    "module_illness_overview",
                    MODULE_NAME,
                    SpencerRNNavigation.getInitialProperties(
                        MODULE_NAME,
                        this,
                        R.string::class.java.fields,
                        false
                    )
                )
            )
        }
        return true
    }

    @Route(
        url = DESTINATION_ILLNESS_DETAILS
    )
    /**
     * Returns true only once the screen is started; a null activity yields false.
     */
    fun illnessDetails(options: RouteOptions): Boolean {
        (options.coreActivity as CoreActivity?)?.apply {
            // toMutableMap gives a writable map, so the period id can be added to the shared
            // properties.
            val initialProperties = SpencerRNNavigation.getInitialProperties(
                MODULE_NAME,
                this,
                R.string::class.java.fields,
                false
            ).toMutableMap().apply {
                (options.queryParameters[PARAM_ILLNESS_PERIOD_ID] as String?)?.let {
                    // Renames the incoming "id" query value, so "42" becomes illnessPeriodId =
                    // "42". If the parameter is absent the key is left out and the screen opens
                    // without it.
                    this[PARAM_ILLNESS_PERIOD_ID_RN] = it
                }
            }
            startActivity(
                SpencerReactNativeActivity.create(this, "module_illness_detail", MODULE_NAME, initialProperties)
            )
            // Because apply is inline, this return exits illnessDetails itself, not just the apply
            // block.
            return true
        }
        return false
    }

    @Route(
        url = DESTINATION_CONTACT_RESPONSIBLE
    )
    /**
     * Same flow as illnessDetails, opening the contact-responsible screen.
     */
    fun contactResponsible(options: RouteOptions): Boolean {
        (options.coreActivity as CoreActivity?)?.apply {
            val initialProperties = SpencerRNNavigation.getInitialProperties(
                MODULE_NAME,
                this,
                R.string::class.java.fields,
                false
            ).toMutableMap().apply {
                (options.queryParameters[PARAM_ILLNESS_PERIOD_ID] as String?)?.let {
                    this[PARAM_ILLNESS_PERIOD_ID_RN] = it
                }
            }
            startActivity(
                SpencerReactNativeActivity.create(this, "module_illness_contact_responsible", MODULE_NAME, initialProperties)
            )
            return true
        }
        return false
    }

    @Route(
        url = DESTINATION_SUBMIT_ADDITIONAL_DETAILS
    )
    /**
     * Same flow. The URL path is submit_additional_details, while the screen name is
     * "module_illness_additional_details".
     */
    fun submitAdditionalDetails(options: RouteOptions): Boolean {
        (options.coreActivity as CoreActivity?)?.apply {
            val initialProperties = SpencerRNNavigation.getInitialProperties(
                MODULE_NAME,
                this,
                R.string::class.java.fields,
                false
            ).toMutableMap().apply {
                (options.queryParameters[PARAM_ILLNESS_PERIOD_ID] as String?)?.let {
                    this[PARAM_ILLNESS_PERIOD_ID_RN] = it
                }
            }
            startActivity(
                SpencerReactNativeActivity.create(this, "module_illness_additional_details", MODULE_NAME, initialProperties)
            )
            return true
        }
        return false
    }

    @Route(
        url = DESTINATION_SUBMIT_CERTIFICATE
    )
    /**
     * Same flow, opening the certificate submission screen.
     */
    fun submitCertificate(options: RouteOptions): Boolean {
        (options.coreActivity as CoreActivity?)?.apply {
            val initialProperties = SpencerRNNavigation.getInitialProperties(
                MODULE_NAME,
                this,
                R.string::class.java.fields,
                false
            ).toMutableMap().apply {
                (options.queryParameters[PARAM_ILLNESS_PERIOD_ID] as String?)?.let {
                    this[PARAM_ILLNESS_PERIOD_ID_RN] = it
                }
            }
            startActivity(
                SpencerReactNativeActivity.create(this, "module_illness_submit_certificate", MODULE_NAME, initialProperties)
            )
            return true
        }
        return false
    }

    @Route(
        url = DESTINATION_CALENDAR
    )
    /**
     * Same flow; the calendar screen also receives the optional period id.
     */
    fun calendar(options: RouteOptions): Boolean {
        (options.coreActivity as CoreActivity?)?.apply {
            val initialProperties = SpencerRNNavigation.getInitialProperties(
                MODULE_NAME,
                this,
                R.string::class.java.fields,
                false
            ).toMutableMap().apply {
                (options.queryParameters[PARAM_ILLNESS_PERIOD_ID] as String?)?.let {
                    this[PARAM_ILLNESS_PERIOD_ID_RN] = it
                }
            }
            startActivity(
                SpencerReactNativeActivity.create(this, "module_illness_calendar", MODULE_NAME, initialProperties)
            )
            return true
        }
        return false
    }

    companion object {
        const val DESTINATION_OVERVIEW = "$MODULE_NAME/overview"
        private const val DESTINATION_OVERVIEW_RN = "${MODULE_NAME}_overview"

        const val DESTINATION_CALENDAR = "$MODULE_NAME/calendar"

        private const val DESTINATION_CALENDAR_RN = "${MODULE_NAME}_calendar"

        const val DESTINATION_CONTACT_RESPONSIBLE = "$MODULE_NAME/contact_responsible"
        private const val DESTINATION_CONTACT_RESPONSIBLE_RN = "${MODULE_NAME}_contact_responsible"
        const val DESTINATION_SUBMIT_CERTIFICATE = "$MODULE_NAME/submit_certificate"
        private const val DESTINATION_SUBMIT_CERTIFICATE_RN = "${MODULE_NAME}_submit_certificate"
        const val DESTINATION_SUBMIT_ADDITIONAL_DETAILS = "$MODULE_NAME/submit_additional_details"
        private const val DESTINATION_SUBMIT_ADDITIONAL_DETAILS_RN = "${MODULE_NAME}_additional_details"
        /**
         * The path is "detail", giving "module_illness/detail".
         */
        const val DESTINATION_ILLNESS_DETAILS = "$MODULE_NAME/detail"
        private const val DESTINATION_ILLNESS_DETAILS_RN = "module_illness_detail"

        /**
         * Key under which the period id is placed in the screen's initial properties. It differs
         * from the incoming query key below.
         */
        const val PARAM_ILLNESS_PERIOD_ID_RN = "illnessPeriodId"

        /**
         * Query parameter read by every handler except the overview.
         */
        const val PARAM_ILLNESS_PERIOD_ID = "id"
    }
}
