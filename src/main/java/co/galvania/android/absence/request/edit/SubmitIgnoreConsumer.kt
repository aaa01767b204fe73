/*
 * Accepts any submit result, null included, and discards it.
 */
package co.galvania.android.absence.request.edit

import io.reactivex.functions.Consumer

/** Ignores the submit result. */
internal object SubmitIgnoreConsumer : Consumer<Any?> {
    override fun accept(t: Any?) {
    }
}
