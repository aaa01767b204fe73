/*
 * Shows a month calendar of the user's approved and pending absences and non-working periods, with
 * a bottom sheet that details whichever day is tapped. On each start the sheet is hidden, the day
 * listener is set, and refreshData zips the requested absence periods with the non-working days,
 * groups them through AbsencePeriodRangeSet and passes the result to onDataReceived on the main
 * thread. onDataReceived marks the calendar and stores the groups, their flattened periods and the
 * non-working periods in fields that onDaySelected reads later, so a tap before the first load
 * does nothing. The sheet then lists the day's absences (each opening its group detail), a
 * non-working-day line, or one request action per absence type, and its measured height becomes
 * the calendar's bottom padding.
 */
package co.galvania.android.absence.overview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import co.selrania.android.kotlin.afterLayout
import co.selrania.android.kotlin.getString
import co.selrania.android.kotlin.onClick
import co.selrania.android.kotlin.setPaddingK
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.absences.R
import co.galvania.android.absence.AbsenceProviderV2
import co.galvania.android.absence.AbsenceTypeProvider
import co.galvania.android.absence.api.requestv2.AbsencePeriodFilter
import co.galvania.android.absence.calendar.listitem.AbsenceDayDetailListitemView
import co.galvania.android.absence.calendar.listitem.AbsenceDayDetailModel
import co.galvania.android.absence.detail.AbsencePeriodGroupDetailActivity
import co.galvania.android.absence.model.AbsenceNoneWorkingPeriod
import co.galvania.android.absence.model.AbsencePeriod
import co.galvania.android.absence.model.AbsencePeriodGroup
import co.galvania.android.absence.model.AbsencePeriodShift
import co.galvania.android.absence.model.AbsenceState
import co.galvania.android.absence.model.range.AbsencePeriodRangeSet
import co.galvania.android.absence.request.RequestAbsenceModalActivity
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.components.calendar.CalendarView
import co.galvania.android.core.components.calendar.config.CalendarSingleDayViewConfig
import co.galvania.android.core.components.calendar.day.CalendarDay
import co.galvania.android.core.components.calendar.day.CalendarDayView
import co.galvania.android.core.components.calendar.model.CalendarModelBuilder
import co.galvania.android.core.components.list.divider.DividerModel
import co.galvania.android.core.components.list.divider.DividerView
import co.galvania.android.core.components.list.header.subheader.SubHeader
import co.galvania.android.core.components.list.header.subheader.SubHeaderView
import co.galvania.android.core.components.list.labels.LabelModel
import co.galvania.android.core.components.list.singleline.SingleLineTextStyle
import co.galvania.android.core.components.list.singleline.detail.SingleLineDetailListItemView
import co.galvania.android.core.components.list.singleline.detail.SingleLineDetailModel
import co.galvania.android.core.components.list.singleline.singleline_icon_left.SingleLineIconRightListitemView
import co.galvania.android.core.components.list.singleline.singleline_icon_left.SingleLineIconRightModel
import co.galvania.android.core.extensions.plusAssign
import co.galvania.android.core.rx.bindOnLifecycle
import co.galvania.android.core.utils.SpencerDateTimeFormat
import co.galvania.android.core.utils.inRange
import co.galvania.android.core.utils.withEndOfDay
import co.galvania.android.core.view.ImageView.ImageViewStyle

import com.obravia.android.spencer.core.user.UserProvider
import com.obravia.android.spencer.core.utils.GsonParser
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.reflect.TypeToken

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction

import kotlinx.android.synthetic.main.absences_calendar_overview.*

import org.joda.time.DateTime
import org.koin.android.ext.android.inject

/**
 * Expects to be started through IntentFactory.create, because moduleVariationConfig reads back the
 * extra that create writes; translationPrefix requires that config to hold a String under
 * translation_prefix.
 */
class AbsenceCalendarOverviewActivity : CoreActivity() {

    // region Components
    private val absenceProvider: AbsenceProviderV2 by inject()
    private val absenceTypeProvider: AbsenceTypeProvider by inject()
    private val userProvider: UserProvider by inject()

    /**
     * Assigned in loadBottomSheet from onStart; onBackPressed reads it, so it relies on onStart
     * having run first.
     */
    private lateinit var bottomSheet: BottomSheetBehavior<LinearLayout>

