package co.galvania.android.core.components.list.singleline.keyvalue

import co.galvania.android.core.components.ComponentModel

/**
 * Catalogue entry of ComponentLibrary; no screen builds one yet.
 */
class SingleLineKeyValueModel : ComponentModel()
