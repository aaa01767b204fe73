/*
 * Keeps a random symmetric key in shared preferences, wrapped by an RSA key pair held in the
 * Android keystore. createNewSymKey makes sure the RSA pair exists under the variant-specific
 * alias, generates random bytes, encrypts them with the certificate's public key, and stores them
 * Base64-encoded. getDecryptedSymKeyFromStorage reverses this path: it decodes the stored value
 * and decrypts it with the private key. The keystore is loaded once in the initializer, before any
 * lookup. Failures are logged and come back as null rather than being thrown.
 */
package co.galvania.android.authentication.data.storage

import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.os.Build
import android.security.KeyPairGeneratorSpec
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.math.BigInteger
import java.security.InvalidKeyException
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.PublicKey
import java.security.SecureRandom
import java.security.spec.AlgorithmParameterSpec

import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import javax.security.auth.x500.X500Principal

import org.joda.time.DateTime

class KeyProvider(val context: Context) : IKeyProvider {

    private val PREF_FILENAME = "spencer_core_key_manager"
    private val KEY_ROOT_AES = "spencer_core_sym_key"
    /**
     * Every build except prod flavor with release type gets the build type appended, so a debug
     * build uses "spencer_core_rsa_key__debug" and never shares a keystore entry with release.
     */
    private val KEY_ROOT_RSA: String by lazy {
        "spencer_core_rsa_key".let { rsaKey ->
            return@lazy if (BuildConfig.FLAVOR != "prod" || BuildConfig.BUILD_TYPE != "release") {
                "${rsaKey}__${BuildConfig.BUILD_TYPE}"
            } else {
                rsaKey
            }
        }
    }
    /**
     * With PKCS#1 v1.5 padding the secret must be at least 11 bytes shorter than the RSA modulus,
     * because ECB here means one single block.
     */
    private val RSA_MODE = "RSA/ECB/PKCS1Padding"

    val keystore: KeyStore = KeyStore.getInstance("AndroidKeystore")

    init {
        // Loading with a null stream initialises the keystore, and that must happen before
        // containsAlias or getEntry can be called.
        keystore.load(null)
    }

    override fun init() {
        // The result is thrown away, so this only runs the read-and-decrypt path and logs any
        // failure.
        getDecryptedSymKeyFromStorage()
    }

    // RSA
    override fun rsaEncrypt(secret: ByteArray, publicKey: PublicKey): ByteArray {
        val inputCipher = Cipher.getInstance(RSA_MODE, "AndroidOpenSSL")
        inputCipher.init(Cipher.ENCRYPT_MODE, publicKey)

        val outputStream = ByteArrayOutputStream()
        val cipherOutputStream = CipherOutputStream(
                outputStream, inputCipher)
        cipherOutputStream.write(secret)
        // close() triggers doFinal, and the RSA cipher only emits output at that point, so closing
        // before reading the buffer is what fills it.
        cipherOutputStream.close()

        return outputStream.toByteArray()
    }

    private fun rsaDecrypt(encrypted: ByteArray, privateKey: PrivateKey): ByteArray {
        // The cipher provider depends on the API level, using the workaround provider from Android
        // M onward.
        val inputCipher = Cipher.getInstance(RSA_MODE, if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) "AndroidOpenSSL" else "AndroidKeyStoreBCWorkaround")
        inputCipher.init(Cipher.DECRYPT_MODE, privateKey)

