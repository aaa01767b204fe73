/*
 * Edits one existing absence period inside a modal screen and submits the changes. The period
 * arrives as JSON in the fragment arguments; onCreate makes a working copy in
 * updatedAbsencePeriod, and every picker, dropdown and text field replaces that copy with an
 * edited one and then calls checkSubmit. After the view is created, the balances (saldos) for the
 * period's group are loaded, and only then do the absence type, start date and end date fields
 * become tappable. Each date or type change calls loadUI again, which rebinds all fields and
 * visibilities from the working copy. On save, the working copy goes to
 * absenceProvider.updateAbsencePeriod, and the screen then pops back to an overview activity.
 */
package co.galvania.android.absence.request.edit

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.Lifecycle
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.absences.R
import co.galvania.android.absence.AbsenceProviderV2
import co.galvania.android.absence.AbsenceTypeProvider
import co.galvania.android.absence.balance.AbsenceSaldo
import co.galvania.android.absence.model.AbsencePeriod
import co.galvania.android.absence.model.AbsencePeriodShift
import co.galvania.android.absence.model.AbsencePriority
import co.galvania.android.absence.modelv2.AbsenceTypeGroup
import co.galvania.android.absence.overview.AbsenceCalendarOverviewActivity
import co.galvania.android.absence.overview.AbsencesOverViewActivity
import co.galvania.android.absence.request.select_type.view.partial.PartialTimeModel
import co.galvania.android.absence.request.select_type.view.partial.PartialTimeValidator
import co.galvania.android.absence.request.select_type.view.partial.PartialTimeView
import co.galvania.android.core.analytics.TimeKeeper
import co.galvania.android.core.api.apiexception.ApiException
import co.galvania.android.core.app.modal.ModalFragment
import co.galvania.android.core.components.IsEnabled
import co.galvania.android.core.components.dialog.BasicListDialogFragment
import co.galvania.android.core.components.dropdown.DropdownModel
import co.galvania.android.core.components.dropdown.SpencerDropdownView
import co.galvania.android.core.components.list.footers.button.PersistenFooterButtonModel
import co.galvania.android.core.components.list.footers.button.PersistentFooterButtonView
import co.galvania.android.core.components.list.header.subheader.SubHeader
import co.galvania.android.core.components.list.header.subheader.SubHeaderView
import co.galvania.android.core.components.list.singleline.SingleLineTextStyle
import co.galvania.android.core.components.list.textbox.SingleLineItemView
import co.galvania.android.core.components.list.textbox.SingleLineModel
import co.galvania.android.core.components.list.twoline.normal.TwoLineDescriptionListitemModel
import co.galvania.android.core.components.skeleton.SkeletonViewGroup
import co.galvania.android.core.components.text.TextInputLayoutModel
import co.galvania.android.core.components.text.TextInputLayoutView
import co.galvania.android.core.error.view.ErrorResolver
import co.galvania.android.core.extensions.plusAssign
import co.galvania.android.core.navigation.contains
import co.galvania.android.core.navigation.currentNavigationStack
import co.galvania.android.core.rx.bindOnLifecycle
import co.galvania.android.core.utils.DateTimeUtils
import co.galvania.android.core.utils.MathUtils
import com.obravia.android.spencer.core.utils.SnackBarUtil
import com.obravia.android.spencer.core.utils.GsonParser
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.util.Locale
import org.joda.time.DateTime
import org.koin.android.ext.android.inject

/**
 * Must be built through createInstance, because every lazy property below reads its input from the
 * arguments bundle that createInstance fills.
 */
class RequestEditAbsencePeriodFragment : ModalFragment() {
    /**
     * Working copy of the period that the UI edits, set in onCreate before any view code runs;
     * hasUpdatedData compares it against originalAbsencePeriod.
     */
    private lateinit var updatedAbsencePeriod: AbsencePeriod

    private val absenceProvider: AbsenceProviderV2 by inject()
    private val absenceTypeProvider: AbsenceTypeProvider by inject()
    private val timeKeeper: TimeKeeper by inject()

