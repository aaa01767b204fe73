/*
 * Shows one calendar day of an absence request: a header with the date, a footer with the
 * remaining days and hours, a row of duration buttons (full day, morning, afternoon, partial
 * hours), an optional partial-time picker, up to two chosen absence-type rows and status warnings.
 * bind stores the model, refreshes the balance footer, rebuilds the duration buttons through
 * loadTypes and addSelectionViews, and then decides on the planned-day or non-working-day warning.
 * Which durations are enabled comes from the injected providers' saldo calculations, adjusted by
 * the temporary selections already held in the model. Taps are reported outward through the three
 * listener properties. Most members read model and the lazily resolved absence type group, so bind
 * must run before them.
 */
package co.galvania.android.absence.request.select_type.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.view.iterator
import co.selrania.android.collections.bindable.view.IBindableView
import co.selrania.android.spencer.absences.R
import co.selrania.android.ui.util.onClick
import co.galvania.android.absence.AbsenceModule
import co.galvania.android.absence.AbsenceProviderV2
import co.galvania.android.absence.AbsenceTypeProvider
import co.galvania.android.absence.balance.AbsenceSaldo
import co.galvania.android.absence.model.AbsencePeriod
import co.galvania.android.absence.model.AbsencePeriodShift
import co.galvania.android.absence.model.AbsenceType
import co.galvania.android.absence.modelv2.AbsenceTypeGroup
import co.galvania.android.absence.request.select_type.view.partial.PartialTimeModel
import co.galvania.android.absence.request.select_type.view.partial.PartialTimeValidator
import co.galvania.android.absence.request.select_type.view.partial.PartialTimeView
import co.galvania.android.core.components.IsEnabled
import co.galvania.android.core.components.list.footers.FooterActionModel
import co.galvania.android.core.components.list.footers.FooterActionView
import co.galvania.android.core.components.list.header.subheader.SubHeader
import co.galvania.android.core.components.list.header.subheader.SubHeaderView
import co.galvania.android.core.components.list.singleline.detail.SingleLineDetailIconsListItemView
import co.galvania.android.core.components.list.singleline.detail.SingleLineDetailIconsModel
import co.galvania.android.core.components.warning.WarningModel
import co.galvania.android.core.components.warning.WarningView
import co.galvania.android.core.module.ModuleManager
import co.galvania.android.core.view.ImageView.ImageViewSource
import co.galvania.android.core.view.ImageView.ImageViewStyle
import co.galvania.android.core.view.ImageView.applyStyle
import org.joda.time.DateTime
import org.joda.time.Minutes
import org.joda.time.format.DateTimeFormat
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * A LinearLayout that looks up its children by id from the inflated layout, so it must be inflated
 * from a layout containing those ids. It takes its providers from Koin as a KoinComponent.
 */
class RequestAbsenceTypeCalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr, defStyleRes), IBindableView<RequestAbsenceTypeModel>, KoinComponent {

    private val absenceProvider: AbsenceProviderV2 by inject()
    private val absenceTypeProvider: AbsenceTypeProvider by inject()
    private val moduleManager: ModuleManager by inject()

    /**
     * Resolved on first access and then cached, so it stays the group of whichever model was bound
     * first. The model must already be set and its absenceGroupId must match a provided group, or
     * the two non-null assertions throw.
     */
    private val absenceTypeGroup: AbsenceTypeGroup by lazy {
        absenceTypeProvider.types.firstOrNull { typeGroup ->
            typeGroup.id == model!!.absenceGroupId
        }!!
    }

    /*
        Check if we show the warning message when no balance is available
     */
    private val showWarningWhenDepleted: Boolean by lazy {
        val module = moduleManager.findModule(AbsenceModule::class.java)
        // Reads the module's custom configuration and defaults to true when the module, the config
        // or the key is missing, or when the value is not a Boolean. When false,
        // checkWarningForShift never shows the depleted-balance warning.
        return@lazy module?.getConfig()?.data?.custom_configuration?.get("display_selection_warning_balance_depleted") as? Boolean ?: true // if param is not present, we show the warning by default
    }

    /**
     * The header gets the day title and, when a selection exists for the day, a clear action (see
     * loadDate).
     */
    val header: SubHeaderView by lazy { findViewById<SubHeaderView>(R.id.request_type_header)}
    val balanceBar: FooterActionView by lazy { findViewById<FooterActionView>(R.id.request_type_footer) }

    private val shift1View: SingleLineDetailIconsListItemView by lazy{
        findViewById<SingleLineDetailIconsListItemView>(R.id.absence_type_1)
    }
    private val shift2View: SingleLineDetailIconsListItemView by lazy {
        findViewById<SingleLineDetailIconsListItemView>(R.id.absence_type_2)
    }

    private val shift1WarningView: WarningView by lazy{
        findViewById<WarningView>(R.id.absence_type_1_status)
    }

    private val shift2WarningView: WarningView by lazy {
        findViewById<WarningView>(R.id.absence_type_2_status)
    }

    /**
     * This single view carries both the already-planned message and the non-working-day message;
     * loadWarning decides which one it shows.
     */
    private val alreadyPlannedWarningView: WarningView by lazy {
        val view = findViewById<WarningView>(R.id.warning_already_planned)
        return@lazy view
    }

