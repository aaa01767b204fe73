/*
 * Does nothing when run, filling an RxJava Action slot that needs no work.
 */
package co.galvania.android.absence.request

import io.reactivex.functions.Action

internal object RefreshNoOpAction : Action {
    override fun run() { }
}
