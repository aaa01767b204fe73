/*
 * Describes a dropdown form cell; selectedEntryId is its only mutable field, so the selection can
 * change in place, and loading defaults to false.
 */
package co.galvania.android.core.componentsv2.formcell.dropdown

import co.galvania.android.core.components.ComponentModel

data class FormCellDropDownModel(
        val listItems: List<DropDownEntry>,
        var selectedEntryId: String? = null,
        val placeholderText: String? = null,
        val title: String? = null,
        val description: String? = null,
        val onItemSelectedListener: FormCellDropDownView.OnItemSelectedListener? = null,
        val loading: Boolean = false
) : ComponentModel()
