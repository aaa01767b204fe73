/*
 * Immutable button description that pairs label text with a style resource. The constructor is
 * private, so instances come only from the nested Factory companions, each fixing a primary,
 * secondary or tertiary borderless style.
 */
package co.galvania.android.core.components.button

import androidx.annotation.StyleRes

import co.selrania.android.spencer.core.R
import co.galvania.android.core.components.ComponentModel

class SpencerButtonModel private constructor(
	val text: String,
	@StyleRes val style: Int)
	: ComponentModel() {
	/**
	 * Nesting gives call sites such as Factory.Primary.NormalBorderless(text).
	 */
	class Factory {
		class Primary {
			companion object {
				fun NormalBorderless(text: String) =
					SpencerButtonModel(text, R.style.button_primary_borderless)
			}
		}

		class Secondary {
			companion object {
				fun NormalBorderless(text: String) =
					SpencerButtonModel(text, R.style.button_secondary_borderless)
			}
		}

		class Tertiary {
			companion object {
				fun NormalBorderless(text: String) =
					SpencerButtonModel(text, R.style.button_tertiary_borderless)
			}
		}
	}
}
