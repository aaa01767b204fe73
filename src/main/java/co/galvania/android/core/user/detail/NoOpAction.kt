/*
 * A shared RxJava Action whose run does nothing and returns Unit.
 */
package co.galvania.android.core.user.detail

import io.reactivex.functions.Action

internal object NoOpAction : Action {

    override fun run() = Unit
}
