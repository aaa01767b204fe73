/*
 * Pairs each survey type with an uppercase string kept in arg.
 */
package co.galvania.android.survey.api.models

enum class EnumSurveyType(val arg: String) {

    FORM("FORM"),
    LINK("LINK")
}
