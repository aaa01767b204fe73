/*
 * Loads a user's absence data from the absence API and turns it into models, formatted text and
 * calendar markings for the absences module. Rights are fetched as link lists and then expanded
 * per link into details, balances or time accounts, and the results are reduced to lists or saldos
 * with RxJava. Non-working days come from the planning provider and are cached per user in the
 * shared MemoryCache for ten minutes; updates and deletes clear the period and balance cache
 * entries. Several methods read tuning values from the module's custom_configuration map, and the
 * saldo helpers filter, copy and subtract balances for the request flow.
 */
package co.galvania.android.absence

import android.content.Context

import co.selrania.android.spencer.absences.R
import co.galvania.android.absence.api.IAbsenceApiServiceV2
import co.galvania.android.absence.api.request.PostAbsencePeriodBody
import co.galvania.android.absence.api.requestv2.AbsencePeriodFilter
import co.galvania.android.absence.api.requestv2.AbsencePeriodPutBody
import co.galvania.android.absence.api.responsev2.AbsenceTimeAccountApiResponse
import co.galvania.android.absence.balance.AbsenceSaldo
import co.galvania.android.absence.model.AbsenceBalance
import co.galvania.android.absence.model.AbsenceBalanceUnit
import co.galvania.android.absence.model.AbsenceNoneWorkingPeriod
import co.galvania.android.absence.model.AbsencePeriod
import co.galvania.android.absence.model.AbsencePeriodGroup
import co.galvania.android.absence.model.AbsencePeriodShift
import co.galvania.android.absence.model.AbsencePriority
import co.galvania.android.absence.model.AbsenceRight
import co.galvania.android.absence.model.AbsenceRightBalance
import co.galvania.android.absence.model.AbsenceState
import co.galvania.android.absence.model.AbsenceTimeAccount
import co.galvania.android.absence.model.range.AbsencePeriodRangeSet
import co.galvania.android.absence.modelv2.AbsenceTypeGroup
import co.galvania.android.absence.request.select_type.view.RequestAbsenceTypeCalendarView
import co.galvania.android.core.api.ApiUtils
import co.galvania.android.core.api.apiexception.ApiException
import co.galvania.android.core.components.calendar.day.CalendarDay
import co.galvania.android.core.components.calendar.model.CalendarModel
import co.galvania.android.core.components.list.labels.LabelModel
import co.galvania.android.core.module.ModuleConfig
import co.galvania.android.core.module.lifecycle.LifeCycleManager
import co.galvania.android.core.module.modulessupport.planning.CalendarType
import co.galvania.android.core.storage.MemoryCache
import co.galvania.android.core.user.planning.IPlanningProvider
import co.galvania.android.core.utils.isSameDay
import co.galvania.android.core.utils.MathUtils
import co.galvania.android.core.utils.SpencerDateTimeFormat
import co.galvania.android.core.utils.SpencerNumberFormat
import co.galvania.android.core.utils.trimTrailingZeros

import com.obravia.android.spencer.core.language.LocaleManager
import com.obravia.android.spencer.core.user.UserProvider
import com.obravia.android.spencer.core.user.data.SpencerUser

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Function

import java.util.concurrent.TimeUnit

import kotlin.math.max

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Days
import org.joda.time.Duration
import org.joda.time.LocalDateTime
import org.joda.time.Months
import org.koin.core.KoinComponent
import org.koin.core.inject

import retrofit2.Response

/**
 * The calls use the API service for absence data and userProvider.uuid as the user id, except the
 * submit and non-working-day calls, which take the user id as an argument. memoryCache is shared
 * with other code through string keys.
 */