    /**
     * Timer keys for timeKeeper: a timer starts when a request is subscribed and is removed when
     * that request completes.
     */
    private val KEY_EDIT_DETAIL_LOADING = "edit_detail_loading"
    private val KEY_EDIT_DETAIL_SUBMIT_LOADING = "edit_detail_submit_loading"

    /**
     * Group id passed to createInstance; groupType uses it to find the matching entry in
     * absenceTypeProvider.types.
     */
    private val absenceGroupId by lazy { arguments!!.getString(KEY_ABSENCE_GROUP_ID) }

    // Kept in the arguments as JSON, so a fragment the framework recreates still has it.
    private val originalAbsencePeriod: AbsencePeriod by lazy {
        GsonParser.singleton.gson.fromJson(arguments!!.getString(KEY_ABSENCE_PERIOD), AbsencePeriod::class.java)
    }

    /**
     * Looked up on first use, which must come after onCreateView has inflated the layout, since
     * requireView throws before that.
     */
    private val partialTimeView by lazy {
        requireView().findViewById<PartialTimeView>(R.id.partial_time_validator)
    }

    // -- constants ---------------------------------------------------------------------------
    companion object {
        const val KEY_ABSENCE_GROUP_ID = "absence_group_id"
        private const val KEY_MODULE_VARIATION_CONFIG = "variation_config"
        private const val KEY_ABSENCE_PERIOD = "absence_period"

        /**
         * Creates an instance of the fragment.
         *
         * @param[absencePeriod]            The absence period.
         * @param[absenceGroupId]           The absence group ID this absence period belongs to.
         * @param[moduleVariationConfig]    The variation configuration.
         */
        @JvmStatic
        fun createInstance(absencePeriod: AbsencePeriod, absenceGroupId: String, moduleVariationConfig: Map<String, Any>?): RequestEditAbsencePeriodFragment {
            val fragment = RequestEditAbsencePeriodFragment()

            // Stores the period and the optional config as JSON strings, which
            // originalAbsencePeriod and moduleVariationConfig parse back lazily.
            val bundle = Bundle()
            bundle.putString(KEY_ABSENCE_GROUP_ID, absenceGroupId)
            bundle.putString(KEY_MODULE_VARIATION_CONFIG, GsonParser.singleton.GsonDataToString(moduleVariationConfig))
            bundle.putString(KEY_ABSENCE_PERIOD, GsonParser.singleton.GsonDataToString(absencePeriod))
            fragment.arguments = bundle

            return fragment
        }

    }


    // -- variables ---------------------------------------------------------------------------
    private val moduleVariationConfig: Map<String, Any>? by lazy {
        // Parses the stored JSON back into a map; if parsing throws, the exception is logged and
        // the config becomes null.
        val dataString = arguments!!.getString(KEY_MODULE_VARIATION_CONFIG)
        try {
            GsonParser.singleton.gson.fromJson(dataString, object : TypeToken<Map<String, Any>>() {

            }.type)
        } catch (e: Exception) {
            ServiceProvider.get(LoggingService::class.java).log(GsonParser.singleton, e)
            null
        }
    }

    /**
     * Requires the config to be present and to hold a String under translation_prefix, otherwise
     * the !! throws on first access.
     */
    private val moduleVariation: String by lazy {
        (moduleVariationConfig!!["translation_prefix"] as? String)!!
    }

    /**
     * First absence type whose id equals absenceGroupId, or null when none matches;
     * loadPartialTime dereferences it with !!, so a PARTIAL period needs a match.
     */
    private val groupType by lazy {
        absenceTypeProvider.types.firstOrNull { it.id == absenceGroupId }
    }

    /**
     * Decides whether the absence type dialog shows each type's description as a third line.
     */
    private val showAbsenceTypedescription by lazy {
        groupType?.displayAbsenceTypeDescription as Boolean
    }

