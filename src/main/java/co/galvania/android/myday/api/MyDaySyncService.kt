/*
 * Refreshes the feed's cards for urgent tasks, alerts and a task-count summary from the remote
 * task service. sync runs three phases in a fixed order. It stores the urgent-task cards and
 * removes stored ones that were not fetched, then does the same for alert cards, then adds or
 * clears the summary card. Every new card goes into the feed through addCard, which filters
 * summary cards against stored and deleted ones. The feed service and user provider are looked up
 * from the Koin root scope.
 */
package co.galvania.android.myday.api

import android.content.Context

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.api.ApiUtils
import co.galvania.android.core.api.data.HrefLink
import co.galvania.android.core.feed.FeedService
import co.galvania.android.myday.R
import co.galvania.android.myday.api.model.AlertModel
import co.galvania.android.myday.api.model.MyTaskModel
import co.galvania.android.myday.api.model.TasksCountModel
import co.galvania.android.myday.api.model.taskPublication.CategoryModel
import co.galvania.android.myday.cards.alert.AlertCard
import co.galvania.android.myday.cards.alert.AlertCardConfig
import co.galvania.android.myday.cards.critical.CriticalCardConfig
import co.galvania.android.myday.cards.critical.CriticalTaskCard
import co.galvania.android.myday.cards.summary.SummaryCard
import co.galvania.android.myday.cards.summary.SummaryCardModel

import com.obravia.android.spencer.core.data.card.view.DbCard
import com.obravia.android.spencer.core.user.UserProvider

import io.reactivex.Observable
import io.reactivex.functions.BiFunction

import org.joda.time.DateTime
import org.koin.core.KoinComponent
import org.koin.core.scope.Scope

class MyDaySyncService(val context: Context, private val myDayService: IMyDayService) : KoinComponent {
    /**
     * Both lookups below run on first use, not at construction, so the Koin graph must hold
     * FeedService and UserProvider by the time sync first runs.
     */
    private val rootScope: Scope = getKoin().rootScope
    private val feedService: FeedService by lazy { rootScope.get<FeedService>() }
    private val userProvider: UserProvider by lazy { rootScope.get<UserProvider>() }

    fun sync(): Observable<Boolean> {
        // Each urgent task's card is added to the feed as soon as it is built, so by the time the
        // stale-card sweep runs, every fresh card is already stored. A failed request skips the
        // sweep of its card type, so an API error leaves the stored cards in place.
        return getCriticalTasks().flatMap { task ->
            getCategory(task.task_publication.category).map { category ->
                val card =
                    CriticalTaskCard(
                        CriticalCardConfig(
                            task.id,
                            task.task_publication.content_title,
                            task.task_publication.created_at,
                            category.name,
                            task.task_publication.content_description,
                            context.resources.getString(R.string.module_delhaizemyday_card_urgent_action)
                        )
                    )
                // The card is also emitted so toList can collect it for the stale-card comparison.
                addCard(card)
                card
            }
        }.toList().map { criticalCards ->
            syncCriticalCards(criticalCards)
        }.onErrorReturn { handleResult(it) {} }.flatMapObservable {
            // Runs only after the urgent phase has finished or had its error logged, because
            // onErrorReturn turns any error into a single Unit value.
            getAlertTasks().map { alertCard ->
                AlertCard(alertCard).also { addCard(it) }
            }.toList().map {
                syncAlertCard(it)
            }.onErrorReturn { handleResult(it) {} }.toObservable()
        }.map { }.toList().flatMapObservable {
            getTasksCount()
        }.map { tasksCountModel ->
            if (tasksCountModel.total != 0) {
                // addCard may still skip this card when a stored or deleted summary has the same
                // three counts.
                addCard(
                    SummaryCard(
                        SummaryCardModel(
                            DateTime.now(),
                            tasksCountModel.total,
                            tasksCountModel.high,
                            tasksCountModel.medium,
                            tasksCountModel.normal
                        )
                    )
                )
            } else {
                // With no open tasks the summary is dropped entirely. Errors from getTasksCount
                // are not caught by any onErrorReturn, so they end sync's stream with that error.
                feedService.removeCardsForType("MYDAY_SUMMARY_CARD")
            }
        }.toList().map { true }.toObservable()
    }

