/*
 * Holds one survey as Gson reads it from JSON, mapping snake_case keys to camelCase fields; dates,
 * category and type stay plain strings, not parsed values.
 */
package co.galvania.android.survey.api.models

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Only id, title and cardView are declared non-null; jsonSchemas stays a list of untyped
 * JsonObject items.
 */
data class SurveyData(

    @SerializedName("id")
    val id: Int,

    @SerializedName("title")
    val title: String,

    @SerializedName("description")
    val description: String?,

    @SerializedName("published_at")
    val publishedAt: String?,

    @SerializedName("expiry_date")
    val expiryDate: String?,

    @SerializedName("json_schemas")
    val jsonSchemas: List<JsonObject>?,

    @SerializedName("category")
    val category: String?,

    @SerializedName("remote_url")
    val remoteUrl: String?,

    @SerializedName("card_view")
    val cardView: String,

    @SerializedName("type")
    val type: String?
)
