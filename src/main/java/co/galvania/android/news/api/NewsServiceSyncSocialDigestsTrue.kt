/*
 * Maps a Unit signal to true, whatever it receives, for social-digest sync.
 */
package co.galvania.android.news.api

import io.reactivex.functions.Function

object NewsServiceSyncSocialDigestsTrue : Function<Unit, Boolean> {

    override fun apply(t: Unit): Boolean = true
}
