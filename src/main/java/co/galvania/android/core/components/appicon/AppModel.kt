/*
 * Component model with an app's name and icon for AppView to show.
 */
package co.galvania.android.core.components.appicon

import android.graphics.drawable.Drawable
import co.galvania.android.core.components.ComponentModel

data class AppModel(
	val name: String, val icon: Drawable
) : ComponentModel()