class AbsenceProviderV2(val userProvider: UserProvider,
                        internal val absenceApiService: IAbsenceApiServiceV2,
                        private val absenceConfig: ModuleConfig,
                        val absenceTypeProvider: AbsenceTypeProvider,
                        private val memoryCache: MemoryCache<String, Any>,
                        private val planningProvider: IPlanningProvider) :
        KoinComponent {

    /**
     * Resolved through Koin on first access, not passed to the constructor like the other
     * dependencies.
     */
    private val localeManager: LocaleManager by inject()
    private val lifeCycleManager: LifeCycleManager by inject()

    /**
     * Config numbers arrive as Double, so 12.0 becomes 12. If the key is missing or holds another
     * type, the first read throws IllegalStateException, and it throws again on each later read
     * because a failed lazy initializer is retried.
     */
    val calendarMonthsInPast: Int by lazy {
        (absenceConfig.data.custom_configuration["calendar_months_in_past"] as? Double)?.toInt()
                ?: throw IllegalStateException("Absences module config should have calendar_months_in_past.")
    }

    /**
     * Read with the same Double-to-Int rule and exception as calendarMonthsInPast.
     */
    val minimumCalendarMonths: Int by lazy {
        (absenceConfig.data.custom_configuration["minimum_calendar_months"] as? Double)?.toInt()
                ?: throw IllegalStateException("Absences module config should have minimum_calendar_months.")
    }

    /**
     * Also used by fetchNonWorkingDays to set how far ahead the planning window reaches.
     */
    val maximumCalendarMonths: Int by lazy {
        (absenceConfig.data.custom_configuration["maximum_calendar_months"] as? Double)?.toInt()
                ?: throw IllegalStateException("Absences module config should have maximum_calendar_months.")
    }

    /**
     * Returns the absence type groups unchanged; fireConfigUpdate runs as a side effect only after
     * the groups have loaded, and not when the load fails.
     */
    fun sync(): Single<List<AbsenceTypeGroup>> {
        return absenceTypeProvider.getAbsenceTypeGroups().map {
            lifeCycleManager.fireConfigUpdate()
            it
        }
    }

    /**
     * Two-step fetch: the list call returns links, each link's absolute href is loaded as a detail
     * and mapped to an AbsenceRight. Because flatMap can interleave the detail calls, rights may
     * be emitted in any order.
     */
    private fun getUserAbsenceRights(absenceTypeGroupId: String): Observable<AbsenceRight> {
        return ApiUtils.addApiLogic(absenceApiService.getUserAbsenceRights(
                userProvider.uuid,
                absenceTypeGroupId,
                "get_user_absence_rights"
        ), "get_user_absence_rights")
                .flatMapIterable(absenceRightLinks())
                .flatMap {
                    // The href is used as an absolute URL, so it is not rebuilt from the user id.
                    ApiUtils.addApiLogic(absenceApiService.getUserAbsenceRightDetailForAbsoluteUrl(it.href,
                            "get_user_absence_right_detail"), "get_user_absence_right_detail")
                }
                .map(absenceRightFromDetail())
    }

    /**
     * Yields one mapped AbsenceRightBalance per response; the mapper gets the right id because the
     * response alone does not carry it into the mapping.
     */
    private fun getUserAbsenceRightBalance(absenceRightId: String): Observable<AbsenceRightBalance> {
        return ApiUtils.addApiLogic(absenceApiService.getUserAbsenceRightBalance(
                userProvider.uuid,
                absenceRightId,
                null,
                "get_user_absence_right_balance"
        ), "get_user_absence_right_balance")
                .map(absenceRightBalanceMapper(absenceRightId))
    }

    /**
     * A failed balance call for one right goes to the fallback built for that right instead of
     * failing the whole result, so the list still gets one pair per right that loaded. toList
     * emits only after every right has been handled.
     */
    fun getUserAbsenceTypeGroupBalances(absenceTypeGroupId: String):
            Observable<List<Pair<AbsenceRight, AbsenceRightBalance>>> {
        return getUserAbsenceRights(absenceTypeGroupId).flatMap { absenceRight ->
            val balanceObservable = getUserAbsenceRightBalance(absenceRight.id)
                    .onErrorResumeNext(balanceErrorFallback(absenceRight))
                    .map(toBalancePair(absenceRight))
            balanceObservable
        }.toList().toObservable()
    }

    fun getBalanceForGroup(absenceTypeGroupId: String): Observable<List<AbsenceSaldo>> {
        // Groups come from the type provider's in-memory list, so the lookup reflects whatever
        // that provider last loaded.
        val group = absenceTypeProvider.types.find { it.id == absenceTypeGroupId }
        if (group != null) {
            // Groups with time accounts build each saldo from the right's time accounts; other
            // groups build it from the right's balance. Unlike getUserAbsenceTypeGroupBalances, an
            // error in either path fails the whole list.
            if (group.hasTimeAccounts) {
                return getUserAbsenceRights(group.id) // Choose the correct group
                        .flatMap {
                            // Time accounts are looked up by the right's absence type id, not by
                            // the right id.
                            getUserTimeAccounts(it.absenceType.id)
                                    .map(timeAccountSaldoMapper(it))
                        }.toList().toObservable()
            } else {
                return getUserAbsenceRights(group.id) // Choose the correct group
                        .flatMap {
                            getUserAbsenceRightBalance(it.id).map(balanceSaldoMapper(it))
                        }.toList().toObservable()
            }
        }
        // For an unknown group id the Observable completes without emitting, so subscribers get no
        // list, not an empty one.
        return Observable.empty()
    }

    /**
     * addApiLogic gets a link extractor and a function that loads each extracted absolute URL as a
     * time account detail. The details are then flattened, mapped to AbsenceTimeAccount and
     * gathered into one list.
     */
    fun getUserTimeAccounts(absenceTypeId: String): Observable<List<AbsenceTimeAccount>> {
        return ApiUtils.addApiLogic(absenceApiService.getUserTimeAccounts(
                userProvider.uuid,
                absenceTypeId,
                "get_user_absence_type_time_accounts"
        ), "get_user_absence_type_time_accounts", timeAccountUrls(),
                Function<String, Observable<AbsenceTimeAccountApiResponse>> { url ->
                    ApiUtils.addApiLogic(absenceApiService.getUserTimeAccountDetailForAbsoluteUrl(url,
                            "get_user_absence_type_time_accounts"), "get_user_absence_type_time_accounts")
                }).flatMapIterable(timeAccountLinks()).map(toTimeAccount()).toList().toObservable()
    }

    fun getUserAbsencePeriods(filter: AbsencePeriodFilter? = null): Observable<List<AbsencePeriod>> {
        // The three type groups are fetched at the same time; zip emits only once each request has
        // produced its list, and an error in any of them fails the merged result.
        return Observable.zip(
                getUserAbsencePeriods(filter, "1"),
                getUserAbsencePeriods(filter, "2"),
                getUserAbsencePeriods(filter, "3"),
                zipAbsencePeriods()
        )
    }

    /**
     * filter and absenceTypeGroupId are passed through as-is, so null leaves that query parameter
     * unset. Each period link is resolved through the detail fetcher, which gets this provider.
     */
    fun getUserAbsencePeriods(filter: AbsencePeriodFilter? = null,
                              absenceTypeGroupId: String? = null)
            : Observable<List<AbsencePeriod>> {
        return ApiUtils.addApiLogic(absenceApiService.getUserAbsencePeriods(
                userProvider.uuid,
                filter?.value,
                absenceTypeGroupId,
                "get_user_absence_periods"),
                "get_user_absence_periods")
                .flatMapIterable(periodLinks())
                .flatMap(absencePeriodDetails(this))
                .map(toAbsencePeriod())
                .toList()
                .toObservable()
    }

    fun fetchMyPeriodGroups(spencerUser: SpencerUser): Observable<List<AbsencePeriodGroup>> {
        // Emits once both the periods and the non-working days have arrived; the combiner builds
        // the period groups from the pair.
        return Observable.zip(getUserAbsencePeriods(null),
                fetchNonWorkingDays(spencerUser),
                combinePeriodGroups())
    }

    fun fetchNonWorkingDays(spencerUser: SpencerUser): Observable<List<AbsenceNoneWorkingPeriod>> {
        // The key includes the user's uuid, so each user gets a separate cache entry.
        val cacheKey = "module_absences_non_working_days_" + spencerUser.spencer_uuid
        // Locking on the cache's references makes the lookup and the insert one step, so two
        // callers cannot both miss and start two planning requests.
        synchronized(memoryCache.references) {
            var observable = memoryCache.get(cacheKey) as? Observable<List<AbsenceNoneWorkingPeriod>>

            // The window runs from the first day of the month calendarMonthsInPast ago to the last
            // day of the month maximumCalendarMonths plus one ahead. From mid-March with 3 and 6,
            // that is December 1 to October 31; the time of day is taken from now.
            if (observable == null) {
                // no cached result found in memory, call the agenda api
                observable = planningProvider.getPlanningCalendar(
                        spencerUser.spencer_uuid,
                        DateTime.now()
                                .minusMonths(calendarMonthsInPast)
                                .dayOfMonth()
                                .withMinimumValue(),
                        DateTime.now()
                                .plusMonths(maximumCalendarMonths)
                                .plusMonths(1)
                                .dayOfMonth()
                                .withMaximumValue(),
                        listOf(CalendarType.GENERAL))
                        .map(toNonWorkingPeriods())
                        .share()
                // share() lets subscribers that are active at the same time use one planning
                // request; a subscriber arriving after it completes starts a new one. The value
                // returned by put is what gets used from then on.
                observable = memoryCache.put(cacheKey, observable, 10, TimeUnit.MINUTES)
                        as Observable<List<AbsenceNoneWorkingPeriod>>
            }

            return observable as Observable<List<AbsenceNoneWorkingPeriod>>
        }
    }

    fun markNonWorkingPeriods(calendarModel: CalendarModel,
                              nonWorkingPeriods: List<AbsenceNoneWorkingPeriod>,
                              markFunction: (CalendarDay) -> Unit = nonWorkingMarker()): CalendarModel {
        // Each period counts both its start and end day: Monday to Wednesday gives daysBetween 2,
        // so indices 0, 1 and 2 mark three days. Dates outside the calendar model have no day and
        // are skipped.
        nonWorkingPeriods.forEach {
            (0..Days.daysBetween(it.start, it.end).days).forEach { dayIndex ->
                val date = it.start.plusDays(dayIndex)
                val day = calendarModel.findDayForDate(date)
                day?.let { day1 ->
                    markFunction(day1)
                }
            }
        }
        return calendarModel
    }

    fun markAbsencePeriodGroup(calendarModel: CalendarModel,
                               absencePeriodGroup: AbsencePeriodGroup,
                               markFunction: (CalendarDay, AbsencePeriod) -> Unit =
                                       absencePeriodMarker(this)): CalendarModel {
        // generateDays yields date and period pairs; only dates that have a period get marked,
        // which makes the later non-null assertion hold.
        absencePeriodGroup.generateDays(false).filter {
            it.second != null
        }.forEach {
            val day = calendarModel.findDayForDate(it.first)
            day?.let { day1 ->
                markFunction(day1, it.second!!)
            }
        }
        return calendarModel
    }

    fun formatDaysToString(context: Context, days: Float): String {
        val value = SpencerNumberFormat.printAsDecimal(days)
        // Only exactly 1 uses the singular unit, so 0.5 and 2 both get the plural. Trailing zeros
        // are stripped from the number text before the unit is appended.
        if (days == 1f) {
            return value.trimTrailingZeros() + " " + context.getString(R.string.module_absences_absence_unit_day)
        }
        return value.trimTrailingZeros() + " " + context.getString(R.string.module_absences_absence_unit_days)
    }

    fun formatHoursToString(context: Context, hours: Float): String {
        val value = SpencerNumberFormat.printAsDecimal(hours)
        // Same singular rule as formatDaysToString, applied to hours.
        if (hours == 1f) {
            return (value.trimTrailingZeros() + " " + context.getString(R.string.module_absences_absence_unit_hour)).trimTrailingZeros()
        }
        return value.trimTrailingZeros() + " " + context.getString(R.string.module_absences_absence_unit_hours)
    }

    /**
     * Prints the whole number with no decimal formatting, singular only for exactly 1.
     */
    private fun formatMinutesToString(context: Context, minutes: Int): String {
        if (minutes == 1) {
            return "$minutes " + context.getString(R.string.module_absences_absence_unit_minute)
        }
        return "$minutes " + context.getString(R.string.module_absences_absence_unit_minutes)
    }

    /**
     * prettyPrint chooses between shift label strings and amount strings. In amount form AM and PM
     * each count as 0.5 days and AMPM as 1 day. PARTIAL and UNKNOWN fall through to
     * formatTimeRange, which may show clock times or a quantity.
     */
    private fun formatDurationToForSingleDay(ctx: Context,
                                             start: DateTime,
                                             end: DateTime,
                                             shift: AbsencePeriodShift,
                                             prettyPrint: Boolean = false): String {
        return if (prettyPrint) {
            when {
                shift == AbsencePeriodShift.AM -> {
                    ctx.getString(R.string.module_absences_period_amount_shift_am)
                }
                shift == AbsencePeriodShift.PM -> {
                    ctx.getString(R.string.module_absences_period_amount_shift_pm)
                }
                shift == AbsencePeriodShift.AMPM -> {
                    ctx.getString(R.string.module_absences_period_amount_shift_ampm)
                }
                else -> formatTimeRange(ctx, start, end, false)
            }
        } else {
            return when {
                shift == AbsencePeriodShift.AM -> "0.5 " + ctx.getString(R.string.module_absences_absence_unit_days)
                shift == AbsencePeriodShift.PM -> "0.5 " + ctx.getString(R.string.module_absences_absence_unit_days)
                shift == AbsencePeriodShift.AMPM -> "1 " + ctx.getString(R.string.module_absences_absence_unit_day)
                else -> formatTimeRange(ctx, start, end, false)
            }
        }
    }

    /**
     * Returns null for shifts without a displayName resource.
     */
    fun formatShift(context: Context, shift: AbsencePeriodShift): String? {
        return shift.displayName?.let { context.getString(it) }
    }

    /**
     * A partial period with totalHours shows its time range. Every other case goes through the
     * shift-based formatting, including a partial period without totalHours.
     */
    fun formatDurationToForSingleDay(ctx: Context, absencePeriod: AbsencePeriod, prettyPrint: Boolean = false): String {
        if (absencePeriod.totalHours != null && absencePeriod.shift == AbsencePeriodShift.PARTIAL) {
            return formatTimeRange(ctx, absencePeriod, false)
        }
        return formatDurationToForSingleDay(ctx, absencePeriod.start, absencePeriod.end, absencePeriod.shift, prettyPrint)
    }

    fun formatSaldo(ctx: Context, absencePeriodGroup: AbsencePeriodGroup, prettyPrint: Boolean = false): String {
        // Shifts other than AMPM are described by the first period alone, so an empty periods list
        // throws here.
        return if (absencePeriodGroup.shift != AbsencePeriodShift.AMPM) {
            formatDurationToForSingleDay(
                    ctx,
                    absencePeriodGroup.periods.first(),
                    prettyPrint
            )
        } else {
            // If the shift is AMPM, we will always display the total days of the period group
            formatDaysToString(
                    ctx,
                    absencePeriodGroup.totalDays ?: absencePeriodGroup.periods.map {
                        it.calculcateSaldoInDays()
                    }.fold(0f) { acc, f -> acc + f })
        }
    }

    fun formatTimeRange(ctx: Context,
                        start: DateTime,
                        end: DateTime,
                        onlyShowQuantity: Boolean = false): String {
        // When periods_have_time is true and the caller does not ask for a quantity only, start
        // and end are shown as clock times; otherwise the duration is shown as an amount.
        return if (periodsContainTimeRange() && !onlyShowQuantity) {
            SpencerDateTimeFormat.printTime(start, end)
        } else {
            formatTimeAsQuantity(ctx, start, end)
        }
    }

    private fun formatTimeRange(ctx: Context,
                                absencePeriod: AbsencePeriod,
                                onlyShowQuantity: Boolean = false)
            : String {
        return formatTimeRange(ctx, absencePeriod.start, absencePeriod.end, onlyShowQuantity)
    }

    fun formatTimeAsQuantity(ctx: Context, absencePeriod: AbsencePeriod): String {
        // The stored totalHours takes precedence over the difference between start and end.
        if (absencePeriod.totalHours != null) {
            return formatHoursToString(ctx, absencePeriod.totalHours!!)
        }
        return formatTimeAsQuantity(ctx, absencePeriod.start, absencePeriod.end)
    }

    private fun formatTimeAsQuantity(ctx: Context, start: DateTime, end: DateTime): String {
        // 150 minutes gives hours 2 and minutes 150 - 120 = 30, and the hours and minutes texts
        // are appended directly after each other. A duration under one minute leaves both at zero
        // and returns an empty string.
        val duration = Duration(start, end)
        val hours = duration.standardHours
        val minutes = duration.standardMinutes - hours * 60

        var result = StringBuilder()

        if (hours > 0) {
            result.append(formatHoursToString(ctx, hours.toFloat()))
        }

        if (minutes > 0) {
            result.append(formatMinutesToString(ctx, minutes.toInt()))
        }

        return result.toString()
    }

    fun formatPeriodRange(period: AbsencePeriod): String {
        // A period that starts and ends on the same day is shown as one date instead of a range.
        return if (period.start.isSameDay(period.end)) {
            formatDateToString(period.start)
        } else {
            SpencerDateTimeFormat.print(period.start, period.end, localeManager.fetchPreferredLocale())
        }
    }

    fun formatDateToString(date: DateTime): String {
        return SpencerDateTimeFormat.print(date, null, localeManager.fetchPreferredLocale())
    }

    fun formatSaldo(ctx: Context, absenceSaldo: AbsenceSaldo): CharSequence? {
        // Types that are hidden from the balance return null.
        if (!absenceSaldo.absenceType.showInBalance) {
            return null
        }
        if (absenceSaldo.isEmpty()) {
            return ctx.getString(R.string.module_absences_balance_overview_balance_none)
        } else {
            val s = StringBuilder()
            // Balances are summed per unit. DAYS balances of 3 and 2.5 give "5.5 days"; units
            // other than DAYS and HOURS add nothing to the text.
            val balances = absenceSaldo.absenceBalances.groupBy { it.unit }
            balances.forEach { group ->
                val sumBalance = group.value?.fold(0f) { acc, b -> acc + b.amountRemaining } ?: 0f
                s.append(
                        when(group.key) {
                            AbsenceBalanceUnit.DAYS -> formatDaysToString(ctx, sumBalance)
                            AbsenceBalanceUnit.HOURS -> formatHoursToString(ctx, sumBalance)
                            else -> ""
                        }
                )
            }
            return s.toString()
        }
    }

    private fun periodsContainTimeRange(): Boolean {
        // Defaults to false when the key is missing or does not hold a Boolean.
        return absenceConfig.data.custom_configuration["periods_have_time"] as? Boolean ?: false
    }

    fun getWorkHoursInDay(): Float {
        // Falls back to 8 hours when the key is missing or is not a Double.
        return (absenceConfig.data.custom_configuration["work_hours_in_day"] as? Double)?.toFloat() ?: 8f
    }

    /**
     * Only saldos that contain the date and count toward the group total are included. Their
     * balances are summed by unit: DAYS 2 and 1.5 plus HOURS 4 return (3.5, 4); other units are
     * ignored.
     */
    fun calculateBalanceTotal(date: DateTime, balances: List<AbsenceSaldo>): Pair<Float, Float> {
        val absenceBalances = balances.filter { it.containsDay(date) }
                .filter { it.absenceType.includeInGroupTotal }
                .map { it.absenceBalances }
                .fold(listOf<AbsenceBalance>()) { acc, absenceBalances -> acc + absenceBalances }

        var days = 0f
        var hours = 0f
        absenceBalances.forEach { absenceBalance ->
            when(absenceBalance.unit) {
                AbsenceBalanceUnit.DAYS -> {
                    days += absenceBalance.amountRemaining
                }
                AbsenceBalanceUnit.HOURS -> {
                    hours += absenceBalance.amountRemaining
                }
                else -> {}
            }
        }
        return Pair(days, hours)
    }

    fun formatAbsenceStateToLabel(ctx: Context, state: AbsenceState): LabelModel {
        // Unknown states always get STATUS2; every other state supplies its own label state.
        val labelModelState = when (state) {
            is AbsenceState.Unknown -> LabelModel.State.STATUS2
            else -> state.labelModelState
        }

        return LabelModel(
                ctx.getString(state.stringRes),
                labelModelState
        )
    }

    fun filterLegalSaldosForDay(day: DateTime,
                                availableSaldos: List<AbsenceSaldo>): List<AbsenceSaldo> {
        // Every saldo is kept, even one whose balances are all filtered out; only its balance list
        // is narrowed to those that contain the day.
        return availableSaldos
                .map {
                    val balances = it.absenceBalances
                            .filter { it.containsDay(day) }
                    it.copy(absenceBalances = balances)
                }
    }

    fun filterLegalSaldo(absencePeriod: AbsencePeriod,
                         availableSaldos: List<AbsenceSaldo>): List<AbsenceSaldo> {
        // A saldo must cover the whole period and its type must allow the period's shift, so AM
        // and PM need half days, AMPM needs full days, PARTIAL needs hours and UNKNOWN is never
        // allowed. The matches are sorted with the legal-saldo comparator.
        return availableSaldos
                .filter { it.containsRange(absencePeriod.start, absencePeriod.end) }
                .filter {
                    when (absencePeriod.shift) {
                        AbsencePeriodShift.AM -> it.absenceType.allowHalfDay
                        AbsencePeriodShift.PM -> it.absenceType.allowHalfDay
                        AbsencePeriodShift.AMPM -> it.absenceType.allowFullDay
                        AbsencePeriodShift.PARTIAL -> it.absenceType.allowHours
                        AbsencePeriodShift.UNKNOWN -> false
                    }
                }.sortedWith(legalSaldoOrder())
    }

    private fun filterLegalShiftsForSaldo(day: DateTime,
                                          saldo: AbsenceSaldo,
                                          existingAbsencePeriods: List<AbsencePeriod>)
            : List<AbsencePeriodShift> {
        // The day check applies only when both from and till are set; a saldo with an open bound
        // is not limited by date here.
        if (saldo.from != null && saldo.till != null && !(saldo.containsDay(day))) {
            return emptyList()
        }

        // These are the shifts already taken on this day by existing periods, each listed once.
        val newOptions = existingAbsencePeriods
                .filter { it.containsDay(day) }
                .map { it.shift }
                .distinct()

        // The candidates start as every shift of the type's supported duration types; the list is
        // mutable so that the blocked shifts can be removed.
        val filteredShifts = saldo.absenceType.supportedDurationTypes()
                .map { it.absencePeriodShifts }
                .flatten()
                .toMutableList()

        // Each existing shift blocks the shifts that would overlap it. An existing AM removes AM
        // and AMPM, leaving PM and PARTIAL if supported. An existing PARTIAL removes only AMPM, an
        // existing AMPM removes everything except UNKNOWN, and an existing UNKNOWN removes all.
        newOptions.map {
            when (it) {
                AbsencePeriodShift.AM -> {
                    listOf(AbsencePeriodShift.AM, AbsencePeriodShift.AMPM)
                }
                AbsencePeriodShift.PM -> {
                    listOf(AbsencePeriodShift.PM, AbsencePeriodShift.AMPM)
                }
                AbsencePeriodShift.AMPM -> {
                    listOf(
                            AbsencePeriodShift.PARTIAL,
                            AbsencePeriodShift.AM,
                            AbsencePeriodShift.PM,
                            AbsencePeriodShift.AMPM
                    )
                }
                AbsencePeriodShift.PARTIAL -> {
                    listOf(AbsencePeriodShift.AMPM)

                }
                AbsencePeriodShift.UNKNOWN -> {
                    listOf(
                            AbsencePeriodShift.PARTIAL,
                            AbsencePeriodShift.AM,
                            AbsencePeriodShift.PM,
                            AbsencePeriodShift.AMPM,
                            AbsencePeriodShift.UNKNOWN
                    )
                }
            }
        }.flatten().distinct().toList().let {
            filteredShifts.removeAll(it)
        }

        return filteredShifts
    }

    fun filterAvailableSaldosShiftsForDay(
            day: DateTime,
            availableSaldos: List<AbsenceSaldo>,
            existingAbsences: List<AbsencePeriod>)
            : Map<AbsencePeriodShift, MutableList<AbsenceSaldo>> {

        // Only these four shifts are keys, and each is present even with an empty list. A legal
        // UNKNOWN shift finds no key, so the safe call drops it.
        val computeSaldoOptions = hashMapOf(
                AbsencePeriodShift.AM to mutableListOf<AbsenceSaldo>(),
                AbsencePeriodShift.PM to mutableListOf<AbsenceSaldo>(),
                AbsencePeriodShift.AMPM to mutableListOf<AbsenceSaldo>(),
                AbsencePeriodShift.PARTIAL to mutableListOf<AbsenceSaldo>()
        )

        // A saldo is added under every shift it still allows, so the same saldo can appear in
        // several lists.
        availableSaldos.forEach { saldo ->
            val options = filterLegalShiftsForSaldo(day, saldo, existingAbsences)
            options.forEach { computeSaldoOptions[it]?.add(saldo) }
        }
        return computeSaldoOptions
    }

    fun submitAbsenceRequest(spencerUUID: String,
                             absencePeriods: List<AbsencePeriod>,
                             nonWorkingPeriods: List<AbsenceNoneWorkingPeriod>,
                             simulation: Boolean)
            : Single<List<Pair<ApiException, AbsencePeriodGroup>>> {

        // The requested periods are grouped together with the non-working periods, using every
        // shift except AMPM, before anything is posted.
        val absencePeriodRangeSet = AbsencePeriodRangeSet(absencePeriods,
                nonWorkingPeriods)
        val absences = absencePeriodRangeSet.computeAbsenceGroups(
                AbsencePeriodShift.absencePeriodShifts.filter {
                    it != AbsencePeriodShift.AMPM
                }, true, false)


        // concatMap posts the groups one at a time in list order, so requests never overlap and
        // the results keep the group order. The Single emits the list once all posts have
        // finished.
        return Observable.fromIterable(absences)
                .concatMap { submitAbsenceRequest(it, spencerUUID, simulation) }
                .toList()
    }

    private fun submitAbsenceRequest(absencePeriodGroup: AbsencePeriodGroup,
                                     spencerUUID: String,
                                     simulation: Boolean)
            : Observable<Pair<ApiException, AbsencePeriodGroup>> {

        // Only the group's first absence type is sent, so a group without types throws here.
        val absenceTypeId = absencePeriodGroup.absenceTypes.first().id

        // LocalDateTime keeps the wall-clock fields of each DateTime and relabels them as UTC, so
        // 09:00 at +02:00 is sent as 09:00Z, not 07:00Z.
        val body = PostAbsencePeriodBody.ApiPostPeriod(
                absenceTypeId,
                absencePeriodGroup.shift.toString(),
                LocalDateTime(absencePeriodGroup.start).toDateTime(DateTimeZone.UTC),
                LocalDateTime(absencePeriodGroup.end).toDateTime(DateTimeZone.UTC),
                absencePeriodGroup.description,
                absencePeriodGroup.priority?.toApiValue()
        )
        // The same string serves as the request tag and as the logic key for addApiLogic.
        val url = "post_user_absence_period"
        return ApiUtils.addApiLogic(absenceApiService.postAbsencePeriodRequest(
                spencerUUID,
                body,
                simulation,
                url
        ), url)
                .flatMap(postResponseMapper())
                .onErrorResumeNext(postErrorFallback(absencePeriodGroup))
    }

    fun updateAbsencePeriod(
            originalAbsencePeriod: AbsencePeriod,
            start: DateTime,
            end: DateTime,
            absence_type: String,
            shift: AbsencePeriodShift? = null,
            description: String? = null,
            priority: AbsencePriority?
    ): Observable<*> {
        // shift and priority are optional and go to the API as null when absent.
        return ApiUtils.addApiLogic(absenceApiService.putAbsencePeriodRequest(
                userProvider.uuid,
                originalAbsencePeriod.id,
                AbsencePeriodPutBody(
                        absence_type,
                        LocalDateTime(start).toDateTime(DateTimeZone.UTC),
                        LocalDateTime(end).toDateTime(DateTimeZone.UTC),
                        shift?.toString(),
                        priority?.toApiValue(),
                        description
                ),
                "put_user_absence_period"
        ).doOnNext {
            // After a successful update, the cached period list and this user's balance are
            // cleared so that later reads fetch fresh data.
            memoryCache.removeEntry("module_absence_all_api_periods")
            memoryCache.removeEntry("module_absences_balance_" + userProvider.uuid)
        }, "put_user_absence_period")
    }

    fun deleteAbsencePeriod(absencePeriod: AbsencePeriod): Observable<Response<Void>> {
        val url = "delete_user_absence_period"
        // The error handler sits before doOnNext, so any value it emits in place of an error also
        // clears the caches below.
        return ApiUtils.addApiLogic(absenceApiService.deleteAbsencePeriodRequest(userProvider.uuid, absencePeriod.id, url), url)
                .onErrorResumeNext(deleteErrorFallback())
                .doOnNext {
                    memoryCache.removeEntry("module_absence_all_api_periods")
                    memoryCache.removeEntry("module_absences_balance_" + userProvider.uuid)
                }
    }

    fun calculateTempResultSaldo(originalSaldos: List<AbsenceSaldo>,
                                 selectedShifts: HashMap<DateTime,
                                         List<RequestAbsenceTypeCalendarView.DaySelectionShift>>,
                                 workHoursInDay: Float
    ): List<AbsenceSaldo> {
        // The saldos and their balances are copied so that the subtraction below changes only the
        // copies, never the caller's originals.
        val copy = originalSaldos.map {
            it.copy(
                    absenceBalances = it.absenceBalances.map {
                        it.copy()
                    }
            )
        }

        // Each selected shift on each day is drawn from the balances of saldos with the same
        // absence type, in list order, until its hours run out.
        selectedShifts.values.flatten().forEach {
            val saldos = copy.filter { saldo ->
                saldo.absenceType.id == it.absenceType.id
            }

            var hoursAmount = it.shift.calculateAmountInHours(
                    workHoursInDay,
                    it.partialTimeStart,
                    it.partialTimeStop)

            saldos.map { saldo ->
                saldo.absenceBalances
            }.fold(listOf<AbsenceBalance>()) { acc, absenceBalances ->
                acc + absenceBalances
            }.forEach { balance ->
                if (balance.amountRemaining > 0f && hoursAmount > 0f) {
                    // Amounts are compared in hours. With 8 work hours, a full-day shift of 8h
                    // against a DAYS balance of 0.5 takes min(8, 4) = 4h, leaving 0 days. The
                    // other 4h then come from the next HOURS balance, so 10 becomes 6. Balances in
                    // other units are skipped.
                    val hoursInBalanceUnit = when (balance.unit) {
                        AbsenceBalanceUnit.DAYS -> {
                            val value = MathUtils.constrain(
                                    hoursAmount, 0f, balance.amountRemaining * workHoursInDay)
                            // Update balance remaining
                            balance.amountRemaining -= value / workHoursInDay
                            value
                        }
                        AbsenceBalanceUnit.HOURS -> {
                            val value = MathUtils.constrain(
                                    hoursAmount, 0f, balance.amountRemaining)
                            // Update balance remaining
                            balance.amountRemaining -= value
                            value
                        }
                        else -> null
                    }

                    hoursInBalanceUnit?.let { hoursInBalanceUnit ->
                        hoursAmount -= hoursInBalanceUnit
                    }
                }
            }
        }

        // The adjusted copies are sorted with the temporary-saldo comparator before they are
        // returned.
        return copy.sortedWith(tempSaldoOrder())
    }

    companion object {
        /**
         * Works out how far ahead the calendar reaches from the spans of the non-working periods,
         * period groups and saldos. An empty source runs from now to now and counts as 0 months.
         */
        @JvmStatic
        @JvmOverloads
        fun calendarMaxMonths(nonWorkingPeriods: List<AbsenceNoneWorkingPeriod>,
                              periodGroups: List<AbsencePeriodGroup>,
                              minMonths: Int,
                              maxMonths: Int,
                              saldos: List<AbsenceSaldo> = emptyList()): DateTime {
            val nwpSorted = nonWorkingPeriods.sortedWith(nonWorkingPeriodOrder())
            val nwpStart = nwpSorted.firstOrNull()?.start ?: DateTime.now()
            val nwpEnd = nwpSorted.lastOrNull()?.end ?: DateTime.now()
            val monthsInNonWorkingPeriods = Months.monthsBetween(nwpStart, nwpEnd)
                    .months

            val pgSorted = periodGroups.sortedWith(periodGroupOrder())
            val pgStart = pgSorted.firstOrNull()?.start ?: DateTime.now()
            val pgEnd = pgSorted.lastOrNull()?.end ?: DateTime.now()
            val monthsInPeriodGroups = Months.monthsBetween(pgStart, pgEnd)
                    .months

            val saldoSorted = saldos.sortedWith(saldoFromOrder())
            // The start is the earliest non-null from among all saldos. The end is the till of the
            // last saldo in comparator order, and falls back to now when that till is null.
            val saldoStart = saldos.mapNotNull { it.from }.sorted().firstOrNull() ?: DateTime.now()
            val saldoEnd = saldoSorted.lastOrNull()?.till ?: DateTime.now()
            val monthsInSaldos = Months.monthsBetween(saldoStart, saldoEnd)
                    .months

            // The non-working span, the larger of the period-group and saldo spans, and maxMonths
            // are passed to MathUtils.min together with minMonths. The result is added to now plus
            // one extra month.
            val offsetMonths = MathUtils.min(intArrayOf(monthsInNonWorkingPeriods,
                    max(monthsInPeriodGroups, monthsInSaldos), maxMonths), minMonths)
            return DateTime.now().plusMonths(offsetMonths).plusMonths(1)
        }
    }
}

