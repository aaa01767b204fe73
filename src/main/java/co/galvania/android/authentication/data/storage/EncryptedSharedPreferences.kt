/*
 * Wraps an existing SharedPreferences so that every key and value is stored as Base64 text of
 * AES/CBC ciphertext, with typed values turned into strings before encryption. The symmetric key
 * comes from the IKeyProvider, either loaded or newly created. The IV is kept unencrypted in the
 * wrapped preferences. Both are resolved lazily when a cipher is first used. Because one key and
 * one IV serve every call, encrypting the same plaintext key always gives the same stored name,
 * which is how reads, contains and remove find entries. Reads decrypt and parse the text back,
 * while writes go through the inner Editor to the wrapped editor.
 */
package co.galvania.android.authentication.data.storage

import android.content.SharedPreferences
import android.util.Base64
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import java.nio.charset.Charset
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * originalPreferences holds the ciphertext entries plus the plain IV entry, and keyManager
 * supplies the key and the random IV bytes.
 */
class EncryptedSharedPreferences(
    private val originalPreferences : SharedPreferences,
    private val keyManager: IKeyProvider
): SharedPreferences {



    /**
     * Stored unencrypted, so getStoredIv can read it before any cipher exists, and clear() writes
     * it back.
     */
    private val KEY_IV_NAME = "spencer_core_pref_iv"
    private val CIPHER_TYPE = "AES/CBC/PKCS5PADDING"
    /**
     * Key length in bytes, and 32 bytes selects AES-256.
     */
    private val SYMMETRIC_KEY_SIZE = 32
    /**
     * Matches the 16-byte AES block size, which CBC requires for its IV.
     */
    private val IV_LENGTH = 16
    /**
     * Lazy, so the preferences are only read or written for the IV when a cipher is first built.
     */
    private val iv: ByteArray by lazy {
        getStoredIv()
    }

    /**
     * Resolved once per instance, and both ciphers are initialised with this same key.
     */
    private val symKey : ByteArray by lazy {
        getOrCreateEncryptionKey()
    }

    /**
     * putStringSet joins members with this sequence and getStringSet splits on it, so {a, b} is
     * stored as one string and read back as two members.
     */
    private val LIST_DELIMITER = "#\$!^&#"

    /**
     * Built once and reused, since after each doFinal the cipher returns to its initialised state
     * with the same IV.
     */
    private val encryptCipher : Cipher by lazy {
        Cipher.getInstance(CIPHER_TYPE).also {
            it.init(Cipher.ENCRYPT_MODE, SecretKeySpec(symKey, "AES"), IvParameterSpec(iv))
        }
    }

    private val decryptCipher : Cipher by lazy {
        Cipher.getInstance(CIPHER_TYPE).also {
            it.init(Cipher.DECRYPT_MODE, SecretKeySpec(symKey, "AES"), IvParameterSpec(iv))
        }
    }

    /**
     * Prefers the stored key and treats a null or empty result as missing. In that case it asks
     * for a new SYMMETRIC_KEY_SIZE-byte key, and the !! throws if that also returns null.
     */
    fun getOrCreateEncryptionKey(): ByteArray {

            val storedSymKey = keyManager.getDecryptedSymKeyFromStorage()
            if (storedSymKey?.isNotEmpty() == true) {
                return storedSymKey
            }
            ServiceProvider.get(LoggingService::class.java)
                .log(this, "Failed to load sym key, creating new")
            // failed to get the encrypted key from storage, need to create a new symmetric key
            return keyManager.createNewSymKey(SYMMETRIC_KEY_SIZE)!!

    }

    /**
     * On a missing or empty entry it generates IV_LENGTH random bytes and saves them with apply()
     * before decoding, so later instances reuse the same IV.
     */
    private fun getStoredIv(): ByteArray {
        var stringIv = originalPreferences.getString(KEY_IV_NAME, "")

        if (stringIv.isNullOrEmpty()) {
            stringIv = Base64.encodeToString(keyManager.generateRandomKey(IV_LENGTH) , Base64.NO_WRAP)
             originalPreferences.edit().putString(KEY_IV_NAME, stringIv).apply()
        }
        return Base64.decode(stringIv, Base64.NO_WRAP)
    }

    private fun encrypt(raw: ByteArray): ByteArray {
        return encryptCipher.doFinal(raw)
    }

    /**
     * UTF-8 bytes are encrypted and encoded with Base64 NO_WRAP, giving a single-line string
     * usable as a preference name.
     */
    private fun encryptString(input: String): String {
        return Base64.encodeToString(encrypt(input.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    /**
     * Null input, bad Base64 and failed decryption all yield null, so callers treat an unreadable
     * entry as absent.
     */
    private fun decryptString(input: String?): String? {
        if (input == null) {
            return null
        }
        try {
            return decrypt(Base64.decode(input, Base64.NO_WRAP))?.toString(Charset.defaultCharset())
        } catch (e: Exception) {
            return null
        }

    }

    /**
     * Logs and swallows cipher errors, such as a padding failure on data written under a different
     * key or IV.
     */
    private fun decrypt(raw: ByteArray): ByteArray? {
        try {
            return decryptCipher.doFinal(raw)
        } catch (e: Exception) {
            ServiceProvider.get(LoggingService::class.java).log(this, e)
            return null
        }
    }

    /**
     * Encrypts the plain key to get the stored name, then decrypts its value, returning null when
     * the key is null or has no entry.
     */
    fun getDecryptedValue(plainTextKey: String?): String? {
        if (plainTextKey == null) {
            return null
        }
        val encryptedKey = encryptString(plainTextKey)
        if (originalPreferences.contains(encryptedKey)) {
            return decryptString(originalPreferences.getString(encryptedKey, null)!!)
        }
        return null
    }

    fun getEncryptedValue(content: String): String {
        return encryptString(content)
    }

    /**
     * With no stored value it returns defValue, or the empty string if defValue is null.
     */
    override fun getString(key: String?, defValue: String?): String? {
        val storedData = getDecryptedValue(key)
        if (storedData != null) {
            return storedData
        }
        return defValue ?: ""
    }

    override fun contains(plaintextKey: String?): Boolean {
        if (plaintextKey == null) {
            return false
        }
        return originalPreferences.contains(encryptString(plaintextKey))
    }

    override fun getBoolean(key: String?, defValue: Boolean): Boolean {
        val storedData = getDecryptedValue(key)
        if (storedData != null) {
            return storedData.toBoolean()
        }
        return defValue
    }


    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        originalPreferences.unregisterOnSharedPreferenceChangeListener(listener)
    }

    /**
     * Values are stored as text, so parsing happens on read, and toInt throws
     * NumberFormatException if the decrypted text is not an integer (toLong and toFloat behave
     * alike).
     */
    override fun getInt(key: String?, defValue: Int): Int {
        val storedData = getDecryptedValue(key)
        if (storedData != null) {
            return storedData.toInt()
        }
        return defValue
    }

    /**
     * Decrypts both names and values, and leaves out any entry where either fails. The cast
     * assumes every stored value is a String.
     */
    override fun getAll(): MutableMap<String, *> {
        val all = HashMap<String, String>(originalPreferences.all.size)

        for (entry in originalPreferences.all) {
            val key = decryptString(entry.key)
            val value = decryptString(entry.value as String)
            if (key != null && value != null) {
                all[key] = value
            }
        }
        return all
    }

    override fun getLong(key: String?, defValue: Long): Long {
        val storedData = getDecryptedValue(key)
        if (storedData != null) {
            return storedData.toLong()
        }
        return defValue
    }

    override fun getFloat(key: String?, defValue: Float): Float {
        val storedData = getDecryptedValue(key)
        if (storedData != null) {
            return storedData.toFloat()
        }
        return defValue
    }

    /**
     * Rebuilds the set from the single decrypted string, so duplicate pieces collapse into one
     * member.
     */
    override fun getStringSet(key: String?, defValues: MutableSet<String>?): MutableSet<String>? {
        val storedData = getDecryptedValue(key)
        if (storedData != null) {
            val split = storedData.split(LIST_DELIMITER)
            return HashSet<String>(split)
        }
        return defValues ?: HashSet<String>(0)
    }

    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        originalPreferences.registerOnSharedPreferenceChangeListener(listener)
    }

    /**
     * Each call wraps a fresh editor from the underlying preferences.
     */
    override fun edit(): SharedPreferences.Editor {
        return Editor(originalPreferences.edit())
    }

    /**
     * Encrypts names and values before handing them to the wrapped editor, and a null key (or a
     * null value for strings and sets) writes nothing.
     */
    inner class Editor(val originalEditor: SharedPreferences.Editor): SharedPreferences.Editor {
        override fun clear(): SharedPreferences.Editor {
            originalEditor.clear()
            // The wrapped editor applies clear() before any puts, so this re-added IV survives and
            // stays equal to the one the ciphers already hold.
            originalEditor.putString(KEY_IV_NAME, Base64.encodeToString(iv, Base64.NO_WRAP))
            return this
        }

        override fun putLong(key: String?, value: Long): SharedPreferences.Editor {
            if (key != null) {
                // Numbers and booleans are stored as their toString text, so 42L becomes the
                // ciphertext of "42".
                originalEditor.putString(encryptString(key), getEncryptedValue(value.toString()))
            }
            return this
        }

        override fun putInt(key: String?, value: Int): SharedPreferences.Editor {
            if (key != null) {
                originalEditor.putString(encryptString(key), getEncryptedValue(value.toString()))
            }
            return this
        }

        override fun remove(key: String?): SharedPreferences.Editor {
            if (key != null) {
                originalEditor.remove(encryptString(key))
            }
            return this
        }

        override fun putBoolean(key: String?, value: Boolean): SharedPreferences.Editor {
            if (key != null) {
                originalEditor.putString(encryptString(key), getEncryptedValue(value.toString()))
            }
            return this
        }

        override fun putStringSet(
            key: String?,
            values: MutableSet<String>?
        ): SharedPreferences.Editor {
            if (key != null && values != null) {
                originalEditor.putString(encryptString(key), getEncryptedValue(values.joinToString(separator = LIST_DELIMITER)))
            }
            return this
        }

        /**
         * Nothing reaches storage until commit or apply runs on the wrapped editor.
         */
        override fun commit(): Boolean {
            return originalEditor.commit()
        }

        override fun putFloat(key: String?, value: Float): SharedPreferences.Editor {
            if (key != null) {
                originalEditor.putString(encryptString(key), getEncryptedValue(value.toString()))
            }
            return this
        }

        override fun apply() {
            originalEditor.apply()
        }

        override fun putString(key: String?, value: String?): SharedPreferences.Editor {
            if (key != null && value != null) {
                originalEditor.putString(encryptString(key), getEncryptedValue(value))
            }
            return this
        }

    }
}
