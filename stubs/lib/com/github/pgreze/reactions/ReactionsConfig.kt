// Stand-in for pgreze's android-reactions library (not on Maven Central): the popup's reactions
// and their texts, built from drawable ids as the callers do.
package com.github.pgreze.reactions

import android.content.Context
import androidx.core.content.ContextCompat

class ReactionsConfig(
    val reactions: List<Reaction>,
    val reactionTextProvider: (position: Int) -> CharSequence?
)

class ReactionsConfigBuilder(private val context: Context) {
    private var reactionIds = IntArray(0)
    private var textProvider: (position: Int) -> CharSequence? = { null }

    fun withReactions(reactionIds: IntArray) = apply { this.reactionIds = reactionIds }

    fun withReactionTexts(textProvider: (position: Int) -> CharSequence?) = apply { this.textProvider = textProvider }

    fun build() = ReactionsConfig(
        reactionIds.map { Reaction(ContextCompat.getDrawable(context, it)!!) },
        textProvider
    )
}