    /**
     * Built by onDataReceived by flattening currentAbsencePeriodGroups; stays null until the first
     * successful load.
     */
    private var currentAbsencePeriods: List<AbsencePeriod>? = null
    private var currentAbsencePeriodGroups: List<AbsencePeriodGroup>? = null
    /**
     * Like the two fields above, null before the first load, which makes onDaySelected skip taps
     * until data exists.
     */
    private var currentNonWorkinPeriods: List<AbsenceNoneWorkingPeriod>? = null
    /**
     * Parsed once on first access from the JSON extra; yields null when the extra is absent or the
     * JSON fails to parse.
     */
    private val moduleVariationConfig: Map<String, Any>? by lazy {
        val parser = GsonParser.singleton
        intent.extras?.getString(KEY_INTENT_MODULE_VARIATION_CONFIG)?.let {
            try {
                return@lazy parser.gson.fromJson<Map<String, Any>>(
                        it,
                        object :
                                TypeToken<Map<String, Any>>() {}.type
                )
            } catch (e: Exception) {
                // A parse failure is only logged, then control falls through to the null result
                // below.
                ServiceProvider.get(LoggingService::class.java).log(parser, e)
            }
        }
        return@lazy null
    }

    companion object IntentFactory {

        /**
         * Shared by create, which writes the extra, and the lazy parser, which reads it.
         */
        const val KEY_INTENT_MODULE_VARIATION_CONFIG = "MODULE_VARIATION_CONFIG"

        /**
         * The map is serialised to a JSON string with the same GsonParser that parses it back, so
         * both sides agree on the format.
         */
        fun create(context: Context, moduleVariationConfig: Map<String, Any>?) =
                Intent(context, AbsenceCalendarOverviewActivity::class.java).apply {
                    putExtra(KEY_INTENT_MODULE_VARIATION_CONFIG, GsonParser.singleton.GsonDataToString(moduleVariationConfig))
                }
    }

    /**
     * Translation prefix from the module variation config.
     */
    private val translationPrefix: String by lazy {
        (moduleVariationConfig!!["translation_prefix"] as? String)!!
    }
    // endregion

