/*
 * Renders one team member row with a name, an avatar, an on-call icon and a strip of labels built
 * from that member's day plannings. bind fills the fixed views and then passes the sorted
 * plannings to bindLabels. bindLabels inflates one label per absence of each day, or a single
 * label for a day with no absences. Each label's text joins mapTypeToString, mapShiftToString and
 * an on-call suffix, and its state comes from mapScheduleTypeToLabelType. The two mappers test the
 * same conditions in the same order, so a label's text and its state always describe the same
 * case.
 */
package co.galvania.android.team.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import co.selrania.android.collections.bindable.view.IBindableView
import co.selrania.android.kotlin.onClick
import co.selrania.android.kotlin.setMargin
import co.selrania.android.spencer.core.R as CoreR
import co.selrania.android.ui.widget.NoveImageView
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.components.IsEnabled
import co.galvania.android.core.components.list.avatar.model.AvatarUserModel
import co.galvania.android.core.components.list.avatar.view.AvatarBaseView
import co.galvania.android.core.components.list.labels.LabelModel
import co.galvania.android.core.components.list.labels.LabelView
import co.galvania.android.core.module.modulessupport.planning.ApiDayResponse
import co.galvania.android.core.module.modulessupport.planning.PlanningDayModel
import co.galvania.android.team.R

/**
 * View displaying a team member entry with the full name, an avatar
 * and one label per planned day (or per absence of that day).
 */
class TeamScheduleListItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), IBindableView<TeamScheduleListItemModel> {

    /**
     * Expects img_icon, txt_name, avatar_base_view and lst_labels in the view hierarchy; every
     * earlier label is cleared, so calling bind again replaces what the view showed before.
     */
    override fun bind(model: TeamScheduleListItemModel) {
        // The icon is hidden first and only made visible again below, so a second bind for a
        // member with no on-call day leaves it hidden.
        findViewById<NoveImageView>(R.id.img_icon).visibility = View.GONE

        findViewById<NoveTextView>(R.id.txt_name).text = model.user.fullName
        findViewById<AvatarBaseView>(R.id.avatar_base_view)
            .bind(AvatarUserModel.normal(model.user))
        // Taps on the avatar are forwarded to this row's own click listener through callOnClick.
        findViewById<AvatarBaseView>(R.id.avatar_base_view).onClick { callOnClick() }

        // Reads the day-level general flag only; per-absence onCall values are shown in the label
        // text, not by this icon.
        val userWillBeOnCall = model.dayPlannings.any { it.general?.onCall == true }

        if (model.dayPlannings.size < 0) {
            findViewById<LinearLayout>(R.id.lst_labels).removeAllViews()
            findViewById<LinearLayout>(R.id.lst_labels).visibility = View.INVISIBLE
        }

        // non-absent days are listed before absent ones
        bindLabels(model.dayPlannings.sortedBy { it.absences.firstOrNull()?.isAbsent() })

        // show on call icon if model.dayPlannings contains a period where prop "onCall" is true

        if (userWillBeOnCall) {
            findViewById<NoveImageView>(R.id.img_icon).visibility = View.VISIBLE
        }

        // ENABLED_WITH_CLICK differs from ENABLED only by adding the ripple background.
        when (model.isEnabled) {
            IsEnabled.DISABLED -> alpha = 0.3f
            IsEnabled.ENABLED -> alpha = 1.0f
            IsEnabled.ENABLED_WITH_CLICK -> {
                alpha = 1.0f
                background = resources.getDrawable(CoreR.drawable.ripple_white)
            }
        }
    }

    /**
     * The label is inflated with no parent, so it has no layout params until addView gives it the
     * defaults of lst_labels. Only then is its width set to wrap content. With addToRoot false,
     * the label is returned detached and no params are touched.
     */
    private fun addLabelView(addToRoot: Boolean = true): LabelView? =
        (
            LayoutInflater.from(context)
                .inflate(R.layout.component_label, null, false) as? LabelView
            )?.apply {
                if (addToRoot) {
                    this@TeamScheduleListItemView.findViewById<LinearLayout>(R.id.lst_labels).addView(this)
                    layoutParams = layoutParams.apply { width = ViewGroup.LayoutParams.WRAP_CONTENT }
                }
            }