    // -- Partial View
    private val partialTimeValidatorView: PartialTimeView by lazy { findViewById<PartialTimeView>(R.id.partial_time_validator)}
    /**
     * Built from the group's minimum, interval, maximum and cap minute settings. If it is first
     * read while model is still null it yields null, and being lazy it then stays null, which
     * keeps showPartial from doing anything.
     */
    private val partialTimeValidator: PartialTimeValidator? by lazy {
        if(model == null) return@lazy null
        PartialTimeValidator(
            absenceTypeGroup.selectTimeMinimumAmountOfMinutes.toLong(),
            absenceTypeGroup.selectTimeIntervalOfMinutes.toLong(),
            absenceTypeGroup.selectTimeMaximumNumberOfMinutes.toLong(),
            absenceTypeGroup.selectTimeCapOfMinutes.toLong()
        )
    }

    companion object {
        // Allow temporary balances to be displayed
        private const val DISPLAY_TEMP_BALANCE = false
    }

    /**
     * The absence-type rows currently shown; set by showSelectionShifts and cleared when a
     * duration button is tapped. The partial-time listener writes chosen times into
     * selectedShift1.
     */
    private var selectedShift1: DaySelectionShift? = null
    private var selectedShift2: DaySelectionShift? = null

    /**
     * Set by bind. Nearly every helper reads it, so they assume bind has already run.
     */
    var model: RequestAbsenceTypeModel? = null

    /**
     * Called with an empty list when the header's clear action resets the day's selection.
     */
    var absenceSelectedListener: ((selections: List<DaySelectionShift>) -> Unit)? = null
    /**
     * Receives the tapped row index (0 or 1) together with the shifts currently shown.
     */
    var shiftSelectionListener: ((requestedShiftType: Int, otherShifts: List<DaySelectionShift>) -> Unit)? = null
    /**
     * Receives the tapped DaySelection after its partial times, if any, have been filled in by
     * showPartial.
     */
    var durationSelectionListener: ((durationType: DaySelection) -> Unit)? = null

    /**
     * Listeners are attached here rather than in bind because the shift rows only exist once the
     * layout has been inflated, and they only need to be set once.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        loadListeners()
    }

    /**
     * Steps run in a fixed order: the balance footer first, then the duration buttons, then the
     * warning. The warning step needs the balance total from the first step.
     */
    override fun bind(model: RequestAbsenceTypeModel) {
        this.model = model
        // With no selected day the balances are computed for the current moment, while the
        // duration buttons are not built.
        val date = model.selectedDay?.date ?: DateTime.now()

        // calculate balances, get list of selectable balances (as a type) for a given date and list of absences (waiting or accepted)
        val balances = loadBalances(date, model.availableSaldos, model.temporarySelections)
        // filter the legal balances for the day if it has time balances
        var selectableBalances = model.selectedDay?.date?.let {
            // Only groups with time accounts narrow the saldos to those legal for the day; other
            // groups use every available saldo.
            if(absenceTypeGroup.hasTimeAccounts) {
                absenceProvider.filterLegalSaldosForDay(it, model.availableSaldos)
            } else {
                model.availableSaldos
            }
        } ?: model.availableSaldos

        // With no selected day only the partial picker is hidden; the duration row keeps whatever
        // it last showed.
        if(model.selectedDay == null) {
            // Hide partial time validator
            hidePartial()
        } else if (model.nonWorkingPeriods.any { it.containsDay(model.selectedDay.date)}) {
            // The non-working-period branch builds and shows the same selection as the normal
            // branch below. The non-working message is added afterwards by loadWarning.
            loadTypes(model.selectedDay.date, selectableBalances, model.existingAbsencePeriods, model.absenceGroupId, model.temporarySelections, model.workHoursInDay)
            showSelection()
        }else {
            loadTypes(model.selectedDay.date, selectableBalances, model.existingAbsencePeriods, model.absenceGroupId, model.temporarySelections, model.workHoursInDay)
            showSelection()
        }

        // show warning if already planned absence exists
        loadWarning(model.selectedDay?.date, balances)
    }

    /**
     * Each row only reports a tap while it has a shift bound to it.
     */
    private fun loadListeners() {
        shift1View.setOnClickListener {
            selectedShift1?.let {
                // Index 0 marks the first row; the list holds only the rows that are currently
                // set.
                shiftSelectionListener?.invoke(0, listOfNotNull(selectedShift1, selectedShift2))
            }
        }
        // Index 1 marks the second row, which is only shown when two shifts are present.
        shift2View.setOnClickListener {
            selectedShift2?.let {
                shiftSelectionListener?.invoke(1, listOf(selectedShift1!!, selectedShift2!!))
            }
        }
    }

