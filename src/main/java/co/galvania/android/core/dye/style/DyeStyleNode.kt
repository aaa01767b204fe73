/*
 * Carries the same optional style properties as DyeStyle, but with colors typed as
 * UnresolvedDyeColor. It is a DyeNode, which receives the name, so the name is not stored as a
 * field here.
 */
package co.galvania.android.core.dye.style

import co.galvania.android.core.dye.color.UnresolvedDyeColor
import co.galvania.android.core.dye.common.graph.DyeNode

class DyeStyleNode(name: String,
                   val backgroundColor: UnresolvedDyeColor? = null,
                   val tintColor: UnresolvedDyeColor? = null,
                   val primaryColor: UnresolvedDyeColor? = null,
                   val secondaryColor: UnresolvedDyeColor? = null,
                   val fontSize: Int? = null,
                   val fontName: String? = null,
                   val textUpperCase: Boolean? = null) : DyeNode(name) {
}
