/*
 * Loaded state of the overview, holding the delivered value.
 */
package co.galvania.android.news.news.overview

class NewsOverviewLoaded<T>(val value: T): NewsOverviewState<T>()