    /*
        Load a warning if there is already an absence planned
        If we don't have availableSaldos, this will be shown longer.. so let's wait
     */
    private fun loadWarning(dateTime: DateTime?, availableBalance: Float) {
        // warning if the day is already planned
        val existingAbsences = dateTime?.let { day ->
            model?.existingAbsencePeriods?.filter {
                // Only existing absences that cover the selected day count as already planned.
                it.containsDay(day)
            }
        }

        // check for non working periods warning and show
        val hasNonWorkingWarning = dateTime?.let { day ->
            model?.nonWorkingPeriods?.any {
                it.containsDay(day)
            }
        } ?: false

        // Check if there are no existing absences for the day
        if (dateTime == null || existingAbsences?.size == 0) {
            // With no absence on the day, the non-working-day message wins. Otherwise the view is
            // hidden only when the balance total is non-zero; with a total of 0 its earlier
            // visibility stays as it was.
            if (hasNonWorkingWarning) {
                alreadyPlannedWarningView.bind(
                    WarningModel.plainWarning(context.getString(R.string.module_absences_calendar_detail_non_working_day)),
                    0
                )
                alreadyPlannedWarningView.visibility = View.VISIBLE
            } else if (availableBalance != 0f) {
                // Only hide the view if there are type selected of there are sufficient balances
                // This is to prevent the view being shown with the loading view until the time balances are loaded
                alreadyPlannedWarningView.visibility = View.GONE
            }
            // Return early so the planned-absence message below is not bound when nothing is
            // planned.
            return
        }

        // Check if there are any shifts or AMPM periods in existing absences
        val shift = existingAbsences?.firstOrNull()?.shift

        // Set the message according to the shift
        val messageRes = when (shift) {
            // messageRes is a nested pair ((string, warning type), icon). A morning or afternoon
            // absence leaves the other half free, so it is only a warning.
            AbsencePeriodShift.AM -> {
                R.string.module_absences_request_warning_planned_morning to WarningModel.TYPE.WARNING to R.drawable.ico_warning_small
            }
            AbsencePeriodShift.PM -> {
                R.string.module_absences_request_warning_planned_afternoon to WarningModel.TYPE.WARNING to R.drawable.ico_warning_small
            }
            else -> {
                // Any other shift, including full day, partial or null, is shown as an error-type
                // message with the error icon.
                R.string.module_absences_request_error_planned_day to WarningModel.TYPE.ERROR to R.drawable.ico_error_small
            }
        }
        // The icon comes from messageRes.second, tinted with status_2; the text and the warning
        // type come from the inner pair.
        alreadyPlannedWarningView.bind(
            WarningModel(
                ImageViewSource(
                    ImageViewStyle(
                        messageRes.second,
                        R.color.status_2
                    )
                ),
                context.getString(messageRes.first.first),
                messageRes.first.second,
                16f,
                8f,
                16f,
                8f
            ),
            0
        )
        alreadyPlannedWarningView.visibility = View.VISIBLE
    }

    /*
        Bind the date to the header
     */
    private fun loadDate(dateTime: DateTime, showClear: Boolean, onClear: () -> Unit) {
        // The clear action is offered only when showClear is true, which addSelectionViews passes
        // when the day already has a prefilled selection.
        header.bind(if (showClear) {
            SubHeader(title = absenceProvider.formatDateToString(dateTime), actionText = context.getString(R.string.module_absences_request_shift_btn_clear), action = onClear)
        } else {
            SubHeader(title = absenceProvider.formatDateToString(dateTime))
        }, 0)
    }

    /*
        Bind the balances to the balance bar
     */
    private fun loadBalances(
        selectedDateTime: DateTime,
        availableSaldos: List<AbsenceSaldo>,
        temporarySelections: HashMap<DateTime, List<DaySelectionShift>>
    ) : Float {
        // filter available balances by the start and end date
        val balances = if (absenceTypeGroup.hasTimeAccounts) {
            // For time-account groups only saldos whose period contains the selected date count
            // toward the footer.
            availableSaldos.filter { it.containsDay(selectedDateTime) }
        } else availableSaldos

        // first step: calculate days and hours balance
        val (daysBalance: Float, hoursBalance: Float) = absenceProvider.calculateBalanceTotal(selectedDateTime, balances)
        calculateTempBalances(temporarySelections.values.flatten())

        // second step: print balances
        // fetch balance
        var balanceTextRes = R.string.module_absences_overview_balance_summary
        // only days (no hours balance) show days only label
        if (daysBalance > 0f && hoursBalance == 0f) {
            // Example: 3 days and 0 hours uses the days-only label. When both values are non-zero,
            // or both are 0, the combined summary label is kept.
            balanceTextRes = R.string.module_absences_overview_balance_summary_days
        } else if (daysBalance == 0f && hoursBalance > 0f) {
            // only hours (no days) show hours only label
            balanceTextRes = R.string.module_absences_overview_balance_summary_hours
        }

        // update text with placeholders and update to the view
        balanceBar.bind(
            FooterActionModel(
                context.getString(balanceTextRes)
                    .replace("{{days}}", absenceProvider.formatDaysToString(context, daysBalance))
                    .replace("{{hours}}", absenceProvider.formatHoursToString(context, hoursBalance)),
                ImageViewSource(null as ImageViewStyle?)
            )
        )
        // The absence-type rows are hidden on every bind; addSelectionViews shows them again when
        // the day has a prefilled selection.
        hideSelectionShifts()

        // The sum only serves as a zero or non-zero signal for loadWarning; days and hours are not
        // the same unit.
        return daysBalance + hoursBalance
    }

