package co.galvania.android.core.utils

import java.security.MessageDigest

object SHA256 {

    /**
     * The SHA-256 digest of the UTF-8 text, as 64 lowercase hex digits.
     */
    fun hash(input: String): String =
        MessageDigest.getInstance("SHA-256").digest(input.toByteArray()).joinToString("") { "%02x".format(it) }
}
