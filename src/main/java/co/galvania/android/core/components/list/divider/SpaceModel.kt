/*
 * Describes an empty spacer in pixels with exactly one axis set. The Inline factories fill the
 * vertical size and the Stacked factories fill the horizontal size, each from one of five spacing
 * dimension resources. The private constructor leaves these factories as the only way to build
 * one.
 */
package co.galvania.android.core.components.list.divider

import android.content.Context
import co.selrania.android.spencer.core.R
import co.galvania.android.core.components.ComponentModel

/**
 * Each factory passes null for one size, so every instance has exactly one non-null value.
 */
class SpaceModel private constructor(
    val verticalPixelSpace: Float?,
    val horizontalPixelSpace: Float?
) : ComponentModel() {

    /**
     * Factories here set verticalPixelSpace, which SpaceView applies as the height.
     */
    class Inline {

        companion object {

            fun XL(context: Context) =
                SpaceModel(context.resources.getDimension(R.dimen.spacing_xl), null)

            fun L(context: Context) =
                SpaceModel(context.resources.getDimension(R.dimen.spacing_l), null)

            fun M(context: Context) =
                SpaceModel(context.resources.getDimension(R.dimen.spacing_m), null)

            fun S(context: Context) =
                SpaceModel(context.resources.getDimension(R.dimen.spacing_s), null)

            fun XS(context: Context) =
                SpaceModel(context.resources.getDimension(R.dimen.spacing_xs), null)
        }
    }

    /**
     * Factories here set horizontalPixelSpace, which SpaceView applies as the width.
     */
    class Stacked {

        companion object {
            fun XL(context: Context) =
                SpaceModel(null, context.resources.getDimension(R.dimen.spacing_xl))

            fun L(context: Context) =
                SpaceModel(null, context.resources.getDimension(R.dimen.spacing_l))

            fun M(context: Context) =
                SpaceModel(null, context.resources.getDimension(R.dimen.spacing_m))

            fun S(context: Context) =
                SpaceModel(null, context.resources.getDimension(R.dimen.spacing_s))

            fun XS(context: Context) =
                SpaceModel(null, context.resources.getDimension(R.dimen.spacing_xs))
        }
    }
}