    /*
        Calculate the amount of days and hours in temporary selections
     */
    private fun calculateTempBalances(tempAbsences: Collection<DaySelectionShift>): Pair<Float, Float> {
        var days = 0f
        var hours = 0f
        tempAbsences.forEach {
            // Partial selections count toward hours; every other shift adds its amountInDays to
            // the day total.
            if(it.shift == AbsencePeriodShift.PARTIAL) {
                val startTime = it.partialTimeStart
                val stopTime = it.partialTimeStop
                if (startTime != null && stopTime != null) {
                    val minutes = Minutes.minutesBetween(startTime, stopTime).minutes
                    // Whole hours come from integer division, and the remaining minutes are added
                    // as a fraction. Example: 90 minutes gives 1 + 30/60f = 1.5 hours.
                    hours += (minutes / 60) + (minutes % 60 / 60f)
                }
            } else {
                // Example: two half-day shifts each add their amountInDays, so the day total is
                // their sum.
                days += it.shift.amountInDays
            }
        }
        return days to hours
    }

    /*
        Load selection of types
     */
    private fun loadTypes(
        day: DateTime,
        totalSaldos: List<AbsenceSaldo>,
        allExistingAbsences: List<AbsencePeriod>,
        absenceGroupId: String,
        allTemporarySelections: HashMap<DateTime, List<DaySelectionShift>>,
        workHoursInDay: Float
    ) {

        // calculate updated balance based on temporary selections
        val tempSaldos = if (absenceTypeGroup.hasTimeAccounts) {
            // For time-account groups the saldos are reduced by every temporary selection across
            // all days; other groups keep the totals as they are.
            absenceProvider.calculateTempResultSaldo(totalSaldos, allTemporarySelections, workHoursInDay)
        } else totalSaldos

        // Allow user to deselect something he selected earlier
        val saldos = if (allTemporarySelections.containsKey(day)) {
            // if selection for today is made get this
            val stored = allTemporarySelections[day] ?: emptyList()
            // remove it from initial saldo
            allTemporarySelections.remove(day)
            // The day's own selection is taken out of the map before recalculating, so the options
            // the user already picked stay selectable and can be deselected or changed.
            val result = if (absenceTypeGroup.hasTimeAccounts) {
                absenceProvider.calculateTempResultSaldo(totalSaldos, allTemporarySelections, workHoursInDay)
            } else totalSaldos
            // The removed entry is put back right after the calculation, so the caller's map holds
            // the same selections again when this method ends.
            allTemporarySelections[day] = stored
            result
        } else tempSaldos

        // Filter this data on dates
        val absenceTypeSelection = allTemporarySelections[day] ?: emptyList()

        // filter unwanted shifts on selected day
        val selections = allExistingAbsences.filter { it.containsDay(day) }
        // The saldos are grouped per shift for this day, taking into account the absences already
        // existing on it.
        val balances: Map<AbsencePeriodShift, List<AbsenceSaldo>> = absenceProvider.filterAvailableSaldosShiftsForDay(day, saldos, selections)

        // True when at least one saldo whose type passes the filter has enough balance for the
        // period; the partial times are passed as null here.
        fun hasSufficientSaldoForAllTypes(types: List<AbsenceSaldo>,
                                          period: AbsencePeriodShift,
                                          isTypeEnabled: (type: AbsenceType) -> Boolean
        ) = types.filter { isTypeEnabled.invoke(it.absenceType) }.any { it.hasSufficientBalance(period, workHoursInDay, null, null) }

        // A duration is also selectable when an allowed type does not require a balance at all,
        // even with nothing left.
        fun isSelectable(types: List<AbsenceSaldo>,
                         period: AbsencePeriodShift,
                         isTypeEnabled: (type: AbsenceType) -> Boolean
        ) = hasSufficientSaldoForAllTypes(types, period, isTypeEnabled) || types.any { isTypeEnabled.invoke(it.absenceType) && !it.absenceType.requiresBalance }

        // disable all selections
        val daySelections = mutableListOf(
            DaySelection(AbsenceTypeProvider.AbsenceRequestDuration.AMPM, null, null),
            DaySelection(AbsenceTypeProvider.AbsenceRequestDuration.AM, null, null),
            DaySelection(AbsenceTypeProvider.AbsenceRequestDuration.PM, null, null),
            DaySelection(AbsenceTypeProvider.AbsenceRequestDuration.PARTIAL, null, null)
        ).apply {
            // All four durations start disabled, and their order here (full day, morning,
            // afternoon, partial) is the order the buttons appear in.
            forEach {
                it.enabled = false
            }
        }

        // show all possible selections without enforcing the shift type config
        daySelections.forEach { daySelection ->
            daySelection.enabled = when (daySelection.type) {
                // Each duration checks the saldos for its matching shift and filters types by
                // their flag: allowFullDay for full days, allowHalfDay for morning and afternoon,
                // allowHours for partial.
                AbsenceTypeProvider.AbsenceRequestDuration.AMPM -> {
                    isSelectable(balances[daySelection.type.toPeriodShift()] ?: emptyList(), AbsencePeriodShift.AMPM) { type ->
                        type.allowFullDay
                    }
                }

                AbsenceTypeProvider.AbsenceRequestDuration.AM -> {
                    isSelectable(balances[daySelection.type.toPeriodShift()] ?: emptyList(), AbsencePeriodShift.AM) { type ->
                        type.allowHalfDay
                    }
                }

                AbsenceTypeProvider.AbsenceRequestDuration.PM -> {
                    isSelectable(balances[daySelection.type.toPeriodShift()] ?: emptyList(), AbsencePeriodShift.PM) { type ->
                        type.allowHalfDay
                    }
                }

                AbsenceTypeProvider.AbsenceRequestDuration.PARTIAL -> {
                    isSelectable(balances[daySelection.type.toPeriodShift()] ?: emptyList(), AbsencePeriodShift.PARTIAL) { type ->
                        type.allowHours
                    }
                }
            }
        }

        // if selection is made, disable invalid options from available selections
        val firstSelection = absenceTypeSelection.firstOrNull()
        // Once the day has a selection, only its first entry decides which duration is marked
        // selected and whether the partial picker is shown.
        if (firstSelection != null) {
            // The duration is matched by its period shift, so this stays null when no duration
            // maps to the selection's shift.
            val selectedTypeForSelection = daySelections.firstOrNull { it.type.toPeriodShift() == firstSelection.shift }
            selectedTypeForSelection?.selected  = true
            if (firstSelection.shift == AbsencePeriodShift.PARTIAL) {
                // This first call cannot fail, because the PARTIAL entry is always part of the
                // list built above.
                val partialDaySelection = daySelections.first { it.type == AbsenceTypeProvider.AbsenceRequestDuration.PARTIAL }
                showPartial(partialDaySelection, day, firstSelection.partialTimeStart, firstSelection.partialTimeStop)
            } else {
                hidePartial()
            }

            // With a selection made, each duration is enabled again only from saldos of the
            // absence types already chosen for the day. The no-balance fallback of isSelectable
            // does not apply here.
            daySelections.forEach {
                val compliantBalances =  balances[it.type.toPeriodShift()]?.filter { periodBalance ->
                    absenceTypeSelection.any { selectionType -> selectionType.absenceType == periodBalance.absenceType }
                } ?: emptyList()

                // enable available selections
                it.enabled = when (it.type) {
                    // Example: if only a half-day type is chosen and it lacks allowFullDay, the
                    // full-day button becomes disabled.
                    AbsenceTypeProvider.AbsenceRequestDuration.AMPM -> {
                        hasSufficientSaldoForAllTypes(compliantBalances, AbsencePeriodShift.AMPM) { type ->
                            type.allowFullDay
                        }
                    }

                    AbsenceTypeProvider.AbsenceRequestDuration.AM -> {
                        hasSufficientSaldoForAllTypes(compliantBalances, AbsencePeriodShift.AM) { type ->
                            type.allowHalfDay
                        }
                    }

                    AbsenceTypeProvider.AbsenceRequestDuration.PM -> {
                        hasSufficientSaldoForAllTypes(compliantBalances, AbsencePeriodShift.PM) { type ->
                            type.allowHalfDay
                        }
                    }

                    AbsenceTypeProvider.AbsenceRequestDuration.PARTIAL -> {
                        hasSufficientSaldoForAllTypes(compliantBalances, AbsencePeriodShift.PARTIAL) { type ->
                            type.allowHours
                        }
                    }
                }
            }
        }
        /*
            Add the views to the day
         */
        addSelectionViews(day, absenceGroupId, daySelections, absenceTypeSelection)
    }

