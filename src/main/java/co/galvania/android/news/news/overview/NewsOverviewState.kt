/*
 * Sealed root of the overview's loading, loaded and error states.
 */
package co.galvania.android.news.news.overview

sealed class NewsOverviewState<T>
