/*
 * Turns one batch of user URLs into list rows. Each URL is fetched through the fragment's user
 * provider, and the fragment turns each user into a row. The rows are joined with 72f dividers,
 * and a trailing divider follows unless the batch is the last one.
 */
package co.galvania.android.core.user.detail

import co.selrania.android.kotlin.join

import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.list.divider.DividerModel

import com.obravia.android.spencer.core.user.data.SpencerUser

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Function

import kotlin.jvm.functions.Function2

internal class UserDetailBatchFunction(
    private val fragment: UserDetailChildFragment,
) : Function2<List<String>, Boolean, Single<List<ComponentModel>>> {
    /**
     * concatMapEager keeps the results in URL order. A failed fetch becomes an empty stream, so
     * only that user is dropped.
     */
    override fun invoke(urls: List<String>, lastBatch: Boolean): Single<List<ComponentModel>> =
        Observable.fromIterable(urls)
            .concatMapEager { url ->
                fragment.userProvider.getUserInfoForAbsoluteUrl(url)
                    .onErrorResumeNext(Function { _ -> Observable.empty<SpencerUser>() })
            }
            .map(fragment::generateUserListitem)
            .toList()
            .map { list ->
                if (list.isNotEmpty()) {
                    list.join(DividerModel(72f)).toMutableList().apply {
                        if (!lastBatch) {
                            add(DividerModel(72f))
                        }
                    }.toList()
                } else {
                    // No users, whether from no URLs or from every fetch failing, gives an empty
                    // batch with no divider.
                    emptyList<ComponentModel>()
                }
            }
}
