package co.galvania.android.core.componentsv2.formcell.radio

import co.galvania.android.core.components.ComponentModel

/**
 * Catalogue entry of ComponentLibrary; no screen builds one yet.
 */
class FormCellRadioModel : ComponentModel()
