/*
 * Turns the current user's pending absence approvals into feed cards and sends approve or reject
 * decisions back to the API. The sync path runs syncAbsenceApprovals, then
 * fetchMyPendingApprovals, which zips one fetchMyPendingApprovalsByType stream for cancellations
 * and one for requests. Each of those streams loads a list of approval links and then fetches the
 * detail behind every link. The results are grouped into one ApprovalCard per absence type group
 * and approval type, and handleCards reconciles them with the cards already in the feed. Every
 * fetch method first reads the "has_approval" flag from the module config and returns an empty
 * Observable when it is false.
 */
package co.galvania.android.absence.approval

import android.content.Context

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.absence.AbsenceProviderV2
import co.galvania.android.absence.AbsenceTypeProvider
import co.galvania.android.absence.api.IAbsenceApiServiceV2
import co.galvania.android.absence.api.requestv2.ApprovalPutBody
import co.galvania.android.absence.api.responsev2.AbsenceTypeGroupDetailApiResponse
import co.galvania.android.absence.api.responsev2.ApprovalState
import co.galvania.android.absence.api.responsev2.ApprovalType
import co.galvania.android.absence.approval.api.ApiAbsencePeriod
import co.galvania.android.absence.approval.api.ApproveRejectApiResponse
import co.galvania.android.absence.approval.card.ApprovalCard
import co.galvania.android.absence.approval.card.ApprovalCardConfig
import co.galvania.android.absence.model.AbsencePeriod
import co.galvania.android.absence.model.AbsencePeriodShift
import co.galvania.android.absence.modelv2.AbsenceApprovalModel
import co.galvania.android.core.api.ApiUtils
import co.galvania.android.core.api.apiexception.ApiException
import co.galvania.android.core.feed.FeedService
import co.galvania.android.core.module.ModuleConfig

import com.obravia.android.spencer.core.user.UserProvider
import com.obravia.android.spencer.core.user.data.SpencerUser

import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

/**
 * Holds only its injected collaborators and keeps no state of its own between calls, so each sync
 * recomputes the cards from the API and the feed.
 */
