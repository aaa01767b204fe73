/*
 * Pairs an entry's id with the text shown for it in a dropdown.
 */
package co.galvania.android.core.componentsv2.formcell.dropdown

data class DropDownEntry(val id: String, val text: String)
