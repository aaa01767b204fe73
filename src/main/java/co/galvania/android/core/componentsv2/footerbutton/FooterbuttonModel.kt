/*
 * Builds footer button models through a factory; its single preset, primary, pairs the title with
 * the primary text style and sets a global background color afterwards.
 */
package co.galvania.android.core.componentsv2.footerbutton

import co.selrania.android.spencer.core.R
import co.galvania.android.core.components.ComponentModel

class FooterbuttonModel private constructor(val title: String, val textStyle: Int) : ComponentModel() {

    class Factory {

        companion object {

            fun primary(title: String): FooterbuttonModel {
                val footerbutton = FooterbuttonModel(title, R.style.footerbutton_primary)
                footerbutton.backgroundColor = R.color.global_1
                return footerbutton
            }

        }

    }

}
