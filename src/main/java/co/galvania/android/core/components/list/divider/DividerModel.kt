/*
 * Divider margins in dp; DividerView treats a null offset as a zero margin.
 */
package co.galvania.android.core.components.list.divider

import co.galvania.android.core.components.ComponentModel

class DividerModel(
    val leftDensityPixelsOffset: Float? = 0f,
    val topDensityPixelOffset: Float? = 0f,
    val bottomDensityPixelOffset: Float? = 0f
) : ComponentModel()
