package co.galvania.android.survey.cards

import co.galvania.android.survey.api.models.SurveyPairedModel

/**
 * @property surveyPairedModel a reference to the [SurveyPairedModel] model that holds the data for this survey.
 */
data class SurveyCardPairedConfig(val surveyPairedModel: SurveyPairedModel?)