    /*
            Generate the selection views
         */
    internal fun addSelectionViews(
        day: DateTime,
        absenceGroupId: String,
        allSelections: List<DaySelection>,
        prefilledSelection: List<DaySelectionShift>) {
        // The clear action hides the content, forgets the selected flags, rebuilds the buttons
        // without a prefill and reports an empty selection. The rebuild passes an empty list, so
        // the header drops its clear action.
        loadDate(day, prefilledSelection.isNotEmpty()) {
            // 1. hide selection
            hideSelection()
            // 2. hide partial
            hidePartial()
            // 3. forget previous selections
            allSelections.forEach {
                // These flags live on the shared DaySelection objects, so resetting them here
                // changes how the buttons are styled on the rebuild.
                it.selected = false
            }
            // 4. regenerate selection
            addSelectionViews(day, absenceGroupId, allSelections, emptyList())
            // 5. reset selection
            absenceSelectedListener?.invoke(emptyList()) // update model
        }

        // reset views in layout
        findViewById<LinearLayout>(R.id.lin_duration_types).removeAllViewsInLayout()
        // hide previous shifts
        hideSelectionShifts()

        // Buttons are added in list order, each taking an equal share of the width.
        allSelections.forEach { daySelection ->
            val view = generateSelectionView(daySelection, absenceGroupId)
            val group =  findViewById<LinearLayout>(R.id.lin_duration_types)
            group.addView(view)
            // Any tap on a duration makes it the only selected one and drops the shown
            // absence-type rows.
            view.onClick {
                // select only this duration and regenerate the selection views
                allSelections.forEach { selection ->
                    selection.selected = false
                }
                // The flag is set before the rebuild so the tapped button is drawn in the active
                // color.
                daySelection.selected = true
                selectedShift1 = null
                selectedShift2 = null
                // Rebuilding with an empty prefill also resets the header to have no clear action.
                addSelectionViews(day, absenceGroupId, allSelections, emptyList())
                // The picker is shown after the rebuild; for partial it writes the picker's start
                // and stop into daySelection before the listener below reads it.
                if (daySelection.type == AbsenceTypeProvider.AbsenceRequestDuration.PARTIAL) {
                    showPartial(daySelection, day, null, null)
                } else {
                    hidePartial()
                }
                // The listener receives the same DaySelection object that stays in allSelections.
                durationSelectionListener?.invoke(daySelection)
            }
        }
        // The absence-type rows only appear when a selection was passed in; a duration tap passes
        // none.
        if(prefilledSelection.isNotEmpty()) {
            showShifts(prefilledSelection, absenceGroupId)
        }
    }

