/*
 * Pairs each survey mode with the lowercase string kept in its arg.
 */
package co.galvania.android.survey.api.models

enum class EnumSurveyMode(val arg: String) {

    CARD("card"),
    LINKED_SURVEY("linked_survey");
}