/**
 * Small factories that name the mapper, fallback and comparator instances used in the chains
 * above. Object mappers come back as the same instance each call; the classes get a new instance
 * per call.
 */
private fun absenceRightLinks() = AbsenceRightsLinksMapper
private fun absenceRightFromDetail() = AbsenceRightDetailMapper
private fun absenceRightBalanceMapper(absenceRightId: String) = AbsenceProviderV2RightBalanceMapper(absenceRightId)
private fun balanceErrorFallback(absenceRight: AbsenceRight) = AbsenceRightBalanceFallback(absenceRight)
private fun toBalancePair(absenceRight: AbsenceRight) = AbsenceRightPairing(absenceRight)
private fun timeAccountSaldoMapper(absenceRight: AbsenceRight) = AbsenceProviderV2BalanceFromTimeAccounts(absenceRight)
private fun balanceSaldoMapper(absenceRight: AbsenceRight) = AbsenceProviderV2RightBalanceToSaldo(absenceRight)
private fun timeAccountUrls() = AbsenceTimeAccountLinksMapper
private fun timeAccountLinks() = AbsenceTimeAccountDetailsMapper
private fun toTimeAccount() = AbsenceTimeAccountMapper
private fun zipAbsencePeriods() = AbsenceProviderV2PeriodListMerger
private fun periodLinks() = AbsenceProviderV2HrefLinks
/**
 * The detail fetcher gets the provider itself, so it can call the provider's API service for each
 * period link.
 */
