/*
 * Carries the title, item labels and optional position callback that SpencerDropdownView.bind
 * displays and calls on selection.
 */
package co.galvania.android.core.components.dropdown

import co.galvania.android.core.components.ComponentModel

data class DropdownModel(
  val title: String,
  val listItems: List<CharSequence>,
  val itemSelectedListener: ((position: Int) -> Unit)?
) : ComponentModel()