    /**
     * Sends three count requests that differ only in the last argument: 1, 2 and 3. zip waits for
     * one result from each and passes their counts to TasksCountModel in that order. An error from
     * any request errors the combined stream.
     */
    private fun getTasksCount(): Observable<TasksCountModel> =
        ApiUtils.addApiLogic(
            myDayService.getTasksCount(userProvider.uuid, "open,ongoing", 1),
            "get_my_day_tasks_count"
        )
        .zipWith(
            ApiUtils.addApiLogic(
                myDayService.getTasksCount(
                    userProvider.uuid,
                    "open,ongoing", 2
                ),
                "get_my_day_tasks_count"
            ), BiFunction { t1, t2 -> Pair(t1, t2) }
        )
        .zipWith(
            ApiUtils.addApiLogic(
                myDayService.getTasksCount(
                    userProvider.uuid,
                    "open,ongoing", 3
                ),
                "get_my_day_tasks_count"
            ),
            BiFunction {
                    t1 /* (critical + medium) */, t2 ->
                TasksCountModel(t1.first.count, t1.second.count, t2.count)
            }
        )

    /**
     * Errors from the list or from any single alert end the stream with that error. Alerts
     * emitted before the error are kept, and sync skips the stale-card sweep.
     */
    internal fun getAlertTasks(): Observable<AlertCardConfig> = ApiUtils.addApiLogic(myDayService.getAlerts(userProvider.uuid), "get_my_day_alerts")
        .flatMapIterable { it.data }
        .flatMap { getAlertDescription(it) }
        .map { AlertCardConfig(it) }

    /**
     * Lists the user's open or ongoing urgent tasks, then fetches each task by its href. flatMap
     * need not emit the tasks in list order.
     */
    private fun getCriticalTasks(): Observable<MyTaskModel> {
        return ApiUtils.addApiLogic(myDayService.getTasks(userProvider.uuid, "open,ongoing", "urgent"), "get_my_day_tasks")
            .flatMap { allTasks -> Observable.fromIterable(allTasks.data) }
            .flatMap { getTaskDescription(it) }
    }

    private fun getAlertDescription(href: HrefLink): Observable<AlertModel> = ApiUtils.addApiLogic(myDayService.getSingleAlert(href.href), "get_my_day_alert")
    private fun getTaskDescription(href: HrefLink): Observable<MyTaskModel> = ApiUtils.addApiLogic(myDayService.getSingleTask(href.href), "get_my_day_task")

    /**
     * sync calls this once per urgent task, with no caching, so tasks that share a category repeat
     * the same request.
     */
    fun getCategory(href: HrefLink): Observable<CategoryModel> = ApiUtils.addApiLogic(myDayService.getCategory(href.href), "get_my_day_category")

    internal fun addCard(card: DbCard<*>) {
        when (card) {
            is SummaryCard -> {
                // only add 1 summary card which has different numbers
                val immutableCards =
                    feedService.getImmutableFeedCards(SummaryCard::class.java, "MYDAY_SUMMARY_CARD")
                // Deleted cards are checked too, so a summary the user removed does not come back
                // while the counts stay the same.
                val deletedImmutableCards =
                    feedService.getDeletedCards(SummaryCard::class.java, "MYDAY_SUMMARY_CARD")
                // item should not exist if it is (in)visible or deleted
                val checkFunction: (SummaryCard) -> Boolean = {
                    it.parsedConfig?.high == card.parsedConfig?.high &&
                        it.parsedConfig?.medium == card.parsedConfig?.medium &&
                        it.parsedConfig?.normal == card.parsedConfig?.normal
                }
                // Example: a stored summary has high 2, medium 1, normal 0. A new card with 2, 1,
                // 0 is skipped, and one with 3, 1, 0 is added. A null parsedConfig makes the let
                // yield null, so the total check passes.
                if (immutableCards.any(checkFunction).not() &&
                    deletedImmutableCards.any(checkFunction).not() &&
                    card.parsedConfig?.let { it.totalTasks != 0 } ?: true
                ) {
                    feedService.addCard(card)
                }
            }
            else -> feedService.addCard(card)
        }
    }


    /**
     * Removes each stored urgent card that has no equal in the fetched list. An empty list removes
     * all of them. The match depends on the card's equals.
     */
    internal fun syncCriticalCards(criticalCards: List<CriticalTaskCard>) {
        val cards = feedService.getAllCards(CriticalTaskCard::class.java, "MYDAY_CRITICAL_CARD")
        cards.forEach {
            if (criticalCards.contains(it).not()) {
                feedService.removeCard(it)
            }
        }
    }

    /**
     * The same sweep for alert cards, run only when the whole alert phase succeeded.
     */
    internal fun syncAlertCard(alertsCards: List<AlertCard>) {
        val cards = feedService.getAllCards(AlertCard::class.java, "MYDAY_ALERT_CARD")
        cards.forEach {
            if (alertsCards.contains(it).not()) {
                feedService.removeCard(it)
            }
        }
    }
    /**
     * Logs the error's message and returns onDone's result. sync passes an empty lambda, so the
     * failed phase yields Unit and the chain goes on.
     */
    private fun <T> handleResult(it: Throwable, onDone: () -> T): T {
        ServiceProvider.get(LoggingService::class.java).log(this, it.message)
        return onDone()
    }

}
