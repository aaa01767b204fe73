/*
 * A loading row whose view adds nothing to CoreItemView. Whatever it shows comes from that base
 * class and its layout.
 */
package co.galvania.android.core.components.loading

import android.content.Context
import android.util.AttributeSet
import co.galvania.android.core.view.CoreItemView

/**
 * Root of component_loading_cell: the spinner the layout holds, with the row's padding.
 */
class LoadingListCellView : CoreItemView<LoadingListCell> {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)
}
