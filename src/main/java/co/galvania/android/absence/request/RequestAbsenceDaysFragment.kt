/*
 * Lets the user pick days on a calendar and give each day one or more shifts, each tied to an
 * absence type drawn from the user's balances ("saldos"), then sends the selection off for review.
 * refreshData loads period groups, non-working days and balances together, and onDataReceived
 * turns them into a calendar model and binds it. Taps on the calendar and on
 * RequestAbsenceTypeCalendarView go through listeners that rewrite selectedAbsencePeriods. Each
 * change recomputes the remaining balances, rebinds the type view and repaints the temporary day
 * markers. The selection and the loaded data are also kept in companion-level state, so a
 * recreated instance can pick them up; onDestroy clears that state unless the activity is changing
 * configuration. The FAB shows only while at least one day is selected, and tapping it turns the
 * map into AbsencePeriods and submits them.
 */
package co.galvania.android.absence.request

import android.os.Bundle
import android.transition.AutoTransition
import android.transition.TransitionManager
import android.view.View
import android.widget.LinearLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Lifecycle
import co.selrania.android.kotlin.getString
import co.selrania.android.kotlin.setPaddingK
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.absences.R
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.absence.AbsenceProviderV2
import co.galvania.android.absence.AbsenceTypeProvider
import co.galvania.android.absence.balance.AbsenceSaldo
import co.galvania.android.absence.model.AbsenceBalanceUnit
import co.galvania.android.absence.model.AbsenceNoneWorkingPeriod
import co.galvania.android.absence.model.AbsencePeriod
import co.galvania.android.absence.model.AbsencePeriodGroup
import co.galvania.android.absence.model.AbsencePeriodShift
import co.galvania.android.absence.model.AbsencePriority
import co.galvania.android.absence.model.AbsenceState
import co.galvania.android.absence.model.AbsenceType
import co.galvania.android.absence.model.range.AbsencePeriodRangeSet
import co.galvania.android.absence.modelv2.AbsenceTypeGroup
import co.galvania.android.absence.request.select_type.view.RequestAbsenceTypeCalendarView
import co.galvania.android.absence.request.select_type.view.RequestAbsenceTypeCalendarView.DaySelection
import co.galvania.android.absence.request.select_type.view.RequestAbsenceTypeCalendarView.DaySelectionShift
import co.galvania.android.absence.request.select_type.view.RequestAbsenceTypeModel
import co.galvania.android.core.analytics.TimeKeeper
import co.galvania.android.core.api.apiexception.ApiException
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.app.modal.ModalFragment
import co.galvania.android.core.components.IsEnabled
import co.galvania.android.core.components.calendar.CalendarView
import co.galvania.android.core.components.calendar.config.CalendarSingleDayViewConfig
import co.galvania.android.core.components.calendar.day.CalendarDay
import co.galvania.android.core.components.calendar.model.CalendarModelBuilder
import co.galvania.android.core.components.dialog.BasicDialogFragment
import co.galvania.android.core.components.dialog.BasicListDialogFragment
import co.galvania.android.core.components.dialog.BlockingDialog
import co.galvania.android.core.components.list.twoline.normal.TwoLineDescriptionListitemModel
import co.galvania.android.core.error.view.ErrorView
import co.galvania.android.core.extensions.plusAssign
import co.galvania.android.core.navigation.popBackToRootOrActivity
import co.galvania.android.core.rx.bindOnLifecycle
import co.galvania.android.core.utils.MathUtils
import co.galvania.android.core.utils.trimTrailingZeros
import co.galvania.android.core.view.ImageView.ImageViewStyle
import co.galvania.android.core.view.LoadingView
import com.obravia.android.spencer.core.user.UserProvider
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function3
import java.util.HashMap
import org.joda.time.DateTime
import org.joda.time.Days
import org.koin.android.ext.android.inject

/**
 * Expects arguments built by create; without a valid group id the screen shows only an error view.
 */
class RequestAbsenceDaysFragment : ModalFragment(R.layout.absences_request_day_fragment) {
  /**
   * Read once from the arguments. When it is missing it becomes an empty string, which matches no
   * group, so absenceTypeGroupInternal is null and onViewCreated takes the error path.
   */
  internal val absenceGroupId: String by lazy {
    arguments?.getString(KEY_ABSENCE_GROUP_ID)
      ?: ""
  }
  /**
   * Prefix for the title's translation key; for example, prefix "leave" gives the key
   * "leave_request_title" in loadTitle.
   */
  private val translationPrefix: String by lazy {
    absenceTypeProvider.findTranslationPrefixFromType(this.absenceGroupId)
      ?: ""
  }
  private val moduleVariation: String by lazy {
    absenceTypeProvider.findTranslationPrefixFromType(this.absenceGroupId)
      ?: ""
  }
  /**
   * Lazy, so each instance reads it once. onDataReceived removes the argument afterwards, so a
   * later instance built from the same arguments reads false and does not auto-select again.
   */
  private val tryAutoSelect: Boolean by lazy { arguments?.getBoolean(KEY_TRY_AUTOSELECT, false) == true }

  private val absenceTypeProvider: AbsenceTypeProvider by inject()
  private val absenceProvider: AbsenceProviderV2 by inject()
  private val userProvider: UserProvider by inject()
  private val timeKeeper: TimeKeeper by inject()
  /**
   * Nullable: null when no group matches. askSaldo compares it with == true, so null hides the
   * descriptions.
   */
  private val showAbsenceTypedescription by lazy {
    absenceTypeProvider.types.firstOrNull { it.id == absenceGroupId }?.displayAbsenceTypeDescription
  }
  /**
   * A getter, evaluated on each access. It is false when the group is missing or showBalance is
   * null.
   */
  private val shouldShowBalanceBar: Boolean
    get() = absenceTypeGroupInternal?.showBalance == true