private fun absencePeriodDetails(provider: AbsenceProviderV2) = AbsenceProviderV2DetailFetcher(provider)
private fun toAbsencePeriod() = AbsenceProviderV2PeriodMapper
private fun combinePeriodGroups() = AbsenceProviderV2PeriodGroupsCombiner
private fun toNonWorkingPeriods() = AbsenceProviderV2NonWorkingPeriodsMapper
private fun nonWorkingMarker() = NonWorkingDayStyler
/**
 * Used as the default marker in markAbsencePeriodGroup, with the provider passed in so the marker
 * can use its formatting.
 */
private fun absencePeriodMarker(provider: AbsenceProviderV2) = MarkAbsencePeriodGroupAction(provider)
private fun legalSaldoOrder() = FilterLegalSaldoSortPositionComparator()
private fun tempSaldoOrder() = CalculateTempResultSaldoSortPositionComparator()
private fun postResponseMapper() = AbsenceSubmitEmptyMapper
private fun postErrorFallback(absencePeriodGroup: AbsencePeriodGroup) = AbsenceSubmitErrorFallback(absencePeriodGroup)
private fun deleteErrorFallback() = AbsenceProviderV2DeleteAbsencePeriodErrorHandler
private fun nonWorkingPeriodOrder() = AbsenceNoneWorkingPeriodStartComparator()
private fun periodGroupOrder() = AbsencePeriodGroupStartComparator()
/**
 * Used by calendarMaxMonths to order the saldos before the last one's till is read.
 */
private fun saldoFromOrder() = AbsenceSaldoTillComparator()
