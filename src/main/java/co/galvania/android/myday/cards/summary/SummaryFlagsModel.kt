/*
 * Carries per-priority task counts to SummaryFlagsView in the card body.
 */
package co.galvania.android.myday.cards.summary

import co.galvania.android.core.components.ComponentModel

data class SummaryFlagsModel(
        val high: Int,
        val medium: Int,
        val normal: Int
) : ComponentModel()
