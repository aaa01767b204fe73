/*
 * Loading state of the overview, which carries no data.
 */
package co.galvania.android.news.news.overview

class NewsOverviewLoading<T>: NewsOverviewState<T>()
