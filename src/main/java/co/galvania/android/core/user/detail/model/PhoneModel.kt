/*
 * Holds a single phone number string as an immutable value.
 */
package co.galvania.android.core.user.detail.model

data class PhoneModel(
    val phoneNumber: String
)
