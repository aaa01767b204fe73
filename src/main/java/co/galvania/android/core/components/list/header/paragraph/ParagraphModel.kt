package co.galvania.android.core.components.list.header.paragraph

import co.galvania.android.core.components.ComponentModel

/**
 * Catalogue entry of ComponentLibrary; no screen builds one yet.
 */
class ParagraphModel : ComponentModel()
