/*
 * Produces PKCE values for an authorization request: a random state, a 128-character code
 * verifier, and the SHA-256 challenge derived from that verifier. State and challenge are
 * base64url-encoded without padding or line breaks.
 */
package co.galvania.android.authentication

import android.util.Base64
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.nio.charset.Charset

object PCKEUtils {
    private const val CODE_VERIFIER_LENGTH = 128
    private const val STATE_LENGTH = 16
    private const val CODE_VERIFIER_CHARSET = "ISO_8859_1"
    private const val ACCEPTED_CODE_VERIFIER_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-._~"
    private const val CODE_CHALLENGE_METHOD = "SHA-256"

    fun generateState(): String {
        // 16 random bytes encode to 22 base64url characters once padding is dropped.
        val bytes = ByteArray(STATE_LENGTH)
        SecureRandom().nextBytes(bytes)

        return Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
    }

    @Throws(NoSuchAlgorithmException::class)
    fun generateCodeChallenge(codeVerifier: String): String {
        // SHA-256 yields 32 bytes, so the encoded challenge is 43 characters long.
        val bytes = MessageDigest.getInstance(CODE_CHALLENGE_METHOD).digest(codeVerifier.toByteArray(Charset.forName(CODE_VERIFIER_CHARSET)))

        return Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
    }

    fun generateCodeVerifier(): String {
        val random = ACCEPTED_CODE_VERIFIER_CHARS.indices
        val secureRandom = SecureRandom()
        val string = StringBuilder()

        (0 until CODE_VERIFIER_LENGTH).forEach { _ ->
            string.append(ACCEPTED_CODE_VERIFIER_CHARS[random.shuffled(secureRandom).first()])
        }

        return string.toString()
    }

}
