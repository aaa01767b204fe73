/*
 * Header model for a critical card, whose update time is a Joda DateTime.
 */
package co.galvania.android.myday.cards.critical

import co.galvania.android.core.components.ComponentModel

import org.joda.time.DateTime

data class CriticalCardHeaderModel(
        val title: String,
        val updatedDate: DateTime,
        val tag: String
): ComponentModel()
