/*
 * Wraps one href string, compared by value as a data class.
 */
package co.galvania.android.news.api.responsemodel

data class Publication(val href: String)
