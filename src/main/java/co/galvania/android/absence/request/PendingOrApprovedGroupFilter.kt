/*
 * Keeps only pending-request or approved groups as an RxJava mapping step.
 */
package co.galvania.android.absence.request

import co.galvania.android.absence.model.AbsencePeriodGroup
import co.galvania.android.absence.model.AbsenceState
import io.reactivex.functions.Function

internal object PendingOrApprovedGroupFilter : Function<List<AbsencePeriodGroup>, List<AbsencePeriodGroup>> {

    /**
     * The result is a new ArrayList in input order; empty input gives an empty list.
     */
    override fun apply(t: List<AbsencePeriodGroup>): List<AbsencePeriodGroup> = t.filterTo(ArrayList()) {
        it.state is AbsenceState.PendingRequest || it.state is AbsenceState.Approved
    }
}
