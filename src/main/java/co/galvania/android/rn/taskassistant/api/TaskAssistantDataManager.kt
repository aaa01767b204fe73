/*
 * Fetches a user's approval tasks through the service and mirrors them into the feed as a card.
 * getTasks requests the approvals list, then issues one detail request per listed href and emits
 * each detail. sync gathers those details into one list and either adds or updates a single
 * TaskCard or removes task cards. getTasksCount repeats the list request but only counts its
 * entries.
 */
package co.galvania.android.rn.taskassistant.api

import co.galvania.android.core.api.ApiUtils
import co.galvania.android.core.feed.FeedService
import co.galvania.android.rn.taskassistant.card.TaskCard
import co.galvania.android.rn.taskassistant.card.TaskCardConfig
import co.galvania.android.rn.taskassistant.model.TaskDetailModel
import com.obravia.android.spencer.core.user.UserProvider
import io.reactivex.Observable

class TaskAssistantDataManager(
        private val taskAssistantService: ITaskAssistantService,
        private val userProvider: UserProvider,
        private val nativeFeedService: FeedService) : ITaskAssistantDataManager {

    companion object {
        private const val API_GET_USER_APPROVALS = "get_user_approvals"
        private const val API_GET_USER_APPROVAL_DETAILS = "get_user_approval_detail"
    }

    override fun sync(): Observable<Boolean> {
        // toList waits until every detail request completes, so the card is built from the full
        // set of tasks.
        return getTasks()
            .toList()
            .map {
                if (it.isNotEmpty()) {
                    nativeFeedService.addOrUpdateUniqueCard(
                        TaskCard(TaskCardConfig(it)))
                } else {
                    // With zero tasks, any existing task card is cleared rather than left showing
                    // old data.
                    nativeFeedService.removeCardsForType("TASK_CARD")
                }
                true
            }
            .toObservable()
    }

    override fun getTasks(): Observable<TaskDetailModel> {
        return ApiUtils.addApiLogic(
            taskAssistantService.getTasksForUser(
                userProvider.uuid,
                API_GET_USER_APPROVALS), API_GET_USER_APPROVALS)
            .flatMap {
                Observable.fromIterable(it.data)
            }.flatMap {
                ApiUtils.addApiLogic(
                    taskAssistantService.getTaskDetailsForUrl(
                        it.href,
                        API_GET_USER_APPROVAL_DETAILS),
                    API_GET_USER_APPROVAL_DETAILS)
            }
    }

    override fun getTasksCount(): Observable<Int> {
        return ApiUtils.addApiLogic(
            taskAssistantService.getTasksForUser(
                userProvider.uuid,
                API_GET_USER_APPROVALS), API_GET_USER_APPROVALS)
            .map {
                // Only the list request is made here; no detail requests are issued.
                it.data.size
            }
    }
}
