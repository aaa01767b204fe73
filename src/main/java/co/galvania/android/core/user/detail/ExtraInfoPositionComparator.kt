/*
 * Sorts multi-line list items in ascending order of their ExtraInfo position. Every item must be a
 * MultiLineItemModel, or the cast throws ClassCastException.
 */
package co.galvania.android.core.user.detail

import co.galvania.android.core.components.list.multiline.MultiLineItemModel

import com.obravia.android.spencer.core.user.data.ExtraInfo

class ExtraInfoPositionComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        // An item whose data model is null or not an ExtraInfo gets -1, so it sorts first.
        val position1 = ((o1 as MultiLineItemModel).datamodel as? ExtraInfo)?.position ?: -1
        val position2 = ((o2 as MultiLineItemModel).datamodel as? ExtraInfo)?.position ?: -1
        return position1.compareTo(position2)
    }
}
