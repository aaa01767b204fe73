package co.galvania.android.survey.api

import co.galvania.android.core.api.data.ApiResponse
import co.galvania.android.survey.api.models.SurveyData

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Name
import retrofit2.http.Path
import retrofit2.http.Url

/**
 *
 * The SurveySyncService interacts with the ISurveySyncService to communicate with the API, in order to download
 * Surveys.
 * As we use Retrofit, this interface just defines the requests.
 */
interface ISurveySyncService {
    /**
     * The spencerUuid argument fills the {spencerUuid} placeholder of the path.
     */
    @GET(API_URL_GET_SURVEYS_LIST)
    fun requestSurveysList(@Path(PARAM_SPENCER_UUID) spencerUuid: String, @Name name: String = API_NAME_GET_SURVEYS): Observable<ApiResponse>

    /**
     * No relative path here, because the full URL comes from the href links returned by the survey
     * list request.
     */
    @GET
    fun requestSurveyDetails(@Url url: String, @Name name: String = API_NAME_GET_SURVEY_DETAILS): Observable<SurveyData>

    companion object {
        // These names are also passed to ApiUtils.addApiLogic, so they should stay in step with
        // the @Name defaults.
        const val API_NAME_GET_SURVEYS = "get_users_forms_surveys_feed"
        const val API_NAME_GET_SURVEY_DETAILS = "get_forms_publication"

        // URLs and Parts
        private const val API_URL_GET_SURVEYS_LIST = "/api/users/{spencerUuid}/forms/surveys/feed"

        // PARAMS
        private const val PARAM_SPENCER_UUID = "spencerUuid"
        private const val PARAM_SURVEY_ID = "id"
    }
}