    /*
        Show the partial time validator
     */
    internal fun showPartial(daySelection: DaySelection, selectedDay: DateTime, previousStartTime: DateTime?, previousEndTime: DateTime?) {
        // Without a bound model or a validator nothing happens, and the picker keeps its current
        // visibility.
        if (model != null && partialTimeValidator != null) {
            // Parsing a time-only pattern yields 09:00 with Joda's default date fields; the picker
            // receives it as its initial start.
            val formatter = DateTimeFormat.forPattern("HH:mm:ss")
            partialTimeValidatorView.visibility = View.VISIBLE
            // Later picks are written both into the first shown absence-type row and into the
            // duration model, keeping them in step.
            partialTimeValidatorView.timeSelectedListener = { from, untill ->
                selectedShift1?.partialTimeStart = from
                selectedShift1?.partialTimeStop = untill
                daySelection.partialTimeStart = from
                daySelection.partialTimeStop = untill
            }
            // The previous start and end let the picker show a time range chosen earlier for the
            // day; null means no earlier range.
            partialTimeValidatorView.bind(PartialTimeModel(
                selectedDay = selectedDay,
                partialTimeValidator = partialTimeValidator!!,
                selectStartDateTime = formatter.parseDateTime("09:00:00"),
                previousStartTime = previousStartTime,
                previousEndTime =  previousEndTime))

            // Read back right after binding, so daySelection holds the picker's initial range even
            // if the user never changes it.
            daySelection.partialTimeStart = partialTimeValidatorView.from
            daySelection.partialTimeStop = partialTimeValidatorView.untill
        }
    }

    private fun onTimeSelected(from: DateTime, till: DateTime) {
        selectedShift1?.let {
            it.partialTimeStart = from
            it.partialTimeStop = till
            absenceSelectedListener?.invoke(listOf(it)) // update model
        }
    }

    /*
        Hide the partial view
     */
    internal fun hidePartial() {
        // Only the visibility changes; the times already stored on DaySelection objects stay.
        partialTimeValidatorView.visibility = View.GONE
    }

    /*
        Handle shift selection
     */
    private fun showShifts(shifts: List<DaySelectionShift>, groupId: String) {
        // At most two shifts are shown; any further entries are ignored.
        if (shifts.size > 1) {
            showSelectionShifts(shifts[0], shifts[1], groupId)
        } else if (shifts.size == 1) {
            showSelectionShifts(shifts[0], null, groupId)
        } else {
            hideSelectionShifts()
        }
    }

    private fun showSelectionShifts(
        shiftModel1: DaySelectionShift, shiftModel2: DaySelectionShift?, groupId: String
    ) {
        // These are stored first so the row click listeners and the partial picker refer to the
        // shifts now shown.
        selectedShift1 = shiftModel1
        selectedShift2 = shiftModel2

        // show parent layout
        findViewById<LinearLayout>(R.id.lin_absence_types).visibility = View.VISIBLE

        // and all subviews
        shift1View.visibility = View.VISIBLE
        // show second if present in model
        if (shiftModel2 == null) {
            // The divider and the second row are shown or hidden together.
            findViewById<View>(R.id.absence_type_divider).visibility = View.GONE
            shift2View.visibility = View.GONE
        } else {
            findViewById<View>(R.id.absence_type_divider).visibility = View.VISIBLE
            shift2View.visibility = View.VISIBLE
        }

        // bind view models
        shift1View.bind(generateIconsModel(shiftModel1, shiftModel2 != null, groupId), 0)
        // The first row shows its left icon only when there is a second row; the second row always
        // shows it.
        if (shiftModel2 != null) {
            shift2View.bind(generateIconsModel(shiftModel2, showIconLeft = true, groupId = groupId), 1)
        }

        // check for warnings
        checkWarningForShift(shiftModel1, shift1WarningView)
        // A missing second shift hides the second warning through the null check in
        // checkWarningForShift.
        checkWarningForShift(shiftModel2, shift2WarningView)
    }

