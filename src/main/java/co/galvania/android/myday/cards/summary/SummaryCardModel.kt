/*
 * Holds the summary card's input: the update time, the total task count and per-priority counts.
 */
package co.galvania.android.myday.cards.summary

import org.joda.time.DateTime

data class SummaryCardModel(
        val updatedTime: DateTime,
        val totalTasks: Int,
        val high: Int,
        val medium: Int,
        val normal: Int
)
