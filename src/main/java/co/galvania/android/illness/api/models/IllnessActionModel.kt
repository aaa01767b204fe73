/*
 * Turns one action entry from the illness API into an ActionModel for display. toActionModel
 * parses the raw type string with ActionTypeModel.fromType and picks string resources through the
 * per-type lookups in the companion. It also wraps getNavigationAction in a lambda that acts only
 * when a URI builder, route manager and context are all present. An action counts as done exactly
 * when completedAt is non-null. Most types navigate through the route manager with the period's
 * illnessId as the id parameter, while certificate submission sends a custom event carrying the
 * period's converted data instead.
 */
package co.galvania.android.illness.api.models

import android.content.Context

import co.galvania.android.core.extensions.asCoreActivity
import co.galvania.android.illness.R
import co.galvania.android.illness.cards.getwellsoon.model.ActionModel
import co.galvania.android.reactnativebridge.events.SpencerRNEvents

import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * Illness Action Model for API requests/responses
 */
data class IllnessActionModel(
        @SerializedName("type")
        val type: String,
        @SerializedName("completed_at")
        val completedAt: String?,
        @SerializedName("required")
        val required: Boolean) {

    /**
     * Context is nullable: with no context every text field comes out as an empty string instead
     * of failing, and the returned navigation lambda does nothing when invoked.
     */
    fun toActionModel(context: Context?): ActionModel {
        val type = ActionTypeModel.fromType(type)
        // Pending actions use the plain title and completed ones the done title; for example type
        // "set_end_date" with completedAt null gives the set end date title, and any non-null
        // completedAt gives its done variant.
        val text = if (completedAt == null) {
            context?.getString(getTitleRes(type))
        } else {
            context?.getString(getTitleResDone(type))
        } ?: ""

        val done = completedAt != null

        val cardTitle = context?.getString(getCardTitleRes(type)) ?: ""
        val cardButtonText = context?.getString(getCardButtonTextRes(type)) ?: ""

        // The lambda captures context and the parsed type, so the illness period and navigation
        // helpers can be supplied later, when the action is triggered. It ends with Unit so its
        // value is Unit whichever way the null check goes.
        val navAction: ((IllnessPeriodModel, SpencerUriBuilder?, RouteManager?) -> Unit)
                = { illnessModel: IllnessPeriodModel, uriBuilder: SpencerUriBuilder?, routeManager: RouteManager? ->
            if (uriBuilder != null && routeManager != null && context != null) {
                getNavigationAction(context, type, illnessModel, uriBuilder, routeManager)
            }
            Unit
        }

        // The same type value drives all three texts and the navigation, so they always describe
        // the same action.
        return ActionModel(text, cardTitle, cardButtonText, done, navAction)
    }

    companion object {
        private val gson by lazy { Gson() }

        @JvmStatic
        fun getTitleRes(type: ActionTypeModel): Int {
            // The when is an expression over the sealed type, so it needs no else; a new subclass
            // makes each of these lookups fail to compile until it gets a branch.
            return when (type) {
                is ActionTypeModel.NotifyTeam -> R.string.module_illness_detail_action_notify_team_title_done
                is ActionTypeModel.ContactResponsible -> R.string.module_illness_detail_action_contact_responsible_title
                is ActionTypeModel.SetEndDate -> R.string.module_illness_detail_action_set_enddate_title
                is ActionTypeModel.SubmitCertificate -> R.string.module_illness_detail_action_certificate_title
                is ActionTypeModel.SubmitAdditionalDetails -> R.string.module_illness_detail_action_additional_details_title
            }
        }

        @JvmStatic
        fun getTitleResDone(type: ActionTypeModel): Int {
            return when (type) {
                is ActionTypeModel.NotifyTeam -> R.string.module_illness_detail_action_notify_team_title_done
                is ActionTypeModel.ContactResponsible -> R.string.module_illness_detail_action_contact_responsible_title_done
                is ActionTypeModel.SetEndDate -> R.string.module_illness_detail_action_set_enddate_title_done
                is ActionTypeModel.SubmitCertificate -> R.string.module_illness_detail_action_certificate_title_done
                is ActionTypeModel.SubmitAdditionalDetails -> R.string.module_illness_detail_action_additional_details_title_done
            }
        }

        @JvmStatic
        fun getCardTitleRes(type: ActionTypeModel): Int {
            return when (type) {
                is ActionTypeModel.NotifyTeam -> R.string.module_illness_detail_action_notify_team_description_done
                is ActionTypeModel.ContactResponsible -> R.string.module_illness_detail_action_contact_responsible_heading
                is ActionTypeModel.SetEndDate -> R.string.module_illness_detail_action_set_enddate_heading
                is ActionTypeModel.SubmitCertificate -> R.string.module_illness_detail_action_certificate_heading
                is ActionTypeModel.SubmitAdditionalDetails -> R.string.module_illness_detail_action_additional_details_heading
            }
        }

        @JvmStatic
        fun getCardButtonTextRes(type: ActionTypeModel): Int {
            return when (type) {
                is ActionTypeModel.NotifyTeam -> R.string.module_illness_detail_action_notify_team_description_done
                is ActionTypeModel.ContactResponsible -> R.string.module_illness_detail_action_contact_responsible_action
                is ActionTypeModel.SetEndDate -> R.string.module_illness_detail_action_set_enddate_action
                is ActionTypeModel.SubmitCertificate -> R.string.module_illness_detail_action_certificate_action
                is ActionTypeModel.SubmitAdditionalDetails -> R.string.module_illness_detail_action_additional_details_action
            }
        }

        @JvmStatic
        fun getNavigationAction(context: Context, type: ActionTypeModel, model: IllnessPeriodModel, spencerUriBuilder: SpencerUriBuilder, routeManager: RouteManager) {
            when (type) {
                is ActionTypeModel.NotifyTeam -> {
                    // clear() drops whatever was left on the builder by earlier use before the
                    // path and id parameter are set.
                    routeManager.navigate(context.asCoreActivity(), spencerUriBuilder.clear().setPath("module_illness/contact_responsible").setParam("id", model.illnessId).build())
                }
                is ActionTypeModel.ContactResponsible -> {
                    routeManager.navigate(context.asCoreActivity(), spencerUriBuilder.clear().setPath("module_illness/contact_responsible").setParam("id", model.illnessId).build())
                }
                is ActionTypeModel.SetEndDate -> {
                    routeManager.navigate(context.asCoreActivity(), spencerUriBuilder.clear().setPath("module_illness/calendar").setParam("id", model.illnessId).build())
                }
                is ActionTypeModel.SubmitCertificate -> {
                    // Unlike the other branches, this one uses neither the route manager nor the
                    // context; it hands the whole period, converted by convertForRn, to the React
                    // Native side as a named event.
                    SpencerRNEvents.sendCustomEvent("module_illness_submit_certificate", model.convertForRn())
                }
                is ActionTypeModel.SubmitAdditionalDetails -> {
                    routeManager.navigate(context.asCoreActivity(), spencerUriBuilder.clear().setPath("module_illness/submit_additional_details").setParam("id", model.illnessId).build())
                }
            }
        }

        /**
         * name holds the raw API string for each subclass. The subclasses are plain classes, and
         * fromType builds a new instance on every call, so they must be told apart with is checks
         * rather than equality.
         */
        sealed class ActionTypeModel(val name: String) {
            class NotifyTeam : ActionTypeModel(ACTION_TYPE_NOTIFY_TEAM)
            class ContactResponsible : ActionTypeModel(ACTION_TYPE_CONTACT_RESPONSIBLE)
            class SetEndDate : ActionTypeModel(ACTION_SET_END_DATE)
            class SubmitCertificate : ActionTypeModel(ACTION_SUBMIT_CERTIFICATE)
            class SubmitAdditionalDetails : ActionTypeModel(ACTION_SUBMIT_ADDITIONAL_DETAILS)

            companion object {
                const val ACTION_TYPE_NOTIFY_TEAM = "notify_team"
                const val ACTION_TYPE_CONTACT_RESPONSIBLE = "contact_responsible"
                const val ACTION_SET_END_DATE = "set_end_date"
                const val ACTION_SUBMIT_CERTIFICATE = "submit_certificate"
                const val ACTION_SUBMIT_ADDITIONAL_DETAILS = "submit_additional_details"

                @JvmStatic
                fun fromType(type: String): ActionTypeModel {
                    return when (type) {
                        ACTION_TYPE_NOTIFY_TEAM -> NotifyTeam()
                        ACTION_TYPE_CONTACT_RESPONSIBLE -> ContactResponsible()
                        ACTION_SET_END_DATE -> SetEndDate()
                        ACTION_SUBMIT_CERTIFICATE -> SubmitCertificate()
                        ACTION_SUBMIT_ADDITIONAL_DETAILS -> SubmitAdditionalDetails()
                        else -> {
                            // Unknown types fall back to additional details
                            SubmitAdditionalDetails()
                        }
                    }
                }
            }
        }
    }


}
