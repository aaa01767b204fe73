/*
 * Groups a survey, which may be null, with optional answers and an optional news id, extending
 * ParsableDataClass.
 */
package co.galvania.android.survey.api.models

import co.galvania.android.core.extensions.ParsableDataClass

import com.google.gson.annotations.SerializedName

/**
 * Both answers and newsId default to null when omitted.
 */
data class SurveyPairedModel
    (
    val survey: SurveyData?,

    @SerializedName("survey_answers")
    val surveyAnswers: SurveyAnswers? = null,

    @SerializedName("news_id")
    val newsId: Int? = null

) : ParsableDataClass()
