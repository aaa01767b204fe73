/*
 * Fills a permission prompt from a PermissionRequest model by writing its title, description and
 * button text into three child views, which it finds by id.
 */
package co.galvania.android.core.components.pageheader.permission

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout

import co.selrania.android.collections.bindable.view.IBindableView
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveTextView

/**
 * Custom view for asking permissions.
 */
class PermissionRequestView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), IBindableView<PermissionRequest> {
    /**
     * The children are looked up again on every bind, so the layout must already hold txt_title,
     * txt_description and btn_turn_on_permission; if one is missing, the text assignment throws.
     */
    override fun bind(model: PermissionRequest) {
        findViewById<NoveTextView>(R.id.txt_title).text = model.title
        findViewById<NoveTextView>(R.id.txt_description).text = model.description
        findViewById<Button>(R.id.btn_turn_on_permission).text = model.buttonText
    }
}