    // region Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must precede any access to the synthetic views such as lin_sheet, calendar and
        // loading_view used later.
        setContentView(R.layout.absences_calendar_overview)
    }

    /**
     * Runs every time the screen becomes visible, so returning from the request or detail screens
     * hides the sheet again and reloads the data.
     */
    override fun onStart() {
        super.onStart()
        loadBottomSheet()
        loadData()
    }
    // endregion

    // region Helpers
    private fun loadData() {
        // The listener is set before loading; taps that arrive before data are ignored by
        // onDaySelected's null checks.
        loadListeners()
        refreshData()
    }

    private fun loadBottomSheet() {
        // Hideable must be true for STATE_HIDDEN to be accepted; the sheet stays hidden until a
        // day is selected.
        bottomSheet = BottomSheetBehavior.from(lin_sheet).apply {
            isHideable = true
            state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    private fun loadListeners() {
        // Assigning replaces any previous listener, so repeated onStart calls never stack
        // handlers.
        calendar.daySelectedListener = { calendarDay, calendarDayView -> onDaySelected(calendarDay, calendarDayView) }
    }

    internal fun refreshData() {
        // zip emits one pair only once both sources have emitted; an error in either goes to the
        // error branch. Only approved or pending periods reach the range set, which groups them
        // with disconnectDifferentAbsenceTypes set to false.
        compositeDisposable += Observable.zip(
                absenceProvider.getUserAbsencePeriods(AbsencePeriodFilter.REQUESTED),
                absenceProvider.fetchNonWorkingDays(userProvider.user),
                BiFunction<List<AbsencePeriod>, List<AbsenceNoneWorkingPeriod>, Pair<List<AbsencePeriodGroup>, List<AbsenceNoneWorkingPeriod>>>
                { absences, nonWorkingPeriods ->
                    Pair(
                            AbsencePeriodRangeSet(
                                    absences
                                            .filter { it.state is AbsenceState.Approved || it.state is AbsenceState.PendingRequest },
                                    nonWorkingPeriods
                            )
                                    .computeAbsenceGroups(disconnectDifferentAbsenceTypes = false),
                            nonWorkingPeriods
                    )
                }
        )
                .bindOnLifecycle(this)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { showLoadingView(loading_view, true) }
                .doFinally { showLoadingView(loading_view, false) }
                .subscribe({
                    // first holds the computed groups and second the unchanged non-working
                    // periods.
                    onDataReceived(it.first, it.second)
                }, {
                    // The retry action calls refreshData again, which adds a fresh subscription to
                    // compositeDisposable.
                    showError(error_view, it, View.OnClickListener {
                        refreshData()
                    })
                    ServiceProvider.get(LoggingService::class.java).log(this, it)
                })
    }

    private fun onDataReceived(absencePeriodGroups: List<AbsencePeriodGroup>, nonWorkingDays: List<AbsenceNoneWorkingPeriod>) {
        // Keeps only groups that contain at least one pending or approved period; for example, a
        // group whose periods are all in another state is dropped and neither marked nor tappable.
        currentAbsencePeriodGroups = absencePeriodGroups.filter {
            it.periods.any {
                it.state is AbsenceState.PendingRequest || it.state is AbsenceState.Approved
            }
        }

        // A flat list of the kept periods, which onDaySelected filters per day.
        currentAbsencePeriods = currentAbsencePeriodGroups?.flatMap {
            it.periods
        }

        currentNonWorkinPeriods = nonWorkingDays

        // The range starts calendarMonthsInPast months before now; its end comes from
        // calendarMaxMonths, which gets both lists and the provider's minimum and maximum month
        // bounds. It is given the unfiltered groups, not currentAbsencePeriodGroups.
        val model = CalendarModelBuilder().range(
                DateTime.now().minusMonths(absenceProvider.calendarMonthsInPast),
                AbsenceProviderV2.calendarMaxMonths(nonWorkingDays, absencePeriodGroups, absenceProvider.minimumCalendarMonths, absenceProvider.maximumCalendarMonths)
        ).build()

        // Non-working periods are marked first, then each kept group in list order.
        absenceProvider.markNonWorkingPeriods(model, nonWorkingDays)
        (currentAbsencePeriodGroups as List<AbsencePeriodGroup>).forEach {
            absenceProvider.markAbsencePeriodGroup(model, it)
        }

        // Only the first bind scrolls to the current month; later refreshes rebind without calling
        // scrollToMonth.
        if (calendar.getModel() == null) {
            calendar.bind(CalendarSingleDayViewConfig(), model)
            calendar.scrollToMonth(DateTime.now())
        } else {
            calendar.bind(CalendarSingleDayViewConfig(), model)
        }
    }

    private fun onDaySelected(calendarDay: CalendarDay, calendarDayView: CalendarDayView) {
        // Both lists must be loaded; if either is still null the tap does nothing.
        currentAbsencePeriods?.let { ap ->
            currentNonWorkinPeriods?.let {
                updateBottomSheetForDay(calendarDay, ap, it)
                onBottomSheetUpdated()
            }
        }
    }

    /**
     * Measuring with UNSPECIFIED specs after the layout pass yields the height the sheet's content
     * wants, which becomes the calendar's bottom padding so its lower rows can scroll clear of the
     * sheet.
     */
    private fun onBottomSheetUpdated() {
        lin_sheet.requestLayout()
        lin_sheet.afterLayout {
            lin_sheet.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            calendar.setPaddingK(bottom = lin_sheet.measuredHeight)
        }
    }

    /**
     * Retrieve all the absence periods for [calendarDay] and add them to the bottom sheet
     *
     * @param calendarDay current selected day
     * @param allPeriods all periods to retrieve the periods per day from to populate the bottom sheet
     * @param allNonWorkingDays all non working period for current period to identify if current day is a non working day
     */
    private fun updateBottomSheetForDay(calendarDay: CalendarDay, allPeriods: List<AbsencePeriod>, allNonWorkingDays: List<AbsenceNoneWorkingPeriod>) {
        // Both filters run before the selection check, though only the selected path uses them.
        val periodsDay = filterPeriodsInDay(calendarDay, allPeriods)
        val nonWorkingDaysForDay = filterNonWorkingDaysForDay(calendarDay, allNonWorkingDays)

        // remove all child views
        if (!calendarDay.selected) {
            // A tap that leaves the day unselected clears the sheet, hides it and stops here.
            lin_sheet.removeAllViewsInLayout()
            bottomSheet.state = BottomSheetBehavior.STATE_HIDDEN
            return
        }
        // Clearing first keeps repeated taps from piling up rows from earlier days.
        lin_sheet.removeAllViewsInLayout()

        // add sub header component
        lin_sheet.addView((layoutInflater.inflate(R.layout.component_subheader_view, lin_sheet, false) as SubHeaderView).apply {
            // The header shows the selected date formatted by SpencerDateTimeFormat.
            bind(SubHeader(SpencerDateTimeFormat.print(calendarDay.date), null), 0)
        })

        // populate linear layout
        if (periodsDay.isNotEmpty()) {
            // generateListitems maps periodsDay one-to-one, so index also selects the matching
            // period for the click. For example, with 3 periods, rows 0 to 2 are added with a
            // divider after rows 0 and 1.
            generateListitems(calendarDay.date, periodsDay, allNonWorkingDays).forEachIndexed { index, listItemModel ->
                lin_sheet.addView((layoutInflater.inflate(R.layout.absences_day_detail_listitemview, lin_sheet, false) as AbsenceDayDetailListitemView).apply {
                    bind(listItemModel, 0)
                    setOnClickListener {
                        openAbsencePeriodDetail(periodsDay[index])
                    }
                })

                // add divider between items
                if (index < periodsDay.size - 1) {
                    lin_sheet.addView((layoutInflater.inflate(R.layout.component_divider, lin_sheet, false) as DividerView).apply {
                        bind(DividerModel(72f), 0)
                    })
                }
            }
        } else if (nonWorkingDaysForDay.isNotEmpty()) {
            // Reached only when the day has no absences but falls in a non-working period; the
            // detail text is left empty.
            lin_sheet.addView((layoutInflater.inflate(R.layout.component_singleline_detail, lin_sheet, false) as SingleLineDetailListItemView).apply {
                bind(SingleLineDetailModel(getString(R.string.module_absences_calendar_detail_non_working_day), "", SingleLineTextStyle.Small), 0)
            })
        } else {
            // A working day with no absence offers one request row per absence type. The label
            // uses the type's translated action string, then the group name, then an empty string;
            // tapping opens the request modal for that type and date.
            absenceTypeProvider.types.forEach { group ->
                val text = getString("${absenceTypeProvider.findTranslationPrefixFromType(group.id)}_action_request")
                        ?: group.name ?: ""
                lin_sheet.addView((LayoutInflater.from(this).inflate(R.layout.component_singleline_icon_right, lin_sheet, false) as SingleLineIconRightListitemView).apply {
                    bind(SingleLineIconRightModel(R.drawable.ico_chevron, R.color.neutral_5, text, SingleLineTextStyle.Normal), 0)
                    onClick {
                        startActivity(RequestAbsenceModalActivity.IntentFactory.create(this@AbsenceCalendarOverviewActivity, group.id, calendarDay.date))
                    }
                })
            }
        }

        // show the sheet
        bottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    /**
     * Generates a list of [AbsenceDayDetailModel] items
     *
     * @param day current [DateTime] of selected [CalendarDay]
     * @param periods new set of [AbsencePeriod] for a given day
     * @param nonWorkingPeriods new set of [AbsenceNoneWorkingPeriod] for a given day
     *
     * @return Returns a list of [AbsenceDayDetailModel] items ready for the [AbsenceDayDetailListitemView.bind]
     */
    private fun generateListitems(day: DateTime, periods: List<AbsencePeriod>, nonWorkingPeriods: List<AbsenceNoneWorkingPeriod>): List<AbsenceDayDetailModel> =
            periods.map {
                // Checked against every non-working period passed in; a match greys the icon and
                // replaces the type label with the non-working title.
                val isNonWorkingDay = nonWorkingPeriods.any { nwp -> nwp.containsDay(day) }
                // The icon is picked from the type's group id together with a request duration
                // derived from the period's shift.
                val icon = absenceTypeProvider.findDrawableResourceIdForGroupIdOrDefault(it.absenceType.groupId, AbsenceTypeProvider.AbsenceRequestDuration.fromPeriodShift(it.shift), null)
                val iconColor = if (isNonWorkingDay) R.color.neutral_5 else R.color.icons_highlight

                // Each model becomes one clickable row; AbsenceState.Unknown always gets the
                // DEFAULT label state rather than its own.
                AbsenceDayDetailModel(
                        imgLeftStyle = ImageViewStyle(icon, iconColor),
                        imageVisiblityWhenNull = 4,
                        title = if (isNonWorkingDay) getString(R.string.module_absences_period_type_non_working) else it.absenceType.label,
                        subTitle = formatDurationToForSingleDay(this, it.start, it.end, it.shift, true),
                        label = LabelModel(getString(it.state.stringRes), if (it.state is AbsenceState.Unknown) LabelModel.State.DEFAULT else it.state.labelModelState),
                        clickable = true
                )
            }

    /**
     * Format [start] and [end] to a readable text
     *
     * @param ctx current context
     * @param start start datetime
     * @param end end datetime
     * @param shift type of shift
     * @param prettyPrint if true, it uses the shift name, otherwise the amount of days; other shifts print the time range
     */
    private fun formatDurationToForSingleDay(ctx: Context, start: DateTime, end: DateTime, shift: AbsencePeriodShift, prettyPrint: Boolean = false): String = when {
        // With prettyPrint, as generateListitems passes, AM, PM and AMPM show the shift's name;
        // every other shift shows a time range from formatTimeRange.
        prettyPrint -> when (shift) {
            AbsencePeriodShift.AM -> ctx.getString(R.string.module_absences_period_amount_shift_am)
            AbsencePeriodShift.PM -> ctx.getString(R.string.module_absences_period_amount_shift_pm)
            AbsencePeriodShift.AMPM -> ctx.getString(R.string.module_absences_period_amount_shift_ampm)
            else -> {
                absenceProvider.formatTimeRange(ctx, start, end, false)
            }
        }
        else -> when (shift) {
            // Without prettyPrint, a half shift reads as 0.5 plus the plural unit, e.g. AM gives
            // "0.5 " followed by the days string, while AMPM gives "1 " with the singular unit.
            AbsencePeriodShift.AM -> "0.5 ${ctx.getString(R.string.module_absences_absence_unit_days)}"
            AbsencePeriodShift.PM -> "0.5 ${ctx.getString(R.string.module_absences_absence_unit_days)}"
            AbsencePeriodShift.AMPM -> "1 ${ctx.getString(R.string.module_absences_absence_unit_day)}"
            else -> absenceProvider.formatTimeRange(ctx, start, end, false)
        }
    }

    internal fun openAbsencePeriodDetail(absencePeriod: AbsencePeriod) {
        // Finds the first group whose periods contain this one by equality; if none matches,
        // nothing opens. The module config is forwarded to the detail screen.
        currentAbsencePeriodGroups?.firstOrNull { it.periods.contains(absencePeriod) }?.let {
            startActivity(AbsencePeriodGroupDetailActivity.create(this, it, absencePeriod.absenceType.groupId, moduleVariationConfig))
        }
    }

    /**
     * Filter [periods] on [calendarDay] -> [inRange]
     *
     * @param calendarDay [CalendarDay] to filter [periods] with
     * @param periods new set of [periods] to filter
     */
    private fun filterPeriodsInDay(calendarDay: CalendarDay, periods: List<AbsencePeriod>) = periods.filter {
        // The period is widened to whole days, from the start of its first day to the end of its
        // last, so a period of only a few hours still matches its date whatever time the selected
        // day holds.
        calendarDay.date.inRange(it.start.withTimeAtStartOfDay(), it.end.withEndOfDay())
    }

    /**
     * Filter [nonWorkingDays] on [calendarDay] -> [inRange]
     *
     * @param calendarDay [CalendarDay] to filter [nonWorkingDays] with
     * @param nonWorkingDays new set of [nonWorkingDays] to filter
     */
    private fun filterNonWorkingDaysForDay(calendarDay: CalendarDay, nonWorkingDays: List<AbsenceNoneWorkingPeriod>) = nonWorkingDays.filter {
        // Uses the same whole-day widening as filterPeriodsInDay, applied to non-working periods.
        calendarDay.date.inRange(it.start.withTimeAtStartOfDay(), it.end.withEndOfDay())
    }
    // endregion

    // region Overrides
    override fun onBackPressed() {
        // Back hides an open sheet first; only a press while it is already hidden leaves the
        // screen.
        if (bottomSheet.state == BottomSheetBehavior.STATE_HIDDEN) {
            super.onBackPressed()
        } else {
            bottomSheet.state = BottomSheetBehavior.STATE_HIDDEN
        }

        // Recomputes the calendar's bottom padding from the sheet's current contents after its
        // state changes.
        onBottomSheetUpdated()
    }
    // endregion

    override fun getScreenName() = "screen_module_absences_calendar_overview"
}
