/*
 * Carries data for a reaction footer: the left button's image, title, click and touch handlers and
 * color, plus a summary count with images and optional explainer text. It is drawn on the
 * neutral_6 background color.
 */
package co.galvania.android.core.componentsv2.footer

import android.view.View

import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveImageView
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.view.ImageView.ImageViewSource
import co.galvania.android.core.view.ImageView.ImageViewStyle

data class NewsReactionActionModel(
    val btnLeftImg: ImageViewStyle?,
    val btnLeftTitle: String,
    val btnLeftListener: ((NoveImageView) -> Unit)?,
    val btnLeftTouchListener: View.OnTouchListener?,
    val btnLeftColor: Int,
    val summaryCount: Int,
    val summaryImages: List<ImageViewSource>,
    val explainerText: String?
): ComponentModel(backgroundColor = R.color.neutral_6)
