/*
 * Groups a named set of optional colors, font size, font name and uppercase flag; a null property
 * means the style leaves that setting unset.
 */
package co.galvania.android.core.dye.style

import co.galvania.android.core.dye.color.DyeColor

class DyeStyle(val name: String,
               val backgroundColor: DyeColor? = null,
               val tintColor: DyeColor? = null,
               val primaryColor: DyeColor? = null,
               val secondaryColor: DyeColor? = null,
               val fontSize: Int? = null,
               val fontName: String? = null,
               val textUpperCase: Boolean? = null)
