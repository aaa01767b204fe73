/*
 * On click, reruns the fragment's refresh with the group stored in the given RefreshErrorConsumer.
 */
package co.galvania.android.absence.request

import android.view.View

internal class RetryRefreshClickListener(private val consumer: RefreshErrorConsumer) : View.OnClickListener {
    override fun onClick(view: View) {
        consumer.fragment.refreshData(consumer.absenceTypeGroup)
    }
}
