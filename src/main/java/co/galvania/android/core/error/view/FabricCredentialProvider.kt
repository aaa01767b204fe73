package co.galvania.android.core.error.view

import android.util.Base64

import java.security.MessageDigest
import java.security.SecureRandom

import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Holds the key that HTTP responses are encrypted with before they go into a crash log, so the
 * log shows no user data to those who read it without the key.
 */
class FabricCredentialProvider {

    private val key = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(CRASH_LOG_KEY.toByteArray()), "AES")

    /**
     * AES-GCM with a fresh 12-byte IV; returns Base64 of the IV followed by the cipher text.
     */
    fun encryptData(data: String): String {
        val iv = ByteArray(12).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(128, iv))
        return Base64.encodeToString(iv + cipher.doFinal(data.toByteArray()), Base64.NO_WRAP)
    }

    companion object {
        private const val CRASH_LOG_KEY = "spencer_core_crash_log_key"
    }
}
