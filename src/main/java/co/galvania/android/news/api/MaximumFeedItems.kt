/*
 * Supplies a fixed feed item limit of 10 on every call.
 */
package co.galvania.android.news.api

object MaximumFeedItems : () -> Int
{
    override operator fun invoke() = 10
}
