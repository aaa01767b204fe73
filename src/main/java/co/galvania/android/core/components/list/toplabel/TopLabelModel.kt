package co.galvania.android.core.components.list.toplabel

import co.galvania.android.core.components.ComponentModel

/**
 * Catalogue entry of ComponentLibrary; no screen builds one yet.
 */
class TopLabelModel : ComponentModel()
