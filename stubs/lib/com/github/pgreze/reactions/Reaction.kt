// Stand-in for pgreze's android-reactions library (not on Maven Central): one reaction of the
// popup, the image the project's ReactionView shows.
package com.github.pgreze.reactions

import android.graphics.drawable.Drawable
import android.widget.ImageView

class Reaction(
    val image: Drawable,
    val scaleType: ImageView.ScaleType = ImageView.ScaleType.FIT_CENTER
)
