package co.galvania.android.core.components.list.twoline.keyvalue

import co.galvania.android.core.components.ComponentModel

/**
 * Catalogue entry of ComponentLibrary; no screen builds one yet.
 */
class TwoLineKeyValueModel : ComponentModel()
