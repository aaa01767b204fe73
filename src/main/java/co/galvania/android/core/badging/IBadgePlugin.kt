/*
 * Contract each badge plugin implements to decorate a parent view from data.
 */
package co.galvania.android.core.badging

interface IBadgePlugin<VIEW, DATATYPE> {
    fun addBadgeToView(parentView: VIEW, data: DATATYPE)
}
