/*
 * Holds one email address string as an immutable value.
 */
package co.galvania.android.orgchart.userdetail.model

data class EmailModel(val emailAdress: String)
