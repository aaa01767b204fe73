package co.galvania.android.survey.api

import co.galvania.android.core.api.ApiUtils
import co.galvania.android.core.api.data.HrefLink
import co.galvania.android.core.coreabstractions.StateAwareInstance
import co.galvania.android.core.feed.FeedService
import co.galvania.android.survey.api.models.EnumSurveyMode
import co.galvania.android.survey.api.models.SurveyData
import co.galvania.android.survey.api.models.SurveyPairedModel
import co.galvania.android.survey.cards.SurveyCard
import co.galvania.android.survey.cards.SurveyCardPairedConfig

import com.obravia.android.spencer.core.feed.NativeFeedService
import com.obravia.android.spencer.core.user.UserProvider

import io.reactivex.Observable
import io.reactivex.Single

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * The SurveySyncService interacts with the ISurveySyncService to communicate with the API, in order to download
 * Surveys.
 */
class SurveySyncService(private val iSyncService: ISurveySyncService) : StateAwareInstance(), KoinComponent {

    val feedService: FeedService by inject()
    private val userProvider: UserProvider by inject()

    /**
     * Downloads and syncs the remote surveys.
     * @return A single that informs about the success of this sync.
     */
    fun sync(): Single<Boolean> {
        // If any list or detail request fails, the Single fails and no clean-up runs, so existing
        // cards stay as they are.
        return getSurveys()
            .map {
                // A card is built for every survey, even when it is not shown in the feed, so
                // clean-up still treats that survey as synced.
                val card = SurveyCard(SurveyCardPairedConfig(it))
                it.survey?.let { surveyData ->
                    // add card to the feed if it should be displayed inside the feed
                    if (surveyData.cardView == EnumSurveyMode.CARD.arg) {
                        addSurveyCard(card)
                    }
                }

                return@map card
            }.toList()
            .map {
                // toList waits for every survey. An empty list removes all survey cards from the
                // feed.
                cleanUpSurveyCards(it)
                true
            }
    }

    fun removeSurveyById(surveyId: String) {
        launch(Dispatchers.Main) {
            // Copied into a local because a delegated property cannot be smart cast to
            // NativeFeedService.
            val feedService = feedService
            if (feedService is NativeFeedService) {
                withContext(Dispatchers.IO) {
                    feedService.getCards().forEach {
                        // Stops going through the cards as soon as the coroutine is cancelled.
                        if (!isActive) return@withContext
                        val parsedConfig = it.parsedConfig
                        if (parsedConfig is SurveyCardPairedConfig) {
                            // A null id becomes the string "null" here.
                            if (parsedConfig.surveyPairedModel?.survey?.id.toString() == surveyId) {
                                feedService.removeCardAndNotify(it)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     *
     * Requests the survey list from the API and the survey details via subsequent calls.
     * @return An Observable that emits each survey wrapped in a SurveyPairedModel.
     */
    private fun getSurveys(): Observable<SurveyPairedModel> {
        // flatMap sends the detail requests concurrently, so surveys may arrive in a different
        // order than the list.
        return ApiUtils.addApiLogic(iSyncService.requestSurveysList(userProvider.uuid), ISurveySyncService.API_NAME_GET_SURVEYS)
            .flatMap { surveysResponse ->
                Observable.fromIterable(surveysResponse.data)
                    .flatMap { getSurveyDetails(it) }
                    .map { surveyData -> SurveyPairedModel(surveyData) }
            }
    }

    /**
     * Gets the details of a single survey.
     * @param surveyUrl The URL to get the survey detail data created by using the links data
     * of the response returned by the `get_users_forms_surveys_feed` endpoint.
     */
    private fun getSurveyDetails(surveyUrl: HrefLink): Observable<SurveyData> {
        return ApiUtils.addApiLogic(iSyncService.requestSurveyDetails(surveyUrl.href), ISurveySyncService.API_NAME_GET_SURVEY_DETAILS)
    }

    /**
     * Adds a new SurveyCard to the Feed if it not already exists
     */
    private fun addSurveyCard(surveyCard: SurveyCard) {
        // This check relies on SurveyCard equality so that repeated syncs do not add duplicates.
        if (!feedService.getAllCards(SurveyCard::class.java, "FORMS_SURVEY_CARD").contains(surveyCard)) {
            feedService.addCard(surveyCard)
        }
    }

    /**
     * Deletes all Survey Cards from the Feed that are no longer served by the API
     */
    private fun cleanUpSurveyCards(syncedSurveyCards: List<SurveyCard>) {
        feedService.getAllCards(SurveyCard::class.java, "FORMS_SURVEY_CARD").forEach {
            if (!syncedSurveyCards.contains(it)) {
                feedService.removeCard(it)
            }
        }
    }
}