class AbsenceApprovalProvider(
        private val feedService: FeedService,
        val userProvider: UserProvider,
        val absenceProvider: AbsenceProviderV2,
        private val absenceApiService: IAbsenceApiServiceV2,
        private val absenceConfig: ModuleConfig,
        val absenceTypeProvider: AbsenceTypeProvider
) {

    fun syncAbsenceApprovals(): Observable<Boolean> {
        // The cast throws if the key is missing or not a Boolean. When the flag is false, the
        // returned stream completes without emitting true or false.
        val hasApproval = absenceConfig.data.custom_configuration["has_approval"] as Boolean
        if (!hasApproval) {
            return Observable.empty()
        }

        // Passing null asks for approvals in every absence type group.
        return fetchMyPendingApprovals(null)
                .map { absenceApprovals ->
                    val cancellations = absenceApprovals[ApprovalType.ABSENCE_PERIOD_CANCELLATION]!!.filter { cancellation ->
                        absenceTypeProvider.types.any { it.id == cancellation.absenceTypeGroup.id }
                    }.groupBy { cancellation ->
                        cancellation.absenceTypeGroup.id
                    }

                    // In both branches, an approval is kept only when its group id matches a type
                    // known to absenceTypeProvider. The kept approvals are then grouped by group
                    // id, so requests in groups A, A and B yield two map entries and so two cards.
                    val requests = absenceApprovals[ApprovalType.ABSENCE_PERIOD_REQUEST]?.filter { request ->
                        absenceTypeProvider.types.any { it.id == request.absenceTypeGroup.id }
                    }?.groupBy { request ->
                        request.absenceTypeGroup.id
                    }

                    // handleCards changes this list: it removes entries that match existing cards
                    // and adds whatever is left to the feed as new cards.
                    val cardsToAdd = arrayListOf<ApprovalCard>()

                    cancellations.forEach { (key, value) ->
                        val parsedConfig = ApprovalCardConfig(value, key, ApprovalType.ABSENCE_PERIOD_CANCELLATION)
                        val card = ApprovalCard(parsedConfig)
                        cardsToAdd.add(card)
                    }

                    requests?.forEach { (key, value) ->
                        val parsedConfig = ApprovalCardConfig(value, key, ApprovalType.ABSENCE_PERIOD_REQUEST)
                        val card = ApprovalCard(parsedConfig)
                        cardsToAdd.add(card)
                    }

                    // These are the cards already in the feed under "card_absence_approval", and
                    // they are what the new cards are compared against.
                    val allCards: List<ApprovalCard> = feedService.getAllCards(ApprovalCard::class.java, "card_absence_approval") as List<ApprovalCard>
                    handleCards(cardsToAdd, allCards)

                    // The result is emitted once per successful sync; any error is logged and
                    // still passed on to the subscriber.
                    return@map true
                }
                .doOnError { error ->
                    ServiceProvider.get(LoggingService::class.java).log(this, error)
                }
    }

    /**
     * @param absenceGroupId - if null this function will get all approvals for all absence groups
     */
    fun fetchMyPendingApprovals(absenceGroupId: String?): Observable<Map<ApprovalType, List<AbsenceApprovalModel>>> {
        val hasApproval = absenceConfig.data.custom_configuration["has_approval"] as Boolean
        if (!hasApproval) {
            return Observable.empty()
        }


        // Each inner stream ends in toList, so it emits exactly one list, and zip therefore emits
        // a single map holding both keys. An error from either side fails the whole result.
        return Observable.zip<List<AbsenceApprovalModel>, List<AbsenceApprovalModel>, Map<ApprovalType, List<AbsenceApprovalModel>>>(
                fetchMyPendingApprovalsByType(absenceGroupId, ApprovalType.ABSENCE_PERIOD_CANCELLATION),
                fetchMyPendingApprovalsByType(absenceGroupId, ApprovalType.ABSENCE_PERIOD_REQUEST),
                BiFunction { cancellations, requests ->
                    mapOf(
                            ApprovalType.ABSENCE_PERIOD_CANCELLATION to cancellations,
                            ApprovalType.ABSENCE_PERIOD_REQUEST to requests
                    )
                }).subscribeOn(Schedulers.io())
    }

    /**
     * @param absenceGroupId - if not passed this function will get all approvals requested type for
     * all absence group ids
     */
    fun fetchMyPendingApprovalsByType(absenceGroupId: String? = null, requestType: ApprovalType): Observable<List<AbsenceApprovalModel>> {
        val hasApproval = absenceConfig.data.custom_configuration["has_approval"] as Boolean
        if (!hasApproval) {
            return Observable.empty()
        }

        // This first call returns only href links for the user's approvals of the given type; the
        // details are fetched per link below.
        val apiCall = ApiUtils.addApiLogic(absenceApiService.getAbsenceApprovals(userProvider.getUuid(), requestType.toApiValue(), "get_user_approvals_by_type"), "get_user_approvals_by_type")

        // A 404 on a detail call drops that one approval instead of failing the list, while other
        // errors propagate. flatMap does not guarantee that details arrive in link order.
        return apiCall
                .flatMap { approvalApiResponse ->
                    Observable.fromIterable(approvalApiResponse.data)
                }
                .flatMap { approvalHrefLink ->
                    return@flatMap ApiUtils.addApiLogic(absenceApiService.getAbsenceApprovalDetail(approvalHrefLink.href, "get_user_approval_details"), "get_user_approval_details")
                            .onErrorResumeNext { throwable: Throwable ->
                                if (throwable is ApiException && throwable.httpStatusCode == 404) return@onErrorResumeNext Observable.empty() else return@onErrorResumeNext Observable.error(throwable)
                            }
                }
                .filter { apiApprovalModel ->
                    if (absenceGroupId == null) return@filter true else {
                        (apiApprovalModel.context.absence_type_group.value as AbsenceTypeGroupDetailApiResponse).id == absenceGroupId
                    }
                }
                .map {
                    // The casts on the context values throw if the API delivers any other type.
                    // toList collects the models into one list, which is empty when there were no
                    // links.
                    AbsenceApprovalModel(it.id,
                            ApprovalType.parse(it.type),
                            it.requester.value,
                            it.requested_at,
                            ApprovalState.parse(it.state),
                            it.completed,
                            it.approver.value,
                            it.context.start,
                            it.context.end,
                            (it.context.absence_period.value as ApiAbsencePeriod).toApprovalAbsencePeriod(),
                            (it.context.absence_type_group.value as AbsenceTypeGroupDetailApiResponse).toAbsenceTypeGroup(),
                            it.delegate
                    )
                }
                .toList()
                .toObservable()
    }

    /**
     * An ApiException with status 204 is turned into a successful response built from requestId
     * and the requested state. Because that recovery runs before addApiLogic, addApiLogic wraps
     * the already recovered stream. This method does not check "has_approval".
     */
    fun approveRejectAbsenceRequest(spencerUser: SpencerUser, approvalType: ApprovalType, requestId: String, state: ApprovalState, feedback: String? = null): Observable<Response<ApproveRejectApiResponse>> {
        val apiCall = absenceApiService.putAbsenceApproval(spencerUser.spencer_uuid, approvalType.toApiValue(), requestId, ApprovalPutBody(state.toApiValue(), feedback), "update_user_approval_request")
                .onErrorResumeNext { throwable: Throwable ->
                    if (throwable is ApiException && throwable.httpStatusCode == 204) Observable.just(Response.success(ApproveRejectApiResponse(requestId, state.toApiValue(), ""))) else Observable.error(throwable)
                }
        return ApiUtils.addApiLogic(apiCall, "update_user_approval_request")
    }

    /**
     * Each existing card is matched against the new cards, and each match can be used only once.
     * For example, existing cards for A and C with new cards for A and B update A if it changed,
     * remove C and add B.
     */
    private fun handleCards(cardsToAdd: ArrayList<ApprovalCard>, allCards: List<ApprovalCard>) {
        allCards.forEach { card ->
            val possibleCardToUpdate = cardsToAdd.firstOrNull {
                // Only the group and the state are compared, and firstOrNull takes the first new
                // card that matches.
                card.parsedConfig?.absenceTypeGroup == it.parsedConfig?.absenceTypeGroup
                        && card.parsedConfig?.absenceState == it.parsedConfig?.absenceState
            }

            if (possibleCardToUpdate != null) {
                // A deleted card is left as it is but still uses up its match, so removing the
                // match below keeps a deleted card from being recreated.
                if (!card.isDeleted && card.parsedConfig!! != possibleCardToUpdate.parsedConfig!!) {
                    card.setParseConfig(possibleCardToUpdate.parsedConfig, true)
                    feedService.addCard(card)
                }
                cardsToAdd.remove(possibleCardToUpdate)
            } else {
                // An existing card with no pending approvals left is taken out of the feed.
                feedService.removeCard(card)
            }
        }

        if (cardsToAdd.isNotEmpty()) {
            cardsToAdd.forEach {
                feedService.addCard(it)
            }
        }
    }

    /**
     * The prefix is chosen as follows: for AMPM with totalDays, say 3, it is
     * formatDaysToString(ctx, 3.0f); for any non-AMPM shift it is the single-day duration; for
     * AMPM without totalDays it is empty. A " – " separator follows a non-empty prefix, and the
     * period range always comes last.
     */
    fun formatPeriodString(ctx: Context, period: AbsencePeriod): String {
        return StringBuilder().append(if (period.shift == AbsencePeriodShift.AMPM && period.totalDays != null) {
            absenceProvider.formatDaysToString(ctx, period.totalDays.toFloat()) + " – "
        } else if (period.shift != AbsencePeriodShift.AMPM) {
            absenceProvider.formatDurationToForSingleDay(ctx, period, true) + " – "
        } else {
            ""
        }).append(absenceProvider.formatPeriodRange(period))
                .toString()
    }
}
