/*
 * Holds padding values in dp for the left, top, right and bottom sides.
 */
package co.galvania.android.core.components.core

data class PaddingModel(val leftDp: Float, val topDp: Float, val rightDp: Float, val botDp: Float)
