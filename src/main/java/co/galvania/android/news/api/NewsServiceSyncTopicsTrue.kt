/*
 * Ignores the nested topic lists it receives and always yields a Single of true, even for empty
 * lists.
 */
package co.galvania.android.news.api

import co.galvania.android.news.model.NewsTopic
import io.reactivex.Single
import io.reactivex.functions.Function

object NewsServiceSyncTopicsTrue : Function<List<List<NewsTopic>>, Single<Boolean>> {

    override fun apply(t: List<List<NewsTopic>>): Single<Boolean> = Single.just(true)
}