  private val bottomSheet by lazy {
    BottomSheetBehavior.from(requireView().findViewById<LinearLayout>(R.id.bot_content))
  }

  /**
   * The first group whose id equals absenceGroupId; null sends onViewCreated to the error view.
   */
  private val absenceTypeGroupInternal: AbsenceTypeGroup? by lazy {
    absenceTypeProvider.types.firstOrNull {
      it.id == absenceGroupId
    }
  }
  /**
   * Fetched once and passed to every balance calculation and sufficiency check below.
   */
  private val workHoursInDay: Float by lazy { absenceProvider.getWorkHoursInDay() }

  /**
   * Maps a day's date to the shifts chosen for that day. A day whose shift list becomes empty is
   * removed by onNewShiftsSelected, and updateFab and submission treat an empty map as nothing
   * selected.
   */
  private lateinit var selectedAbsencePeriods: HashMap<DateTime, List<RequestAbsenceTypeCalendarView.DaySelectionShift>>
  /**
   * The calendar day whose shifts are open in the type view, or null. Most handlers do nothing
   * while it is null, but onShiftPressed dereferences it with !!.
   */
  private var selectedDay: CalendarDay? = null
  /**
   * Set by onSaldoSelected. findAutoSelectShift uses it as the preferred type, and it is also
   * handed to every RequestAbsenceTypeModel.
   */
  private var lastSelectedAbsenceType: AbsenceType? = null
  private lateinit var selectAbsenceTypeview: RequestAbsenceTypeCalendarView
  /**
   * Replaced together with originalSaldos and nonWorkingAbsences in onDataReceived; every
   * recalculation starts from these loaded lists.
   */
  private var currentAbsencePeriodGroups: List<AbsencePeriodGroup> = emptyList()
  private var originalSaldos: List<AbsenceSaldo> = emptyList()
  internal var nonWorkingAbsences: List<AbsenceNoneWorkingPeriod> = emptyList()

  /**
   * Re-read from the arguments on each access. onPause writes the open day's millis under the same
   * key, so a later bind reopens that day; the value is cast to Long as create stores it.
   */
  private val prefDay: DateTime?
    get() = arguments?.get(KEY_PREF_DAY)?.let {
      DateTime(it as Long)
    }

  /**
   * Takes over the selection kept in the companion by a previous instance. This runs before
   * onViewCreated, which assigns the map again.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    tempBalance?.let { saldos ->
      this.selectedAbsencePeriods = saldos
    }
  }

  /**
   * Sets up the view, then either reuses the data cached in the companion or fetches it fresh.
   */
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val absenceTypeGroup = absenceTypeGroupInternal
    // The retry button leaves the flow by popping back and finishing the activity. Returning here
    // means the type view and the selection map are not set up.
    if (absenceTypeGroup == null) {
      showError(
        requireView().findViewById<ErrorView>(R.id.error_view),
        ApiException.fromThrowable(RuntimeException()),
        View.OnClickListener {
          popBackToRootOrActivity("screen_dashboard_home")
          this.requireActivity().finish()
        }
      )
      return
    }
    // Has to be assigned before loadListeners and loadBalanceBar, because both use this view.
    selectAbsenceTypeview = requireView().findViewById<RequestAbsenceTypeCalendarView>(R.id.select_type)
    // Restored selection, or an empty map for a fresh start.
    selectedAbsencePeriods = tempBalance ?: hashMapOf()
    // The type panel stays hidden until a day is selected.
    selectAbsenceTypeview.hideSelection()