    private fun bindLabels(schedulePeriods: List<PlanningDayModel>) {
        // Clears the labels of any earlier bind so that they don't pile up across rebinds.
        findViewById<LinearLayout>(R.id.lst_labels)?.removeAllViews()

        // sortedBy on a nullable Boolean puts null first, then false, then true. So days with no
        // absences come first, and the sort is stable inside each group. Chip count example: 3
        // absences give 3 chips, none gives 1 chip (index 0, which maps from the general data
        // alone).
        schedulePeriods.forEach { dayPlanningModel ->
            val numberOfChips = dayPlanningModel.absences.size.takeIf { it != 0 } ?: 1
            for (i in 0 until numberOfChips) {
                addLabelView()?.apply {
                    // The on-call suffix reads this chip's own absence, so only chips whose
                    // absence is on call get it.
                    bind(
                        LabelModel(
                            mapTypeToString(
                                model = dayPlanningModel,
                                absenceIndex = i
                            ) + mapShiftToString(
                                planningDayModel = dayPlanningModel,
                                absenceIndex = i
                            ) + if (
                                dayPlanningModel.absences.getOrNull(i)?.onCall == true
                            ) " – ${context.getString(R.string.module_team_overview_on_call)}" else "",
                            mapScheduleTypeToLabelType(
                                model = dayPlanningModel,
                                absenceIndex = i
                            )
                        )
                    )

                    // Only the second margin argument is given, as spacing_s converted to whole
                    // pixels; the rest are passed as null.
                    setMargin(null, context.resources.getDimension(R.dimen.spacing_s).toInt(), null, null)
                }
            }
        }
    }

    /**
     * Work-from-home wins over absent for the same absence. An absence that is neither, or a
     * missing index, falls through to the day's general flags. The holiday check comes before the
     * working-day check. With no absence match and no general data, the result is empty.
     */
    private fun mapTypeToString(model: PlanningDayModel, absenceIndex: Int): String {
        val general = model.general
        return when {
            model.absences.isNotEmpty() && model.absences.getOrNull(absenceIndex)?.isWorkFromHome() == true -> {
                context.getString(R.string.module_team_overview_state_homework)
            }

            model.absences.isNotEmpty() && model.absences.getOrNull(absenceIndex)?.isAbsent() == true -> {
                context.getString(R.string.module_team_overview_state_absent)
            }

            general != null -> {
                if (general.isPublicHoliday) {
                    context.getString(R.string.module_team_overview_state_public_holiday)
                } else if (!general.isWorkingDay) {
                    context.getString(R.string.module_team_overview_state_nonworking_day)
                } else {
                    context.getString(R.string.module_team_overview_state_work)
                }
            }

            else -> ""
        }
    }

    /**
     * The period type is lowercased before matching, so "AM" and "am" give the same suffix. Any
     * other type, or no absence at this index, gives an empty suffix.
     */
    private fun mapShiftToString(planningDayModel: PlanningDayModel, absenceIndex: Int): String {
        val period = planningDayModel
            .absences.getOrNull(absenceIndex)?.period?.type
            ?.toLowerCase()

        return when (period) {
            "am" -> {
                " – " + context.getString(R.string.module_team_overview_shift_am)
            }
            "pm" -> {
                " – " + context.getString(R.string.module_team_overview_shift_pm)
            }
            "partial" -> {
                // Direct indexing can't fail here, because this branch is reached only when
                // getOrNull found an absence at absenceIndex.
                val startTime = planningDayModel
                    .absences[absenceIndex].period.startTime
                // The time range is appended only when both times are present, otherwise the
                // result is empty. Note that it starts with a plain space rather than the " – "
                // separator that am and pm use.
                val endTime = planningDayModel
                    .absences[absenceIndex].period.endTime

                (
                    (
                        startTime?.let { start ->
                            endTime?.let { end ->
                                " " + ApiDayResponse.DayAbsencesPeriodResponse.getFormattedTime(
                                    context,
                                    start,
                                    R.string.module_team_overview_shift_am,
                                    R.string.module_team_overview_shift_pm
                                ) + " - " +
                                    ApiDayResponse.DayAbsencesPeriodResponse.getFormattedTime(
                                        context,
                                        end,
                                        R.string.module_team_overview_shift_am,
                                        R.string.module_team_overview_shift_pm
                                    )
                            }
                        }
                        ) ?: ""
                    )
            }
            else -> ""
        }
    }

    /**
     * Mirrors mapTypeToString case by case: work from home gives STATUS2, absent gives STATUS3,
     * and a working day gives STATUS1. Public holidays, non-working days and days with no general
     * data all give DEFAULT.
     */
    private fun mapScheduleTypeToLabelType(model: PlanningDayModel, absenceIndex: Int): LabelModel.State {
        val general = model.general
        return when {
            model.absences.isNotEmpty() && model.absences.getOrNull(absenceIndex)?.isWorkFromHome() == true -> {
                LabelModel.State.STATUS2
            }

            model.absences.isNotEmpty() && model.absences.getOrNull(absenceIndex)?.isAbsent() == true -> {
                LabelModel.State.STATUS3
            }

            general != null -> {
                if (general.isPublicHoliday) {
                    LabelModel.State.DEFAULT
                } else if (!general.isWorkingDay) {
                    LabelModel.State.DEFAULT
                } else {
                    LabelModel.State.STATUS1
                }
            }

            else -> LabelModel.State.DEFAULT
        }
    }
}
