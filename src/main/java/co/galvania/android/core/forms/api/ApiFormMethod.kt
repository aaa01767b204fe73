/*
 * The two HTTP verbs that a form submission can use.
 */
package co.galvania.android.core.forms.api

enum class ApiFormMethod {
    PUT, POST
}
