/*
 * Fills a default search result cell from its model. Each bind first hides the avatar and
 * description, then shows and fills each one only if the model supplies it, so null values leave
 * them hidden. The title and right icon style are always set.
 */
package co.galvania.android.core.componentsv2.listcell.search

import android.content.Context
import android.util.AttributeSet
import android.view.View

import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveImageView
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.components.list.avatar.view.AvatarBaseView
import co.galvania.android.core.view.CoreItemView
import co.galvania.android.core.view.ImageView.applyStyle

class ListCellSearchDefaultView : CoreItemView<ListCellSearchDefaultModel> {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    override fun bind(model: ListCellSearchDefaultModel, position: Int) {
        super.bind(model, position)

        // reset view before binding
        findViewById<NoveTextView>(R.id.txt_description).visibility = View.GONE
        // Hiding both first matters when bind runs again on the same view: a null value in the new
        // model would otherwise leave the previous model's avatar or description showing.
        findViewById<AvatarBaseView>(R.id.img_avatar).visibility = View.GONE

        // avatar view
        model.avatarBaseModel?.let {
            findViewById<AvatarBaseView>(R.id.img_avatar).visibility = View.VISIBLE
            // The avatar view is given the nested model to draw itself.
            findViewById<AvatarBaseView>(R.id.img_avatar).bind(it)
        }

        // title text
        findViewById<NoveTextView>(R.id.txt_title).text = model.title

        // description text
        model.description?.let {
            findViewById<NoveTextView>(R.id.txt_description).visibility = View.VISIBLE
            findViewById<NoveTextView>(R.id.txt_description).text = it
        }

        findViewById<NoveImageView>(R.id.ico_right).applyStyle(model.iconRight)
    }
}