    /*
          Check if balances are greater then 0
          If none, show a warning that you cannot choose
       */
    private fun checkWarningForShift(shiftModel: DaySelectionShift?, warningView: WarningView) {
        // hide warning if no shift
        if (shiftModel == null) {
            // No shift means nothing to warn about for this row.
            warningView.visibility = View.GONE
            return
        }
        model?.let { model ->
            // fetch the correct balances
            val balances = if (absenceTypeGroup.hasTimeAccounts) {
                // The same temp-adjusted saldos as in loadTypes, computed across every day's
                // temporary selections.
                absenceProvider.calculateTempResultSaldo(
                    model.availableSaldos,
                    model.temporarySelections,
                    model.workHoursInDay)
            } else model.availableSaldos

            // check if we have availability
            val hasAvailability = balances
                .filter {
                    // filter on the correct absenceType
                    shiftModel.absenceType.id == it.absenceType.id
                }
                .any {
                    // Partial shifts are checked with their chosen start and stop times.
                    val sufficient: Boolean = if (shiftModel.shift == AbsencePeriodShift.PARTIAL) {
                        it.hasSufficientBalance(shiftModel.shift, model.workHoursInDay, shiftModel.partialTimeStart, shiftModel.partialTimeStop)
                    } else {
                        // Every non-partial shift, full day included, is checked against the AM
                        // half-day amount.
                        it.hasSufficientBalance(AbsencePeriodShift.AM, model.workHoursInDay, null, null)
                    }
                    // If not sufficient, check if the type can be taken without a balance
                    return@any sufficient || !it.absenceType.requiresBalance
                }
            // check if we want to show the warning
            warningView.visibility = if (hasAvailability || !showWarningWhenDepleted) {
                // The warning is hidden when any matching saldo suffices or needs no balance, or
                // when the config turns the warning off.
                View.GONE
            } else {
                val style = ImageViewStyle(R.drawable.ico_warning_small, R.color.status_2)
                warningView.bind(
                    WarningModel(
                        ImageViewSource(style),
                        context.getString(R.string.module_absences_request_warning_absence_type_depleted).replace("{{absence_type}}", shiftModel.absenceType.label),
                        WarningModel.TYPE.WARNING
                    ),
                    0
                )
                View.VISIBLE
            }
        }
    }

    /*
        Hide selection of AM or PM or both
     */
    private fun hideSelectionShifts() {
        findViewById<LinearLayout>(R.id.lin_absence_types).visibility = View.GONE
    }

    /*
            Get IconsModel
            A list item model based on the absence type and showIconLeft
            The rightIcon is a chevron if there are more balances to choose from
         */
    private fun generateIconsModel(
        shift: DaySelectionShift,
        showIconLeft: Boolean,
        groupId: String
    ) : SingleLineDetailIconsModel {

        val name = shift.absenceType.label
        val subLabel = ""

        // Show a graphic left of there is more then 1 option
        val leftIcon = if(showIconLeft) {
            // The icon is looked up for the group and the duration derived from the shift, with
            // null passed as the third argument.
            ImageViewStyle(
                // fetch the correct icon
                absenceTypeProvider.findDrawableResourceIdForGroupIdOrDefault(
                groupId,
                AbsenceTypeProvider.AbsenceRequestDuration.fromPeriodShift(shift.shift),
                null
            ), R.color.controls_active)
        } else null

        // show the right icon if we have more then 1 balance (chevron)
        val rightIcon = if((model?.availableSaldos?.size) ?: 0 > 1) {
            // Example: with two or more available saldos the chevron is shown; with one, or no
            // model, it is not. The count covers all saldos, not just this type.
            ImageViewStyle(
                R.drawable.ico_chevron,
                R.color.icons
            )
        } else null

        return SingleLineDetailIconsModel(
            name,
            subLabel,
            imageLeft = leftIcon,
            imageRight = rightIcon
        ).apply {
            // The shift is attached as the item's data model, and the item is set as enabled and
            // clickable.
            this.datamodel = shift
            this.enabled = IsEnabled.ENABLED_WITH_CLICK
        }
    }

    private fun generateSelectionView(selection: DaySelection, absenceGroupId: String): ImageView {
        // Each button's enabled state and style reflect the DaySelection at creation time; changes
        // to the selection later need a rebuild.
        return ImageView(context).apply {
            isEnabled = selection.enabled
            // Zero width with weight 1 gives the buttons equal width inside the horizontal
            // container.
            layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
            applyStyle(
                requestImageStyleForSelection(
                    selection,
                    absenceGroupId
                )
            )
            // The tag lets autoSelectShift find the button for a given duration.
            tag = selection
        }
    }

    private fun requestImageStyleForSelection(selection: DaySelection, absenceGroupId: String): ImageViewStyle {
        // The icon is looked up for the group and duration with the "control" argument. Selected
        // buttons use the active color, and disabled ones are drawn at 0.3 alpha.
        return ImageViewStyle(
                // fetch the correct icon for the selected type from the AbsenceTypeProvider
            absenceTypeProvider.findDrawableResourceIdForGroupIdOrDefault(
                absenceGroupId,
                selection.type,
                "control"
            ),
            colorResourceId = if(selection.selected) R.color.controls_active else R.color.controls,
            // enable / disabled transparency
            alpha = if(selection.enabled) 1f else 0.3f)
    }

