/*
 * Error state of the overview, holding the failure and a retry callback.
 */
package co.galvania.android.news.news.overview

class NewsOverviewError<T>(val value: Throwable, val retry: () -> Unit): NewsOverviewState<T>()
