/*
 * Holds the data for a card cell header, with a private constructor so that callers must use one
 * of three factories. Each factory fills a different set of fields. None of them sets both
 * updatedDate and stateString, so CardCellHeaderViewNew shows at most one of the two in its
 * updated row.
 */
package co.galvania.android.core.components.card.cell

import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.view.ImageView.ImageViewStyle
import org.joda.time.DateTime

data class CardCellHeaderModelNew private constructor(
    val moduleIcon: ImageViewStyle? = null,
    val updatedDate: DateTime? = null,
    val title: String,
    val description: String? = null,
    val descriptionIcon: ImageViewStyle? = null,
    val stateString: String? = null,
) : ComponentModel() {
    companion object {
        /**
         * Leaves moduleIcon, updatedDate and stateString null, so the view keeps its updated row
         * hidden.
         */
        fun withoutUpdateDate(
            title: String,
            description: String? = null,
            descriptionIcon: ImageViewStyle? = null,
        ) = CardCellHeaderModelNew(
            title = title,
            description = description,
            descriptionIcon = descriptionIcon,
        )

        /**
         * Needs a non-null updatedDate and leaves stateString null.
         */
        fun withUpdatedDate(
            moduleIcon: ImageViewStyle? = null,
            updatedDate: DateTime,
            title: String,
            description: String? = null,
            descriptionIcon: ImageViewStyle? = null,
        ) = CardCellHeaderModelNew(
            moduleIcon = moduleIcon,
            updatedDate = updatedDate,
            title = title,
            description = description,
            descriptionIcon = descriptionIcon,
        )

        /**
         * Takes the place of the date with fixed text and leaves updatedDate null.
         */
        fun withStateString(
            moduleIcon: ImageViewStyle? = null,
            stateString: String,
            title: String,
            description: String? = null,
            descriptionIcon: ImageViewStyle? = null,
        ) = CardCellHeaderModelNew(
            moduleIcon = moduleIcon,
            title = title,
            description = description,
            descriptionIcon = descriptionIcon,
            stateString = stateString,
        )
    }
}
