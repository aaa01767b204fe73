/*
 * Holds the label text a persistent footer button view displays.
 */
package co.galvania.android.core.components.list.footers.button

import co.galvania.android.core.components.ComponentModel

class PersistenFooterButtonModel(val text: String) : ComponentModel()