    /**
     * Picks a duration by simulating a tap on one of the buttons. It needs a bound model, and the
     * preferred-type path also needs a selected day, or the non-null assertions throw.
     */
    fun autoSelectShift() {
        // Same temp-adjusted saldos as loadTypes uses for time-account groups.
        val balances = if (absenceTypeGroup.hasTimeAccounts) {
            absenceProvider.calculateTempResultSaldo(model!!.availableSaldos, model!!.temporarySelections, model!!.workHoursInDay)
        } else model!!.availableSaldos

        //check if we have sufficient balances for full day
        //if no, check if it is possible to plan exception days
        if ( model!!.preferableAbsencetype != null) {
            // Is null when the preferred type has no saldo, true when its saldo cannot cover a
            // full day, and false when it can.
            val hasNoSufficientBalanceForFullDay = balances
                .firstOrNull { it.absenceType == model!!.preferableAbsencetype }
                ?.let { !it.hasSufficientBalance(AbsencePeriodShift.AMPM, model!!.workHoursInDay, null, null) }

            // without a balance for the preferable type, check if any type can be taken without a balance
            val hasNoBalanceRequirement = hasNoSufficientBalanceForFullDay == null && balances.any { !it.absenceType.requiresBalance }

            // The half-day path is taken when the preferred type lacks a full day, or when it has
            // no saldo at all while some type needs no balance.
            if (hasNoSufficientBalanceForFullDay == true || hasNoBalanceRequirement) {
                // The selected day must be present here.
                val date = model?.selectedDay?.date!!
                val balancesForTypeAndDay = balances.filter {
                    it.absenceType == model!!.preferableAbsencetype!!
                }
                //now check if we have balances for full day
                val balances: Map<AbsencePeriodShift, List<AbsenceSaldo>> = absenceProvider.filterAvailableSaldosShiftsForDay(date, balancesForTypeAndDay, model!!.existingAbsencePeriods)
                // Keeps, in map order, only the shifts where some saldo covers a half day or needs
                // no balance.
                val extendedBalances: LinkedHashMap<AbsencePeriodShift, List<AbsenceSaldo>> = LinkedHashMap()
                balances.forEach {
                    // Example: a preferred type with half a day left keeps AM if it is offered for
                    // AM, so the morning button is tapped.
                    if(it.value.any { it.hasSufficientBalance(AbsencePeriodShift.AM, model!!.workHoursInDay, null, null) || !it.absenceType.requiresBalance
                    }){ extendedBalances.put(it.key, it.value)}
                }

                // AM is clicked when it has enough balance, otherwise PM is clicked.
                val targetShift = if (extendedBalances.containsKey(AbsencePeriodShift.AM)) AbsencePeriodShift.AM else AbsencePeriodShift.PM
                // AM is preferred over PM; when neither is usable, control falls through to the
                // generic choice below.
                if(extendedBalances.containsKey(AbsencePeriodShift.AM) || extendedBalances.containsKey(AbsencePeriodShift.PM)) {
                    for (view in findViewById<LinearLayout>(R.id.lin_duration_types)) {
                        val shift = (view.tag as? DaySelection)?.type?.toPeriodShift()
                        if (shift != null && shift == targetShift) {
                            // The click handler rebuilds this layout's children, so iteration
                            // stops right after the click.
                            view.performClick()
                            return
                        }
                    }
                }
            }
        }

        // Fallback: tap the first enabled button in order, full day first, then morning, afternoon
        // and partial.
        for (view in findViewById<LinearLayout>(R.id.lin_duration_types)) {
            if (view.isEnabled) {
                // As above, return immediately because the click rebuilds the children being
                // iterated.
                view.performClick()
                return
            }
        }
    }

    /*
        Show the selectable views and header
     */
    private fun showSelection() {
        findViewById<LinearLayout>(R.id.lin_content).visibility = View.VISIBLE
    }

    /*
        Hide the selectable views and header
     */
    fun hideSelection() {
        // The absence-type rows are hidden as well, since they sit outside the main content
        // container.
        findViewById<LinearLayout>(R.id.lin_content).visibility = View.GONE
        findViewById<LinearLayout>(R.id.lin_absence_types).visibility = View.GONE
    }

    /**
     * enabled and selected are declared in the class body, so data-class equality, hashCode and
     * copy ignore them and only compare type and partial times.
     */
    data class DaySelection(
        val type: AbsenceTypeProvider.AbsenceRequestDuration, var partialTimeStart: DateTime?, var partialTimeStop: DateTime?
    ) {
        /**
         * Written by loadTypes and read by the button style and the view's enabled state.
         */
        var enabled = false
        var selected = false
    }

    /**
     * One chosen absence type for a shift of the day; the partial times are only used when shift
     * is PARTIAL.
     */
    data class DaySelectionShift(
        val absenceType: AbsenceType,
        val shift: AbsencePeriodShift,
        var partialTimeStart: DateTime?,
        var partialTimeStop: DateTime?
    )
}
