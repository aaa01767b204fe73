package co.galvania.android.absence.request.edit

import io.reactivex.functions.Action

/** Does nothing when refreshing data completes. */
internal object RefreshDataDoneAction : Action {
    override fun run() {
    }
}
