/*
 * Maps each single-line list text style to the style resource that list item views apply as a text
 * appearance.
 */
package co.galvania.android.core.components.list.singleline

import co.selrania.android.spencer.core.R

enum class SingleLineTextStyle(val value: Int) {
    Normal(R.style.paragraph_2),
    Small(R.style.paragraph_4),
    Heading(R.style.heading_4),
    Heading2(R.style.heading_2),
    Paragraph1(R.style.paragraph_1),
    Caption(R.style.caption)
}
