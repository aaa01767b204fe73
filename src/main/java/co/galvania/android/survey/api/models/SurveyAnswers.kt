/*
 * Holds one submission's answers as raw Gson objects, with its publication, user and submission
 * id.
 */
package co.galvania.android.survey.api.models

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class SurveyAnswers(
    val answers: List<JsonObject>,

    @SerializedName("publication_id")
    val publicationId: Int,

    @SerializedName("user_id")
    val userId: Int,

    @SerializedName("id")
    val submitId: Int,
)
