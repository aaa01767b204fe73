/*
 * Holds the confirm and cancel button texts; a null text hides that button.
 */
package co.galvania.android.core.components.list.footers

data class FooterButtonRightModel(val buttonConfirmText: String?, val buttonCancelText: String? = null)