    // -- functions ---------------------------------------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The description defaults to "" so the description field is bound with a non-null string
        // from the start.
        updatedAbsencePeriod = originalAbsencePeriod.copy(description = originalAbsencePeriod.description ?: "")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.absence_edit_absence_period_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // loadUI binds the footer button before checkSubmit reads its model, refreshData hides the
        // content behind the skeleton until saldos arrive, and only then are the click listeners
        // attached.
        loadUI()
        refreshData()
        loadListeners()
    }

    private fun loadListeners() {
        // Reads the button's current model at click time, because checkSubmit rebinds it whenever
        // the edit state changes.
        requireView().findViewById<View>(R.id.btn_footer).setOnClickListener { submitBtn ->
            val button = requireView().findViewById<PersistentFooterButtonView>(R.id.btn_footer)
            // A disabled button still receives clicks, so this check keeps submit from running
            // while hasUpdatedData is false.
            if(button.model.isEnabled == IsEnabled.DISABLED)
                return@setOnClickListener

            submit()
        }
    }

    private fun loadUI() {
        // Rebinds every field from updatedAbsencePeriod, so it can be called again after any edit
        // to bring the whole form back in line with the working copy.
        requireView().findViewById<SingleLineItemView>(R.id.txt_header).bind(SingleLineModel(getString(R.string.module_absences_edit_detail_title), SingleLineTextStyle.Heading2), 0)
        requireView().findViewById<SubHeaderView>(R.id.txt_subheader).bind(SubHeader(generateSubheaderText(updatedAbsencePeriod)), 0)

        requireView().findViewById<TextInputLayoutView>(R.id.txt_absence_type).bind(
                TextInputLayoutModel(
                        updatedAbsencePeriod.absenceType.label,
                        getString(R.string.module_absences_edit_detail_hint_absence_type),
                        null,
                        0
                ), 0
        )

        requireView().findViewById<TextInputLayoutView>(R.id.txt_start_date).bind(
                TextInputLayoutModel(
                        text = absenceProvider.formatDateToString(updatedAbsencePeriod.start),
                        hint = getString(R.string.module_absences_edit_detail_hint_start_date)
                ), 0
        )
        requireView().findViewById<TextInputLayoutView>(R.id.txt_end_date).bind(
                TextInputLayoutModel(
                        text = absenceProvider.formatDateToString(updatedAbsencePeriod.end),
                        hint = getString(R.string.module_absences_edit_detail_hint_end_date)
                ), 0
        )

        // Binding a fresh footer model resets its enabled state, so the checkSubmit call at the
        // end of loadUI has to run after this line.
        requireView().findViewById<PersistentFooterButtonView>(R.id.btn_footer)
                .bind(PersistenFooterButtonModel(getString(R.string.module_absences_edit_detail_button_save)), 0)

        // The field loaders run before loadMode, which then decides which of those fields stay
        // visible for the current shift and absence type.
        loadPriority(updatedAbsencePeriod)
        loadShift(updatedAbsencePeriod)
        loadDescription(updatedAbsencePeriod)
        loadMode(updatedAbsencePeriod)

        // Recomputes the save button state after each full rebind.
        checkSubmit()
    }

    private fun loadDescription(absencePeriod: AbsencePeriod) {
        // Each keystroke replaces the working copy with one that has the new description, then
        // rechecks the save button.
        requireView().findViewById<TextInputLayoutView>(R.id.txt_description).bind(
                TextInputLayoutModel(
                        text = updatedAbsencePeriod.description
                                ?: "",
                        hint = getString(R.string.module_absences_edit_detail_hint_description),
                        textUpdatedListener = { text ->
                            updatedAbsencePeriod = updatedAbsencePeriod.copy(description = text.text)
                            checkSubmit()
                        }
                ), 0
        )
    }

    private fun loadPriority(absencePriod: AbsencePeriod) {
        val priorities = AbsencePriority.getAllTypes()
        // Index of the current priority in the option list, or -1 if it is not among
        // AbsencePriority.getAllTypes().
        val selectedPriority = priorities.indexOf(absencePriod.priority)

        requireView().findViewById<SpencerDropdownView>(R.id.drp_priority).bind(
                DropdownModel(
                        title = getString(R.string.module_absences_edit_detail_hint_priority),
                        listItems = priorities.map { it.getTranslatedName(context!!) },
                        itemSelectedListener = { index ->
                            updatedAbsencePeriod = updatedAbsencePeriod.copy(priority = priorities[index])
                            checkSubmit()
                        }
                )
        )

        // Called after bind so that the preselection applies to the newly bound list.
        requireView().findViewById<SpencerDropdownView>(R.id.drp_priority).setSelected(selectedPriority)
    }

    private fun loadShift(absencePeriod: AbsencePeriod) {
        // Only AM and PM are offered; loadMode shows this dropdown only when the period's shift is
        // one of these two.
        val shifts = listOf(AbsencePeriodShift.AM, AbsencePeriodShift.PM)

        // Is -1 for AMPM, PARTIAL and UNKNOWN, but in those cases loadMode hides the dropdown.
        val selectedShift = shifts.indexOf(absencePeriod.shift)

        requireView().findViewById<SpencerDropdownView>(R.id.drp_shift).bind(
                DropdownModel(
                        title = getString(R.string.module_absences_edit_detail_hint_shift),
                        listItems = shifts.map { shift -> absenceProvider.formatShift(context!!, shift) ?: "" },
                        itemSelectedListener = { index ->
                            updatedAbsencePeriod = updatedAbsencePeriod.copy(shift = shifts[index])
                            checkSubmit()
                        }
                )
        )

        requireView().findViewById<SpencerDropdownView>(R.id.drp_shift).setSelected(selectedShift)
    }

    internal fun refreshData() {
        // Hides the content behind the skeleton until the group's saldos arrive; on error the
        // skeleton is removed and a generic error snackbar is shown, and the pickers are left
        // without listeners.
        showSkeleton(true)

        absenceProvider.getBalanceForGroup(originalAbsencePeriod.absenceType.groupId)
                .bindOnLifecycle(Lifecycle.Event.ON_START, this)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { timeKeeper.addTimer(KEY_EDIT_DETAIL_LOADING) }
                .doOnComplete { timeKeeper.getIntervalAndRemove(KEY_EDIT_DETAIL_LOADING)?.toInt() }
                .subscribe({ saldos -> onDataReceived(saldos) }, {
                    ServiceProvider.get(LoggingService::class.java).log(this, it)
                    showSkeleton(false)
                    SnackBarUtil.showSnackBarDelayed(getString(R.string.core_general_alert_error_title), SnackBarUtil.Style.NORMAL)
                }, {})
    }

    private fun getFilteredSaldos(saldos: List<AbsenceSaldo>): List<AbsenceSaldo> {
        // Runs again on every tap, so the filter uses the current start date even after the user
        // has changed it.
        return absenceProvider.filterLegalSaldosForDay(updatedAbsencePeriod.start, saldos)
    }

    private fun onDataReceived(saldos: List<AbsenceSaldo>) {
        // The saldos are captured by the click listeners below, so the type and date pickers only
        // work after this first successful load.
        showSkeleton(false)

        // Attaches the same handler to the layout and to its edit text, so a tap on either opens
        // the picker.
        requireView().findViewById<TextInputLayoutView>(R.id.txt_absence_type).let { textInputLayoutView ->
            // Bind to listener to show absence types
            textInputLayoutView.setOnClickListener { chooseAbsenceType(getFilteredSaldos(saldos)) }
            // Stops the edit text from taking focus, so a tap opens the picker and not the
            // keyboard.
            textInputLayoutView.editText?.setFocusableInTouchMode(false)
            textInputLayoutView.editText?.setFocusable(false)
            textInputLayoutView.editText?.setOnClickListener { chooseAbsenceType(getFilteredSaldos(saldos)) }
        }

        requireView().findViewById<TextInputLayoutView>(R.id.txt_start_date).let { textInputLayoutView ->

            textInputLayoutView.setOnClickListener { selectStartDate(getFilteredSaldos(saldos)) }
            textInputLayoutView.editText?.setFocusableInTouchMode(false)
            textInputLayoutView.editText?.setFocusable(false)
            textInputLayoutView.editText?.setOnClickListener { selectStartDate(getFilteredSaldos(saldos)) }
        }

        requireView().findViewById<TextInputLayoutView>(R.id.txt_end_date).let { textInputLayoutView ->

            textInputLayoutView.setOnClickListener { selectEndDate(getFilteredSaldos(saldos)) }
            textInputLayoutView.editText?.setFocusableInTouchMode(false)
            textInputLayoutView.editText?.setFocusable(false)
            textInputLayoutView.editText?.setOnClickListener { selectEndDate(getFilteredSaldos(saldos)) }
        }
    }

    private fun selectStartDate(saldos: List<AbsenceSaldo>) {
        // Only saldos for the currently chosen absence type limit the selectable date range.
        val relevantSaldos = saldos.filter { it.absenceType == updatedAbsencePeriod.absenceType }

        // The smallest from and the smallest till among those saldos bound the picker; with no
        // dated saldos the range falls back to epoch through DateTime(Long.MAX_VALUE).
        val earliest = relevantSaldos.filter { it.from != null }.minByOrNull { it.from!!.millis }?.from
                ?: DateTime(0L)
        val latest = relevantSaldos.filter { it.till != null }.minByOrNull { it.till!!.millis }?.till
                ?: DateTime(Long.MAX_VALUE)

        // newDate already carries the start's time of day, because requestDate builds it with
        // previousValue.withDate.
        requestDate(earliest, latest, updatedAbsencePeriod.start) { newDate ->
            // Multi-day periods keep their end date unless the new start date lies past it
            val newEndTime = when (updatedAbsencePeriod.shift) {
                AbsencePeriodShift.AM -> {
                    newDate
                }
                AbsencePeriodShift.PM -> {
                    newDate
                }
                AbsencePeriodShift.AMPM -> {
                    if (updatedAbsencePeriod.end.isAfter(newDate)) updatedAbsencePeriod.end else newDate
                }
                AbsencePeriodShift.PARTIAL -> {
                    newDate
                }
                AbsencePeriodShift.UNKNOWN -> {
                    if (updatedAbsencePeriod.end.isAfter(newDate)) updatedAbsencePeriod.end else newDate
                }
            }

            // Example for AMPM, from 3 May 09:00 to 5 May 17:00, with new start 6 May: the end is
            // not after 6 May 09:00, so it moves to that day and becomes 6 May 17:00, and the
            // start becomes 6 May 09:00.
            val newStart = newDate.withHourOfDay(updatedAbsencePeriod.start.hourOfDay)
                    .withMinuteOfHour(updatedAbsencePeriod.start.minuteOfHour)
                    .withSecondOfMinute(updatedAbsencePeriod.start.secondOfMinute)

            val newEnd = newEndTime.withHourOfDay(updatedAbsencePeriod.end.hourOfDay)
                    .withMinuteOfHour(updatedAbsencePeriod.end.minuteOfHour)
                    .withSecondOfMinute(updatedAbsencePeriod.end.secondOfMinute)

            // Start and end are replaced in a single copy so the working period never holds only
            // half of the change.
            updatedAbsencePeriod = updatedAbsencePeriod.copy(start = newStart, end = newEnd)

            // Rebinds the form so the subheader range, the date fields and the save button reflect
            // the new dates.
            loadUI()
        }
    }

    private fun selectEndDate(saldos: List<AbsenceSaldo>) {
        val relevantSaldos = saldos.filter { it.absenceType == updatedAbsencePeriod.absenceType }
        val earliest = relevantSaldos.filter { it.from != null }.minByOrNull { it.from!!.millis }?.from
                ?: DateTime(0L)
        val latest = relevantSaldos.filter { it.till != null }.minByOrNull { it.till!!.millis }?.till
                ?: DateTime(Long.MAX_VALUE)

        // newDate carries the end's time of day, from
        // previousValue.withDate(updatedAbsencePeriod.end).
        requestDate(earliest, latest, updatedAbsencePeriod.end) { newDate ->
            // Move the start date back if the new end date lies before it
            val newStartDate = updatedAbsencePeriod.start

            val newEndDate = newDate.withHourOfDay(updatedAbsencePeriod.end.hourOfDay)
                    .withMinuteOfHour(updatedAbsencePeriod.end.minuteOfHour)
                    .withSecondOfMinute(updatedAbsencePeriod.end.secondOfMinute)

            // Example: start 4 May 09:00, end 6 May 17:00, new end picked as 2 May; the start is
            // after 2 May 17:00, so start and end both become 2 May 17:00.
            val newAdjustedStartDate = if (updatedAbsencePeriod.start.isAfter(newDate)) newDate else newStartDate

            updatedAbsencePeriod = updatedAbsencePeriod.copy(start = newAdjustedStartDate, end = newEndDate)

            loadUI()
        }
    }

    /**
     * Shows a date picker opened on previousValue and passes the chosen day to the callback,
     * keeping previousValue's time of day.
     */
    private fun requestDate(minDate: DateTime, maxDate: DateTime, previousValue: DateTime, callback: (DateTime) -> Unit) {
        // If the fragment has no context, no dialog is shown and the callback never runs.
        val activity = context

        activity?.let {

            // DatePicker months start at 0 and Joda months start at 1, so picking March gives
            // month 2, which becomes withDate(year, 3, day); the opening month is converted the
            // other way.
            val dialog = DatePickerDialog(it, R.style.DatePicker, DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                val selectedDate = previousValue.withDate(year, month + 1, dayOfMonth)
                // Keep the picked date within the allowed range
                callback(when {
                    // If minDate is 10 Jan and the result is 5 Jan, the callback gets 10 Jan
                    // itself, including minDate's own time of day.
                    selectedDate.isBefore(minDate) -> minDate
                    selectedDate.isAfter(maxDate) -> maxDate
                    else -> selectedDate
                })
            }, previousValue.year, previousValue.monthOfYear - 1, previousValue.dayOfMonth)

            // Starts the picker's week on the first day of the week for the default locale.
            dialog.datePicker.firstDayOfWeek = DateTimeUtils.convertToJavaConstant(DateTimeUtils.firstDayOfWeek(Locale.getDefault()))
            // These bounds limit what the dialog offers, and the clamp in the listener applies the
            // same range to the value passed on.
            dialog.datePicker.minDate = minDate.millis
            dialog.datePicker.maxDate = maxDate.millis
            dialog.show()
        }
    }

    private fun chooseAbsenceType(saldos: List<AbsenceSaldo>) {
        // Builds the choice list from the saldos that absenceProvider.filterLegalSaldo allows for
        // the current period; each row shows the type label, the formatted balance and,
        // optionally, the description.
        val possibleAbsenceTypes = absenceProvider.filterLegalSaldo(updatedAbsencePeriod, saldos)

        val saldoOptions = possibleAbsenceTypes.map { saldo ->
            TwoLineDescriptionListitemModel(saldo.absenceType.label,
                    absenceProvider.formatSaldo(context!!, saldo)?.toString()
                            ?: "",
                    if (showAbsenceTypedescription) saldo.absenceType.description else null).apply {
                // Types with an empty saldo are listed but set to disabled.
                if (saldo.isEmpty()) {
                    this.setEnabled(IsEnabled.DISABLED)
                } else {
                    IsEnabled.ENABLED_WITH_CLICK
                }
            }
        }

        // The last argument is computed from the number of non-empty saldos in the unfiltered
        // list, with bounds 1 and 3.
        val dialog = BasicListDialogFragment.instance(
                getString(R.string.module_absences_edit_detail_absence_type_dialog_title),
                null,
                saldoOptions,
                MathUtils.constrain(saldos.count { !it.isEmpty() }, 1, 3))

        // The selected index maps directly into possibleAbsenceTypes, because saldoOptions was
        // built from that list in the same order.
        dialog.itemSelectedListener = { selectedIndex ->
            dialog.dismiss()
            onNewSaldoSelected(possibleAbsenceTypes[selectedIndex])
        }

        // Shown through childFragmentManager, so the dialog belongs to this fragment.
        dialog.show(childFragmentManager, "saldos")
    }

    private fun onNewSaldoSelected(saldo: AbsenceSaldo) {
        // Only the absence type changes; loadUI then reapplies visibilities, because priority and
        // description depend on the new type's flags.
        updatedAbsencePeriod = updatedAbsencePeriod.copy(absenceType = saldo.absenceType)
        loadUI()
    }

    private fun loadMode(absencePeriod: AbsencePeriod) {
        // Both optional views are hidden first, and the when block below shows only the one that
        // fits the shift, so a view shown for an earlier shift does not stay visible after a
        // change.
        requireView().findViewById<View>(R.id.txt_end_date).visibility = View.GONE
        partialTimeView.visibility = View.GONE

        when (absencePeriod.shift) {
            AbsencePeriodShift.AM -> {
            }
            AbsencePeriodShift.PM -> {
            }
            AbsencePeriodShift.UNKNOWN -> {
            }
            // A partial-day period edits its times through the partial time view, not through the
            // date fields.
            AbsencePeriodShift.PARTIAL -> {
                partialTimeView.visibility = View.VISIBLE
                loadPartialTime(absencePeriod)
            }
            // Only full-day periods spanning several days (AMPM) show an end date field.
            AbsencePeriodShift.AMPM -> {
                requireView().findViewById<View>(R.id.txt_end_date).visibility = View.VISIBLE
            }
        }

        // Priority and description fields follow the absence type's askPriority and askDescription
        // flags.
        if (absencePeriod.absenceType.askPriority) {
            requireView().findViewById<View>(R.id.drp_priority).visibility = View.VISIBLE
        } else {
            requireView().findViewById<View>(R.id.drp_priority).visibility = View.GONE
        }

        if (absencePeriod.absenceType.askDescription) {
            requireView().findViewById<View>(R.id.txt_description).visibility = View.VISIBLE
        } else {
            requireView().findViewById<View>(R.id.txt_description).visibility = View.GONE
        }

        // Shift selection is offered only for half-day periods.
        if (absencePeriod.shift == AbsencePeriodShift.AM || absencePeriod.shift == AbsencePeriodShift.PM) {
            requireView().findViewById<View>(R.id.drp_shift).visibility = View.VISIBLE
        } else {
            requireView().findViewById<View>(R.id.drp_shift).visibility = View.GONE
        }
    }

    private fun loadPartialTime(absencePeriod: AbsencePeriod) {
        // Reads the time limits from the group type, which must exist here or the !! throws.
        val validator = PartialTimeValidator(
                minAmounMinutes = groupType!!.selectTimeMinimumAmountOfMinutes.toLong(),
                totalIntervalMinutes = groupType!!.selectTimeIntervalOfMinutes.toLong(),
                maxMinutes = groupType!!.selectTimeMaximumNumberOfMinutes.toLong(),
                selectionMinutesInterval = groupType!!.selectTimeCapOfMinutes.toLong())

        // The partial range shows the period's own start and end.
        partialTimeView.bind(PartialTimeModel(selectedDay = absencePeriod.start, partialTimeValidator = validator, selectStartDateTime = absencePeriod.start, previousStartTime = absencePeriod.start, previousEndTime = absencePeriod.end))
        // Replaces start and end with the picked range and rechecks the save button, without
        // running a full loadUI.
        partialTimeView.timeSelectedListener = { from, till ->
            updatedAbsencePeriod = updatedAbsencePeriod.copy(start = from, end = till)

            checkSubmit()
        }
    }

    /**
     * Enables the footer button exactly when hasUpdatedData reports a change, then rebinds the
     * button so the new state is shown.
     */
    private fun checkSubmit() {
        val submitBtn = requireView().findViewById<PersistentFooterButtonView>(R.id.btn_footer)
        val model = submitBtn.model
        model.setEnabled(
                when (hasUpdatedData()) {
                    true -> {
                        IsEnabled.ENABLED_WITH_CLICK
                    }
                    false -> {
                        IsEnabled.DISABLED
                    }
                }
        )
        submitBtn.bind(model, 0)
    }

    private fun submit() {
        // The loading overlay stays over the form while the update runs and shows the error if the
        // request fails.
        val loadingView = showLoadingOverlay(getString(R.string.module_absences_edit_detail_loading_description))

        val startDate = updatedAbsencePeriod.start
        val endDate = updatedAbsencePeriod.end
        val groupId = updatedAbsencePeriod.absenceType.id
        // A blank or whitespace-only description is sent as null.
        val description = if (updatedAbsencePeriod.description.isNullOrBlank()) null else updatedAbsencePeriod.description
        // Sends the original period together with the new values; the absence type's id goes in
        // the groupId slot, and the disposable is added to compositeDisposable.
        compositeDisposable += absenceProvider.updateAbsencePeriod(originalAbsencePeriod,
                startDate, endDate, groupId, updatedAbsencePeriod.shift, description, updatedAbsencePeriod.priority)
                .bindOnLifecycle(Lifecycle.Event.ON_START, this)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    timeKeeper.addTimer(KEY_EDIT_DETAIL_SUBMIT_LOADING)
                }
                .doOnComplete {
                    timeKeeper.getIntervalAndRemove(KEY_EDIT_DETAIL_SUBMIT_LOADING)?.toInt()
                }
                .subscribe(Consumer {
                }, Consumer {
                    ServiceProvider.get(LoggingService::class.java).log(this, it)

                    // Converts the throwable to an ApiException; its externalMessage is shown when
                    // present, otherwise the resolved error body.
                    val exception = ApiException.fromThrowable(it)
                    val error = ErrorResolver.resolveError(context!!, exception)

                    // Without an overlay, the error is only logged.
                    if (loadingView != null) {

                        loadingView.showError(context!!.getString(R.string.core_general_alert_error_title),
                                exception.externalMessage ?: error.body.toString(), context!!.getString(R.string.core_general_cancel), null)
                    }
                }, Action {
                    // On completion, confirms the save and leaves the modal, returning to the
                    // calendar overview if it is in the navigation stack, otherwise to the list
                    // overview.
                    SnackBarUtil.showSnackBarDelayed(getString(R.string.module_absences_edit_detail_saved), SnackBarUtil.Style.NORMAL)
                    if (currentNavigationStack.any { it is AbsenceCalendarOverviewActivity }) {
                        getModalActivity()?.let { it.popBackToActivityOrRoot(AbsenceCalendarOverviewActivity::class.java) }
                    } else {
                        getModalActivity()?.let { it.popBackToActivityOrRoot(AbsencesOverViewActivity::class.java) }
                    }
                }
                )
    }

    fun hasUpdatedData(): Boolean {
        // Compares only absence type, days and shift, so a change to description or priority alone
        // does not enable saving.
        return updatedAbsencePeriod.absenceType != originalAbsencePeriod.absenceType ||
                updatedAbsencePeriod.days != originalAbsencePeriod.days ||
                updatedAbsencePeriod.shift != originalAbsencePeriod.shift
    }


    private fun generateSubheaderText(absencePeriod: AbsencePeriod): String {
        // The subheader shows the working copy's range, so it updates on each loadUI after a date
        // change.
        return absenceProvider.formatPeriodRange(absencePeriod)
    }

    private fun showSkeleton(show: Boolean) {
        // The content and the skeleton are toggled together, so exactly one of them is visible at
        // a time.
        requireView().findViewById<LinearLayout>(R.id.lin_content).visibility = if (show) View.GONE else View.VISIBLE
        requireView().findViewById<SkeletonViewGroup>(R.id.loading_skeleton).showLoading(show)
    }

    /**
     * Screen name reported for this fragment.
     */
    override fun getScreenName(): String = "screen_module_absences_edit_overview"
}
