/*
 * Holds the title and right icon source that FooterActionView shows in its footer row.
 */
package co.galvania.android.core.components.list.footers

import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.view.ImageView.ImageViewSource

data class FooterActionModel(val title: String, val iconRight: ImageViewSource) : ComponentModel()