        val cipherInputStream = CipherInputStream(
                ByteArrayInputStream(encrypted), inputCipher)
        // Reading to the end of the stream drives the cipher to doFinal, which produces the whole
        // plaintext.
        val bytes = cipherInputStream.readBytes()
        cipherInputStream.close()
        return bytes
    }

    /**
     * Returns the entry only when the alias exists and holds a private key entry. A non-private
     * entry or any lookup exception is logged and yields null.
     */
    private fun fetchRSAKey(alias: String): KeyStore.PrivateKeyEntry? {
        if (keystore.containsAlias(alias)) {
            try {
                val key = keystore.getEntry(alias, null)

                if (key is KeyStore.PrivateKeyEntry) {
                    return key
                } else {
                    ServiceProvider
                            .get(LoggingService::class.java)
                            .log(this, RuntimeException("Key found for alias: $alias but the key is not private!"))
                }
            } catch (e: Exception) {
                ServiceProvider
                        .get(LoggingService::class.java)
                        .log(this, e)
            }
        }

        return null
    }

    /**
     * If the alias already exists, this only logs. The spec is chosen by API level, and either way
     * the key is valid from one day ago to twenty years ahead.
     */
    private fun createRSAKey(alias: String) {
        if (!keystore.containsAlias(alias)) {
            val generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore")


            val spec2: AlgorithmParameterSpec
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                spec2 = KeyGenParameterSpec.Builder(alias,
                        KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                        .setCertificateSubject(X500Principal("CN=Spencer, O=Android Authority"))
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                        .setCertificateSerialNumber(BigInteger.ONE)
                        .setKeyValidityStart(DateTime.now().minusDays(1).toDate())
                        .setKeyValidityEnd(DateTime.now().plusYears(20).toDate())
                        .build()
            } else {
                spec2 = KeyPairGeneratorSpec.Builder(context)
                        .setAlias(alias)
                        .setSubject(X500Principal("CN=Spencer, O=Android Authority"))
                        .setSerialNumber(BigInteger.ONE)
                        .setStartDate(DateTime.now().minusDays(1).toDate())
                        .setEndDate(DateTime.now().plusYears(20).toDate())
                        .build()
            }
            generator.initialize(spec2)
            // Generating the pair stores it in the keystore under the alias, so the returned pair
            // itself is not needed.
            generator.generateKeyPair()
        } else {
            ServiceProvider
                    .get(LoggingService::class.java)
                    .log(this, RuntimeException("Keystore already contains a key for alias: $alias"))
        }
    }

    /**
     * Overwrites any previously stored wrapped key and returns the raw key bytes. It returns null
     * only when no usable RSA entry can be obtained.
     */
    override fun createNewSymKey(size: Int): ByteArray? {
        if (fetchRSAKey(KEY_ROOT_RSA) == null) {
            createRSAKey(KEY_ROOT_RSA)
        }

        // The entry is fetched again because createRSAKey returns nothing, and a failed creation
        // shows up here as null.
        val rsaKey = fetchRSAKey(KEY_ROOT_RSA)

        if (rsaKey == null) {
            ServiceProvider
                    .get(LoggingService::class.java)
                    .log(this, "Failed to create and save rsa key in keystore !!!! Encryption won't work")
            return null
        }

        val key = generateRandomKey(size)
        context.getSharedPreferences(PREF_FILENAME, MODE_PRIVATE)
                .let { preference ->
                    ServiceProvider.get(LoggingService::class.java).log(this, "Creating AESKey")
                    preference
                            .edit()
                            .putString(KEY_ROOT_AES, Base64.encodeToString(rsaEncrypt(key, rsaKey.certificate.publicKey), Base64.NO_WRAP))
                            .apply()
                }
        return key
    }


    /**
     * Returns null when nothing is stored, the RSA entry is missing, or decryption throws
     * InvalidKeyException. Other exceptions propagate to the caller.
     */
    override fun getDecryptedSymKeyFromStorage(): ByteArray? {
        return context.getSharedPreferences(PREF_FILENAME, MODE_PRIVATE).let { preference ->
            if (preference.contains(KEY_ROOT_AES)) {
                Base64.decode(preference.getString(KEY_ROOT_AES, ""), Base64.NO_WRAP)?.let { aesKey ->
                    fetchRSAKey(KEY_ROOT_RSA)?.let { rsaKey ->
                        try {
                            rsaDecrypt(aesKey, rsaKey.privateKey)
                        } catch (e: InvalidKeyException) {
                            ServiceProvider.get(LoggingService::class.java).log(this, e.message)
                            null
                        }
                    }
                }
            } else {
                null
            }
        }
    }

    /**
     * A size of 0 gives an empty array, and a negative size throws NegativeArraySizeException.
     */
    override fun generateRandomKey(size: Int): ByteArray {
        val random = SecureRandom()
        val bytes = ByteArray(size)
        random.nextBytes(bytes)
        return bytes
    }
}