    loadListeners(absenceTypeGroup)
    loadTitle()
    loadBalanceBar()
    // Cached data from an earlier successful load means no request is made, so the loading view is
    // hidden directly.
    val state = savedState
    if (state != null) {
      onDataReceived(
        state.absencePeriodGroups,
        state.nonWorkingDays,
        state.saldos,
        prefDay,
        absenceTypeGroup
      )
      requireView().findViewById<LoadingView>(R.id.loading_view)
        ?.let { showLoadingView(it, false) }
    } else {
      // No cached data, so it loads from the provider; onDataReceived runs when all three sources
      // emit.
      this.refreshData(absenceTypeGroup)
    }
  }

  /**
   * Keeps the selection in the companion rather than in outState, so a recreated instance reads it
   * in onCreate.
   */
  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    tempBalance = selectedAbsencePeriods
  }

  /**
   * Also stores the open day in the arguments bundle, so prefDay returns it when the view is bound
   * again.
   */
  override fun onPause() {
    super.onPause()
    tempBalance = selectedAbsencePeriods
    selectedDay?.let {
      arguments?.putLong(KEY_PREF_DAY, it.date.millis)
    }
  }

  override fun onDestroy() {
    // Unless the activity is changing configuration, clears the shared state so the next fragment
    // created does not inherit this selection or the loaded data.
    if (activity?.isChangingConfigurations != true) {
      tempBalance = null
      savedState = null
    }
    super.onDestroy()
  }

  /**
   * Wires the calendar taps, the three type-view callbacks and the FAB. Each type-view callback
   * refreshes the FAB after it has changed the selection.
   */
  private fun loadListeners(absenceTypeGroup: AbsenceTypeGroup) {
    requireView().findViewById<CalendarView>(R.id.calendar)
      .daySelectedListener = { calendarDay, _ ->
        Days.daysBetween(DateTime.now().withTimeAtStartOfDay(), calendarDay.date).days

        if (calendarDay.selected) {
          selectedDay = calendarDay
          // A manual tap always asks for auto-selection, unlike the restore path, which passes
          // tryAutoSelect.
          showAbsenceTypesForDay(calendarDay, true, absenceTypeGroup)
        } else {
          hideAbsenceTypes()
          selectedDay = null
        }
      }
    // Shift changes are applied only while a day is open; the FAB is refreshed either way.
    selectAbsenceTypeview.absenceSelectedListener = { shifts ->
      selectedDay?.let {
        onNewShiftsSelected(shifts, absenceTypeGroup)
      }
      updateFab()
    }
    selectAbsenceTypeview.shiftSelectionListener = { pos, shifts ->
      onShiftPressed(pos, shifts, absenceTypeGroup)
      updateFab()
    }
    selectAbsenceTypeview.durationSelectionListener = { daySelection ->
      onDurationSelected(daySelection, workHoursInDay, absenceTypeGroup)
      updateFab()
    }
    // Passing null makes the submit path create and show a new blocking dialog.
    requireView().findViewById<FloatingActionButton>(R.id.fab_next)
      .setOnClickListener {
        submitCurrentSelectedAbsencesForReview(null)
      }
  }

  /**
   * Animates layout changes of the bottom panel using the platform's short animation time, or 100
   * ms when there is no context.
   */
  private fun animateBotChange() {
    val transition = AutoTransition()
    transition.duration =
      context?.resources?.getInteger(android.R.integer.config_shortAnimTime)?.toLong() ?: 100L
    TransitionManager.beginDelayedTransition(
      requireView().findViewById<LinearLayout>(R.id.bot_content),
      transition
    )
  }

  /**
   * Hidden unless the group's showBalance is true.
   */
  private fun loadBalanceBar() {
    selectAbsenceTypeview.balanceBar.visibility =
      if (shouldShowBalanceBar) View.VISIBLE else View.GONE
  }

  /**
   * The title is looked up by translationPrefix and stays null when there is no context.
   */
  private fun loadTitle() {
    requireView().findViewById<NoveTextView>(R.id.txt_title).text =
      context?.let { it.getString("${this.translationPrefix}_request_title") }
  }

  /**
   * Loads the three data sets in parallel, caches them in the companion, and hands them to
   * onDataReceived. On failure it shows an error view whose button calls this method again.
   */
  internal fun refreshData(absenceTypeGroup: AbsenceTypeGroup) {
    // The FAB stays hidden while loading; onDataReceived calls updateFab afterwards.
    requireView().findViewById<FloatingActionButton>(R.id.fab_next)
      .hide()
    val myGroups = absenceProvider.fetchMyPeriodGroups(userProvider.getUser())
      .map { periodGroups: List<AbsencePeriodGroup> -> periodGroups.toList() }
    val nonWorkingDays = absenceProvider.fetchNonWorkingDays(userProvider.getUser())
    val balances = absenceProvider.getBalanceForGroup(absenceGroupId)
    val combiner: Function3<List<AbsencePeriodGroup>, List<AbsenceNoneWorkingPeriod>, List<AbsenceSaldo>, Triple<List<AbsencePeriodGroup>, List<AbsenceNoneWorkingPeriod>, List<AbsenceSaldo>>> =
      Function3 { t1, t2, t3 -> Triple(t1, t2, t3) }
    // zip pairs the emissions index by index, so each Triple holds one emission from each source;
    // nothing is emitted until all three have produced a value.
    Observable.zip(
      myGroups,
      nonWorkingDays,
      balances,
      combiner
    ).bindOnLifecycle(Lifecycle.Event.ON_START, this)
      .doOnSubscribe {
        // Starts a timer and shows the loading view on subscription; doOnTerminate below removes
        // both on success or error.
        timeKeeper.addTimer(KEY_CREATE_LOADING)
        showLoadingView(
          requireView().findViewById<LoadingView>(R.id.loading_view),
          true
        )
      }
      .observeOn(AndroidSchedulers.mainThread())
      .doOnTerminate {
        requireView().findViewById<LoadingView>(R.id.loading_view)?.let {
          showLoadingView(it, false)
          timeKeeper.getIntervalAndRemove(KEY_CREATE_LOADING)?.toInt()
        }
      }
      .subscribe({
        // Cached so that a recreated instance in the same flow skips the fetch.
        val thisSavedState = SavedState(it.first, it.second, it.third)
        savedState = thisSavedState
        onDataReceived(
          it.first,
          it.second,
          it.third,
          prefDay,
          absenceTypeGroup = absenceTypeGroup
        )
      }, { throwable ->
        showError(
          requireView().findViewById<ErrorView>(R.id.error_view),
          throwable,
          View.OnClickListener { refreshData(absenceTypeGroup) }
        )
      }, {
      })
  }

  /**
   * Stores the loaded data, builds and marks the calendar model, reselects the preferred day,
   * binds the calendar, then reopens the type panel and repaints the restored selection.
   */
  private fun onDataReceived(
    absencePeriodGroups: List<AbsencePeriodGroup>,
    nonWorkingDays: List<AbsenceNoneWorkingPeriod>,
    saldos: List<AbsenceSaldo>,
    prefDay: DateTime?,
    absenceTypeGroup: AbsenceTypeGroup
  ) {
    this.currentAbsencePeriodGroups = absencePeriodGroups
    this.originalSaldos = saldos
    nonWorkingAbsences = nonWorkingDays

    context?.apply {

      val earliestSaldo: AbsenceSaldo? =
        saldos.filter { s -> s.absenceType.requiresBalance }.minByOrNull { it.from?.millis ?: 0L }
      val latestSaldo: AbsenceSaldo? =
        saldos.filter { s -> s.absenceType.requiresBalance }
          .maxByOrNull { it.till?.millis ?: 0L }

      val minMonths = absenceProvider.minimumCalendarMonths
      val maxMonths = absenceProvider.maximumCalendarMonths
      val monthsInPast = absenceProvider.calendarMonthsInPast

      // The calendar runs from calendarMonthsInPast months before now up to the end that
      // AbsenceProviderV2.calendarMaxMonths derives from the loaded data and the min/max month
      // settings.
      val calendar = CalendarModelBuilder()
        .range(
          DateTime.now().minusMonths(monthsInPast),
          AbsenceProviderV2.calendarMaxMonths(
            nonWorkingDays, absencePeriodGroups, minMonths, maxMonths, saldos
          )
        )
        .build()

      // Mark all the nonworking days
      absenceProvider.markNonWorkingPeriods(calendar, nonWorkingDays)
      // Mark all the absencePeriodGroups
      currentAbsencePeriodGroups.forEach { absenceProvider.markAbsencePeriodGroup(calendar, it) }

      // When prefDay is null or not found in the model, no day is preselected and the calendar
      // scrolls to the current month.
      val currentlySelectedDay: CalendarDay? = prefDay?.let { calendar.findDayForDate(it) }
      currentlySelectedDay?.let {
        it.selected = true
        // set selected for this instance
        selectedDay = it
      }

      // Dims the existing left and right day images to neutral_2 at alpha 0.3. The
      // temporary-marker cleanup later removes only neutral_2 styles with alpha 1f, so it leaves
      // these alone.
      calendar.months.flatMap { it.days }.forEach { day ->
        day.leftImageStyle?.colorResourceId = R.color.neutral_2
        day.leftImageStyle?.alpha = 0.3f

        day.rightImageStyle?.colorResourceId = R.color.neutral_2
        day.rightImageStyle?.alpha = 0.3f
      }

      requireView().findViewById<CalendarView>(R.id.calendar)
        ?.let {

          // lastSelectedDay makes the calendar start with the restored day already selected.
          it.bind(
            CalendarSingleDayViewConfig().apply {
              lastSelectedDay = currentlySelectedDay
            },
            calendar
          )
        }

      // Scrolls now and again 200 ms later. The delayed call looks the calendar up again through
      // view?, so it does nothing if the fragment's view is gone by then.
      if (currentlySelectedDay != null) {
        requireView().findViewById<CalendarView>(R.id.calendar)?.scrollToMonth(
          currentlySelectedDay.date
        )

        requireView().findViewById<CalendarView>(R.id.calendar)?.apply {
          handler?.postDelayed({
            view?.findViewById<CalendarView>(R.id.calendar)?.scrollToMonth(currentlySelectedDay.date)
          }, 200)
        }
      } else {
        requireView().findViewById<CalendarView>(R.id.calendar)?.scrollToMonth(DateTime.now())
      }
      // Uses selectedDay, which may have just been set from prefDay, and auto-selects only when
      // the arguments asked for it.
      showAbsenceTypesForDay(selectedDay, tryAutoSelect, absenceTypeGroup)
      // Draws the markers for shifts that were restored from the companion.
      updateCalendarViewWithTemporaryAbsences(selectedAbsencePeriods)
      // Refreshes the FAB again after 200 ms, skipping it if the view has been destroyed.
      selectAbsenceTypeview.handler?.postDelayed({
        if (view != null) updateFab()
      }, 200)
    }
    updateFab()
    // Removing the flag means a later instance built from these arguments does not auto-select
    // again.
    arguments?.remove(KEY_TRY_AUTOSELECT)
  }

  /**
   * Shows the FAB only when at least one day has shifts; otherwise it is set to GONE and hidden.
   */
  private fun updateFab() {
    requireView().findViewById<FloatingActionButton>(R.id.fab_next)
      ?.apply {
        val lp = layoutParams as CoordinatorLayout.LayoutParams
        if (selectedAbsencePeriods.isEmpty()) {
          lp.anchorId = R.id.bot_content
          visibility = View.GONE
          hide()
        } else {
          lp.anchorId = R.id.bot_content
          visibility = View.VISIBLE
          show()
          ServiceProvider.get(LoggingService::class.java).log(this@RequestAbsenceDaysFragment, "Showing fab")
        }
      }
  }

  /**
   * Picks the first saldo, in list order, that fits the shift. When a preferred type is given,
   * only saldos of that type are considered and allowAutoSelect is ignored; otherwise
   * allowAutoSelect is required. Example: saldos [A without auto-select, B with auto-select,
   * half-day allowed and enough balance], no preference, shift AM gives B. If the preferred type's
   * saldo lacks balance, the result is null and the caller falls back to the dialog.
   */
  private fun findAutoSelectShift(
    desiredShift: AbsencePeriodShift,
    tempSaldos: List<AbsenceSaldo>,
    hoursInWorkDay: Float,
    partialStart: DateTime?,
    partialEnd: DateTime?,
    preferedAbsenceType: AbsenceType?
  ): AbsenceSaldo? {
    var saldos = tempSaldos
    if (preferedAbsenceType != null) {
      saldos = saldos.filter { it.absenceType.id == preferedAbsenceType.id }
    }

    return saldos
      .filter {
        (preferedAbsenceType != null || it.absenceType.allowAutoSelect)
      }
      // Make sure the selected types are allowed for the desired shift
      .filter {
        // AM and PM need half days, AMPM accepts full or half days, PARTIAL needs hours, and
        // UNKNOWN matches nothing.
        when (desiredShift) {
          AbsencePeriodShift.AM -> it.absenceType.allowHalfDay
          AbsencePeriodShift.PM -> it.absenceType.allowHalfDay
          AbsencePeriodShift.AMPM -> it.absenceType.allowFullDay || it.absenceType.allowHalfDay
          AbsencePeriodShift.PARTIAL -> it.absenceType.allowHours

          AbsencePeriodShift.UNKNOWN -> false
        }
      }
      .filter { saldo ->
        saldo.hasSufficientBalance(desiredShift, hoursInWorkDay, partialStart, partialEnd)
      }
      .firstOrNull()
  }

  /**
   * Lets the user change the type of one existing shift. The balances are computed as if that
   * shift were removed, the day's full list is put back before the dialog opens, and the pick
   * replaces the shift at the same position. Example: day [AM X, PM Y], position 1 is pressed,
   * balances are computed for [AM X], the user picks Z, and the result is [AM X, PM Z].
   */
  private fun onShiftPressed(
    shiftPosition: Int,
    shifts: List<RequestAbsenceTypeCalendarView.DaySelectionShift>,
    absenceTypeGroup: AbsenceTypeGroup
  ) {
    val filteredSaldos =
      if (absenceTypeGroup.hasTimeAccounts) {
        absenceProvider.filterLegalSaldosForDay(selectedDay?.date ?: DateTime.now(), this.originalSaldos)
      } else {
        this.originalSaldos
      }

    // With one saldo or none there is nothing to switch to, so the dialog is skipped.
    if (filteredSaldos.size <= 1) {
      ServiceProvider.get(LoggingService::class.java).log(this, "Don't show dialog as no other saldos are available")
      return
    }

    // Requires an open day. remove drops the first shift equal to the pressed one; a day with no
    // entry yields an empty list.
    val originalDaySelection = selectedAbsencePeriods[selectedDay!!.date]?.toMutableList()
      ?.apply { remove(shifts[shiftPosition]) }
      ?: mutableListOf()
    selectedAbsencePeriods[selectedDay!!.date] = originalDaySelection
    val calculated =
      absenceProvider.calculateTempResultSaldo(filteredSaldos, selectedAbsencePeriods, workHoursInDay)
    // Restores the full list straight after the calculation, so a dismissed dialog leaves the
    // selection as it was.
    selectedAbsencePeriods[selectedDay!!.date] = shifts
    askSaldo(calculated, absenceTypeGroup) { saldo: AbsenceSaldo ->
      val newPick: DaySelectionShift = shifts[shiftPosition].let {
        DaySelectionShift(
          saldo.absenceType,
          it.shift,
          it.partialTimeStart,
          it.partialTimeStop
        )
      }
      // Inserts the copy with the new type at the pressed index, after it was removed above.
      originalDaySelection.add(shiftPosition, newPick)
      onSaldoSelected(originalDaySelection, absenceTypeGroup)
    }
  }

  /**
   * Stores the shifts the view reports for the open day and rebinds the view with that day's legal
   * balances. An empty list removes the day, so it no longer counts for the FAB or for submission.
   */
  private fun onNewShiftsSelected(
    shifts: List<DaySelectionShift>,
    absenceTypeGroup: AbsenceTypeGroup
  ) {
    selectedDay?.let { calendarDay ->
      if (shifts.isEmpty()) {
        selectedAbsencePeriods.remove(calendarDay.date)
      } else {
        // sortedBy puts null partial start times before non-null ones.
        selectedAbsencePeriods[calendarDay.date] = shifts.sortedBy { it.partialTimeStart }
      }
      val temporarySaldos =
        if (absenceTypeGroup.hasTimeAccounts) {
          absenceProvider.filterLegalSaldosForDay(calendarDay.date, originalSaldos)
        } else {
          originalSaldos
        }
      val allWorkingPeriods: List<AbsencePeriod> = currentAbsencePeriodGroups.flatMap { it.periods }
      val model = RequestAbsenceTypeModel(
        calendarDay, temporarySaldos, allWorkingPeriods, absenceGroupId,
        selectedAbsencePeriods, workHoursInDay, lastSelectedAbsenceType, nonWorkingAbsences
      )
      selectAbsenceTypeview.bind(model)
      updateCalendarViewPadding()
      updateCalendarViewWithTemporaryAbsences(selectedAbsencePeriods)
    }
  }

  /**
   * Binds the type panel for the day, which may be null. For a day with no stored shifts yet, it
   * also warns when no balance is left and optionally auto-selects a shift.
   */
  private fun showAbsenceTypesForDay(
    calendarDay: CalendarDay?,
    autoSelect: Boolean,
    absenceTypeGroup: AbsenceTypeGroup
  ) {
    val filteredSaldos =
      if (absenceTypeGroup.hasTimeAccounts) {
        absenceProvider.filterLegalSaldosForDay(calendarDay?.date ?: DateTime.now(), originalSaldos)
      } else {
        originalSaldos
      }

    val allWorkingPeriods: List<AbsencePeriod> = currentAbsencePeriodGroups.flatMap { it.periods }

    selectAbsenceTypeview.bind(
      RequestAbsenceTypeModel(
        calendarDay, filteredSaldos, allWorkingPeriods, absenceGroupId,
        selectedAbsencePeriods, workHoursInDay, lastSelectedAbsenceType, nonWorkingAbsences)
    )
    updateCalendarViewPadding()

    // Days that already have shifts return early, so reopening them shows no warning and does not
    // auto-select over the existing choice.
    calendarDay?.date?.let {
      if (selectedAbsencePeriods.containsKey(it)) {
        return@let
      }
      val takeSaldosForDay = if (absenceTypeGroup.hasTimeAccounts) {
        absenceProvider.filterLegalSaldosForDay(
          it, originalSaldos
        )
      } else {
        originalSaldos
      }
      // Balances that remain once every currently selected day is deducted.
      val drawingModel = absenceProvider.calculateTempResultSaldo(
        takeSaldosForDay,
        selectedAbsencePeriods,
        workHoursInDay
      )
      // Every saldo is depleted for this day
      if (drawingModel.all { saldo -> saldo.isEmpty() }) {
        val dialog = BasicDialogFragment.getInstance(
          context?.getString(R.string.module_absences_circumstantial_request_error_absence_type_depleted_title).orEmpty(),
          context?.getString(R.string.module_absences_circumstantial_request_error_absence_type_depleted_description).orEmpty(),
          null,
          getString(R.string.core_general_cancel)
        )
        dialog.setBtnRightListener(View.OnClickListener { dialog.dismiss() })
        dialog.show(childFragmentManager, "dialog")
      }

      // Runs after the warning is shown, so the view may still auto-select a shift.
      if (autoSelect) {
        selectAbsenceTypeview.autoSelectShift()
      }
    }

  }

  /**
   * Shows a non-working-day notice with only a cancel button that dismisses it.
   */
  private fun displayNonWorkingDayDialog() {
    val dialog = BasicDialogFragment.getInstance(
      context?.getString(R.string.module_absences_calendar_detail_non_working_day).orEmpty(),
      context?.getString(R.string.core_general_request_review_submit_failed_description).orEmpty(),
      null,
      getString(R.string.core_general_cancel)
    )
    dialog.setBtnRightListener(View.OnClickListener { dialog.dismiss() })
    dialog.show(childFragmentManager, "dialog")
  }

  /**
   * Hides the panel and shrinks the calendar's bottom padding to the panel's new height.
   */
  private fun hideAbsenceTypes() {
    selectAbsenceTypeview.hideSelection()
    updateCalendarViewPadding()
  }

  /**
   * Measures the bottom panel with unconstrained specs to get its natural height, and uses that
   * height as the calendar's bottom padding.
   */
  private fun updateCalendarViewPadding() {
    requireView().findViewById<LinearLayout>(R.id.bot_content).measure(
      View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
      View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    )
    requireView().findViewById<CalendarView>(R.id.calendar).setPaddingK(
      bottom = requireView().findViewById<LinearLayout>(R.id.bot_content).measuredHeight
    )
  }

  /**
   * Replaces the open day's selection with a single shift of the chosen duration. It removes the
   * day's old entry first, so the balance calculation does not count it.
   */
  private fun onDurationSelected(
    daySelection: DaySelection,
    hoursInWorkDay: Float,
    absenceTypeGroup: AbsenceTypeGroup
  ) {
    selectedDay?.apply {
      selectedAbsencePeriods.remove(date)
    }
    val temporarySaldos =
      if (absenceTypeGroup.hasTimeAccounts) {
        absenceProvider.filterLegalSaldosForDay(selectedDay?.date ?: DateTime.now(), originalSaldos)
      } else {
        originalSaldos
      }
    var drawingModel = absenceProvider.calculateTempResultSaldo(
      temporarySaldos,
      selectedAbsencePeriods,
      hoursInWorkDay
    )
    // With time accounts, the computed balances are also filtered to those legal on the open day.
    if (selectedDay != null && absenceTypeGroup.hasTimeAccounts) {
      drawingModel = absenceProvider.filterLegalSaldosForDay(selectedDay!!.date, drawingModel)
    }
    // The chosen saldo becomes a one-shift list, which onSaldoSelected stores for the day.
    onDurationSelectedForShift(
      absencePeriodShift = daySelection.type.toPeriodShift(),
      tempBalance = drawingModel,
      hoursInWorkDay = hoursInWorkDay,
      partialStart = daySelection.partialTimeStart,
      partialEnd = daySelection.partialTimeStop,
      shiftSelectedListener = {
        onSaldoSelected(listOf(it), absenceTypeGroup)
      },
      absenceTypeGroup = absenceTypeGroup
    )
  }

  /**
   * Base selection on these steps:
   * 1) auto select non-ambigious choices
   * 2) auto select base on last selected
   * 3) show dialog with choices
   */
  private fun onDurationSelectedForShift(
    absencePeriodShift: AbsencePeriodShift,
    tempBalance: List<AbsenceSaldo>,
    hoursInWorkDay: Float,
    partialStart: DateTime?,
    partialEnd: DateTime?,
    shiftSelectedListener: (DaySelectionShift) -> Unit,
    absenceTypeGroup: AbsenceTypeGroup
  ) {
    // Keeps only non-empty saldos whose type allows this shift, using the same rule as
    // findAutoSelectShift.
    tempBalance.filter { saldo ->
      when (absencePeriodShift) {
        AbsencePeriodShift.AM -> saldo.absenceType.allowHalfDay
        AbsencePeriodShift.PM -> saldo.absenceType.allowHalfDay
        AbsencePeriodShift.AMPM -> saldo.absenceType.let { it.allowFullDay || it.allowHalfDay }
        AbsencePeriodShift.PARTIAL -> saldo.absenceType.allowHours

        AbsencePeriodShift.UNKNOWN -> false
      }
    }
      .filterNot { it.isEmpty() }
      .let { tempSaldos ->
        // auto select predefined saldo
        // auto select if not ambigiuous
        val autoSelectShift =
          findAutoSelectShift(
            desiredShift = absencePeriodShift,
            tempSaldos = tempSaldos,
            hoursInWorkDay = hoursInWorkDay,
            partialStart = partialStart,
            partialEnd = partialEnd,
            preferedAbsenceType = lastSelectedAbsenceType
          )

        // No automatic match leads to the dialog. If the filtered list is empty, askSaldo returns
        // without showing anything, so nothing is selected.
        if (autoSelectShift == null) {
          // ask user for saldo
          askSaldo(tempSaldos, absenceTypeGroup) { saldo: AbsenceSaldo ->
            shiftSelectedListener(
              DaySelectionShift(
                saldo.absenceType,
                absencePeriodShift,
                partialStart,
                partialEnd
              )
            )
          }
        } else {
          // Auto select saldo
          shiftSelectedListener(
            DaySelectionShift(autoSelectShift.absenceType, absencePeriodShift, partialStart, partialEnd)
          )
        }
      }
  }

  /**
   * Lets the user pick one of the given saldos
   */
  private fun askSaldo(tempSaldos: List<AbsenceSaldo>, absenceTypeGroup: AbsenceTypeGroup, listener: (AbsenceSaldo) -> Unit) {
    // Shows nothing when the list is empty, when no day is open, or when the context is not a
    // CoreActivity.
    if (tempSaldos.size < 1) {
      return
    }
    selectedDay?.date ?: return
    val activity = context as? CoreActivity ?: return

    // Totals are taken only over types included in the group total. Example: saldo A with one DAYS
    // balance of 5 remaining and saldo B with one HOURS balance of 8 give 5 days and 8 hours.
    val remainingDaysTotal = tempSaldos
      .filter { it.absenceBalances.any { it.unit == AbsenceBalanceUnit.DAYS } }
      .filter { it.absenceType.includeInGroupTotal }
      .flatMap { it.absenceBalances }
      .fold(0f) { total, balance -> total + balance.amountRemaining }
    val remainingHoursTotal = tempSaldos
      .filter { it.absenceBalances.any { it.unit == AbsenceBalanceUnit.HOURS } }
      .filter { it.absenceType.includeInGroupTotal }
      .flatMap { it.absenceBalances }
      .fold(0f) { total, balance -> total + balance.amountRemaining }

    val title = context!!.getString(R.string.module_absences_request_select_type_title)

    // With a balance bar and time accounts, it uses the days-only or hours-only template when the
    // other total is 0, and otherwise the combined one. The Float totals are trimmed with
    // trimTrailingZeros before replacing the placeholders. Without time accounts it shows the
    // plain subtitle, and otherwise nothing.
    val subtitle = when {
      shouldShowBalanceBar && absenceTypeGroup.hasTimeAccounts -> {
        var subtitleResId = R.string.module_absences_request_select_type_subtitle_balance
        if (remainingDaysTotal > 0f && remainingHoursTotal == 0f) {
          subtitleResId = R.string.module_absences_request_select_type_subtitle_balance_days
        }
        if (remainingDaysTotal == 0f && remainingHoursTotal > 0f) {
          subtitleResId = R.string.module_absences_request_select_type_subtitle_balance_hours
        }
        context!!.getString(subtitleResId)
          .replace(
            "{{days}}",
            "${ remainingDaysTotal.toString().trimTrailingZeros() } ${ getString(R.string.module_absences_absence_unit_days) }",
            ignoreCase = false
          )
          .replace(
            "{{hours}}",
            "${ remainingHoursTotal.toString().trimTrailingZeros() } ${ getString(R.string.module_absences_absence_unit_hours) }",
            ignoreCase = false
          )
      }

      !absenceTypeGroup.hasTimeAccounts -> context!!.getString(R.string.module_absences_request_select_type_subtitle)
      else -> ""
    }

    // sortedBy is stable and false sorts before true, so non-empty saldos keep their order and
    // empty ones move to the end. List positions index into this sorted list.
    val sortedSaldos: List<AbsenceSaldo> =
      tempSaldos.sortedBy { it.isEmpty() }

    val items = sortedSaldos.map {
      TwoLineDescriptionListitemModel(
        it.absenceType.label,
        absenceProvider.formatSaldo(context!!, it)?.toString().orEmpty(),
        if (showAbsenceTypedescription == true) it.absenceType.description else null
      ).apply {
        // Empty saldos stay visible but cannot be picked.
        if (it.isEmpty()) {
          enabled = IsEnabled.DISABLED
        }
      }
    }

    val availableOptions = tempSaldos.filterNot { it.isEmpty() }.size
    // The number of pickable options, clamped to 1..3; for example, 5 options give 3 lines and 0
    // give 1.
    val maxlines = MathUtils.constrain(availableOptions, 1, 3)

    val dialog = BasicListDialogFragment.instance(
      title,
      subtitle,
      items,
      maxlines
    )

    // Dismisses first, then passes on the saldo at the tapped position; an out-of-range position
    // is ignored.
    dialog.itemSelectedListener = { pos ->
      dialog.dismiss()
      sortedSaldos.getOrNull(pos)?.let { saldo ->
        listener(saldo)
      }
    }
    dialog.show(activity.supportFragmentManager, "saldos")
  }

  /**
   * Stores the picked shifts for the open day, remembers the type for later auto-selection, then
   * rebinds the view and refreshes the markers and the FAB. first() throws on an empty list; both
   * callers pass at least one shift.
   */
  private fun onSaldoSelected(
    shifts: List<DaySelectionShift>,
    absenceTypeGroup: AbsenceTypeGroup
  ) {
    lastSelectedAbsenceType = shifts.first().absenceType
    selectedDay?.let { calendarDay ->
      selectedAbsencePeriods[calendarDay.date] = shifts.sortedBy { it.partialTimeStart }
      val temporarySaldos =
        if (absenceTypeGroup.hasTimeAccounts) absenceProvider.filterLegalSaldosForDay(
          selectedDay?.date ?: DateTime.now(),
          originalSaldos
        ) else originalSaldos
      val allWorkingPeriods: List<AbsencePeriod> = currentAbsencePeriodGroups.flatMap { it.periods }
      selectAbsenceTypeview.bind(
        RequestAbsenceTypeModel(calendarDay, temporarySaldos, allWorkingPeriods, absenceGroupId,
          selectedAbsencePeriods, workHoursInDay, lastSelectedAbsenceType, nonWorkingAbsences)
      )
      updateCalendarViewPadding()
    }
    updateCalendarViewWithTemporaryAbsences(selectedAbsencePeriods)
    updateFab()
  }

  /**
   * Repaints the temporary markers from the given map: it removes last pass's markers, resets day
   * alphas and backgrounds, then draws one image per stored shift.
   */
  private fun updateCalendarViewWithTemporaryAbsences(tempAbsences: HashMap<DateTime, List<DaySelectionShift>>) {
    val neutral2 = R.color.neutral_2
    requireView().findViewById<CalendarView>(R.id.calendar)?.let {
      it.getModel()?.apply {
        months?.flatMap { it.days }?.forEach { day: CalendarDay ->
          // Remove old temporary styles
          day.leftImageStyle?.takeIf {
            // Temporary markers are recognised by neutral_2 at alpha 1f; other image styles are
            // kept.
            style -> style.colorResourceId == neutral2 && style.alpha == 1f
          }?.let {
            day.leftImageStyle = null
          }
          day.rightImageStyle?.takeIf {
            style -> style.colorResourceId == neutral2 && style.alpha == 1f
          }?.let {
            day.rightImageStyle = null
          }

          // The selected day's left image is drawn at 0.6 and every other day's at 0.3.
          if (day.selected) {
            day.leftImageStyle?.alpha = 0.6f
          } else {
            day.leftImageStyle?.alpha = 0.3f
          }

          // Cleared on every day, so only days still in the map keep the temporary background.
          day.backgroundResourceId = null
          tempAbsences[day.date]?.filterNotNull()?.forEach { shift ->
            val id = absenceTypeProvider.findDrawableResourceIdForGroupIdOrDefault(
              absenceGroupId,
              AbsenceTypeProvider.AbsenceRequestDuration.fromPeriodShift(shift.shift),
              "calendar"
            )
            val style = ImageViewStyle(
              id,
              neutral2
            )
            // Fills the left slot, then the right; a day's third and later shifts get no image but
            // still set the background.
            if (day.leftImageStyle == null) {
              day.leftImageStyle = style
            } else if (day.rightImageStyle == null) {
              day.rightImageStyle = style
            }
            day.backgroundResourceId = R.drawable.ico_calendar_temp_absences
          }
        }
      }
    }
    // Runs even when the model is null, so the calendar redraws after every pass.
    requireView().findViewById<CalendarView>(R.id.calendar).notifyDataSetChanged()
  }

  /**
   * Turns the selection into pending absence periods and submits them; the result goes to
   * SubmitAbsencesResultConsumer along with the locally computed groups. A non-null dialog is
   * reused and switched back to loading instead of a new one being shown.
   */
  internal fun submitCurrentSelectedAbsencesForReview(oldBlockingDialog: BlockingDialog?) {
    timeKeeper.addTimer(KEY_REVIEW_LOADING)
    val dialog = oldBlockingDialog ?: BlockingDialog.createInstance(
      getString(R.string.module_absences_request_simulation_loading_title),
      true
    )
    if (oldBlockingDialog == null) {
      dialog.show(childFragmentManager, dialog.javaClass.simpleName)
    } else {
      dialog.showLoading()
    }

    // Flattens the map into (date, shift) pairs: two days with AM and PM each give four periods. A
    // shift without partial times starts and ends at its day's date.
    val absencePeriods = selectedAbsencePeriods.entries.flatMap { entry ->
      entry.value.map {
        entry.key to it
      }
    }.map {
      AbsencePeriod(
        "",
        it.second.absenceType,
        it.second.partialTimeStart ?: it.first,
        it.second.partialTimeStop ?: it.first,
        AbsenceState.PendingRequest,
        null,
        null,
        it.second.shift,
        AbsencePriority.NORMAL,
        null,
        null,
        null,
        null
      )
    }
    // Groups are computed from the same periods and non-working days, for the result consumer.
    val absenceGroups = AbsencePeriodRangeSet(absencePeriods, this.nonWorkingAbsences)
      .computeAbsenceGroups(emptyList(), false, true)

    // The subscription is added to compositeDisposable; the timer is read only on success.
    compositeDisposable += absenceProvider.submitAbsenceRequest(
      userProvider.getUuid(), absencePeriods, this.nonWorkingAbsences, true
    ).bindOnLifecycle(Lifecycle.Event.ON_START, this)
      .observeOn(AndroidSchedulers.mainThread())
      .doOnSuccess {
        timeKeeper.getIntervalAndRemove(KEY_REVIEW_LOADING)?.toInt()
      }
      .subscribe(SubmitAbsencesResultConsumer(this, dialog, absenceGroups))
  }

  override fun getScreenName(): String = "screen_module_absences_request_create"

  /**
   * Holds the argument keys, the factory and the state shared across instances.
   */
  companion object FragmentFactory {
    private const val KEY_CREATE_LOADING = "create_loading_time"
    private const val KEY_REVIEW_LOADING = "review_loading_time"
    private const val KEY_TRY_AUTOSELECT = "try_auto_select"
    private const val SHOW_DIALOG_ON_NONWORKINGDAY_PICK = false
    const val KEY_PREF_DAY = "prefDay"
    private const val KEY_ABSENCE_GROUP_ID = "absence_group_id_request_fragment"

    // Kept across fragment instances to restore the current selection and the loaded data
    private var tempBalance: HashMap<DateTime, List<DaySelectionShift>>? = null

    /**
     * Set after each successful load and read in onViewCreated; cleared with tempBalance in
     * onDestroy unless the activity is changing configuration.
     */
    private var savedState: SavedState? = null
    data class SavedState(var absencePeriodGroups: List<AbsencePeriodGroup>, var nonWorkingDays: List<AbsenceNoneWorkingPeriod>,
                          var saldos: List<AbsenceSaldo>, var prefDay: DateTime? = null)

    /**
     * Builds the fragment with its arguments. prefDay is stored as millis only when it is
     * non-null, matching the Long cast in the prefDay getter.
     */
    @JvmStatic fun create(absenceGroupId: String, tryAutoSelect: Boolean, prefDay: DateTime?): RequestAbsenceDaysFragment {
      return RequestAbsenceDaysFragment().apply {
        arguments = Bundle().apply {
          putString(KEY_ABSENCE_GROUP_ID, absenceGroupId)
          prefDay?.let { putLong(KEY_PREF_DAY, it.millis) }
          putBoolean(KEY_TRY_AUTOSELECT, tryAutoSelect)
        }
      }
    }
  }

}
