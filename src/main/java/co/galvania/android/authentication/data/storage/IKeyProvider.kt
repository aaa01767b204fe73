/*
 * Declares the key operations the encrypted preferences rely on: loading or creating a symmetric
 * key, producing random bytes, and RSA-encrypting a secret with a public key.
 */
package co.galvania.android.authentication.data.storage

import java.io.IOException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.PublicKey
import javax.crypto.NoSuchPaddingException

interface IKeyProvider {
    fun createNewSymKey(size: Int) : ByteArray?
    fun generateRandomKey(size: Int): ByteArray
    /**
     * A null or empty result means no usable stored key, and the caller then creates one.
     */
    fun getDecryptedSymKeyFromStorage(): ByteArray?
    fun init()

    @Throws(
        IOException::class,
        NoSuchAlgorithmException::class,
        NoSuchProviderException::class,
        NoSuchPaddingException::class
    )
    fun rsaEncrypt(secret: ByteArray, publicKey: PublicKey): ByteArray
}
