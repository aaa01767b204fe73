// Device stand-in: the Android keystore of a phone (providers "AndroidKeyStore",
// "AndroidKeyStoreBCWorkaround" and "AndroidOpenSSL"), which a JVM doesn't have. It keeps the
// RSA key pairs and AES keys the app (and the AWS SDK) generates in memory, under their aliases,
// for the life of one app boot, and encrypts/decrypts with them through the JDK's own ciphers.
package device

import java.io.InputStream
import java.io.OutputStream
import java.security.AlgorithmParameters
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyPairGeneratorSpi
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.PrivateKey
import java.security.Provider
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Security
import java.security.SignatureException
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.Cipher
import javax.crypto.CipherSpi
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/**
 * Registers JDK providers under the device's provider names; all of them share one alias map, made
 * fresh by each install(). The keystore and the RSA and AES generators write into that map, and
 * the cipher uses the keys it holds. Unlike a phone's keystore, keys here are plain software keys
 * whose material can be read back. The generators also ignore the spec's purposes, paddings and
 * validity, which a phone enforces.
 */
object AndroidKeyStore {
    private const val KEYSTORE = "AndroidKeyStore"
    private const val RSA_PKCS1 = "RSA/ECB/PKCS1Padding"

    /** Installs a fresh, empty keystore (a newly set up device), replacing any earlier one. */
    fun install() {
        val entries = mutableMapOf<String, KeyEntry>()
        Security.removeProvider(KEYSTORE)
        Security.addProvider(DeviceProvider(KEYSTORE).apply {
            service("KeyStore", KEYSTORE) { EntriesSpi(entries) }
            service("KeyPairGenerator", "RSA") { RsaGeneratorSpi(entries) }
            service("KeyGenerator", "AES") { AesGeneratorSpi(entries) }
        })
        for (name in listOf("AndroidKeyStoreBCWorkaround", "AndroidOpenSSL")) {
            Security.removeProvider(name)
            // These replace the device's providers with ones that offer only RSA/ECB/PKCS1Padding,
            // whereas on a phone both offer many other ciphers, so any other transformation asked
            // of them fails here.
            Security.addProvider(DeviceProvider(name).apply { service("Cipher", RSA_PKCS1) { RsaCipherSpi() } })
        }
    }

    /** A generated pair's private key with its certificate, or a generated secret key (no certificate). */
    private class KeyEntry(val key: Key, val certificate: Certificate?, val created: Date)

    /** Reads a getter of the app's KeyGenParameterSpec by name (its class lives in the Android sandbox). */
    private fun read(params: AlgorithmParameterSpec, getter: String): Any? =
        params.javaClass.methods.firstOrNull { it.name == getter && it.parameterCount == 0 }?.invoke(params)

    private class DeviceProvider(name: String) : Provider(name, "1.0", "device stand-in: $name") {
        fun service(type: String, algorithm: String, create: () -> Any) {
            putService(object : Service(this, type, algorithm, javaClass.name, null, null) {
                override fun newInstance(constructorParameter: Any?): Any = create()
            })
        }
    }

    /** The certificate the keystore issues with a generated pair: it carries the public key. */
    private class KeyCertificate(private val subject: String, private val key: PublicKey) : Certificate("X.509") {
        /**
         * getEncoded gives the public key's encoding, not the DER form of a self-signed X.509
         * certificate as on a phone, and verify only compares keys, checking no signature.
         */
        override fun getEncoded(): ByteArray = key.encoded
        override fun getPublicKey(): PublicKey = key
        override fun toString(): String = "$subject (${key.algorithm})"
        override fun verify(key: PublicKey) {
            if (key != this.key) throw SignatureException("not issued for this key")
        }
        override fun verify(key: PublicKey, sigProvider: String?) = verify(key)
    }

    private class EntriesSpi(private val entries: MutableMap<String, KeyEntry>) : KeyStoreSpi() {
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
        override fun engineStore(stream: OutputStream?, password: CharArray?) =
            throw UnsupportedOperationException("the Android keystore is not stored in a stream")
        override fun engineGetKey(alias: String, password: CharArray?): Key? = entries[alias]?.key
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? =
            entries[alias]?.certificate?.let { arrayOf(it) }
        // entries are handed out without a password, as on a device
        override fun engineGetEntry(alias: String, protParam: KeyStore.ProtectionParameter?): KeyStore.Entry? =
            entries[alias]?.let { e -> e.certificate?.let { KeyStore.PrivateKeyEntry(e.key as PrivateKey, arrayOf(it)) } ?: KeyStore.SecretKeyEntry(e.key as SecretKey) }
        override fun engineGetCertificate(alias: String): Certificate? = entries[alias]?.certificate
        override fun engineGetCreationDate(alias: String): Date? = entries[alias]?.created
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            val certificate = chain?.firstOrNull()
            // Only a private key with its certificate can be stored, whereas a phone's keystore
            // also imports secret keys through setEntry with KeyProtection.
            require(key is PrivateKey && certificate != null) { "a private key with its certificate is needed" }
            entries[alias] = KeyEntry(key, certificate, Date())
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray?, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException("encoded keys are not imported")
        /**
         * Trusted-certificate entries are refused here and isCertificateEntry is always false,
         * whereas a phone's keystore stores such entries.
         */
        override fun engineSetCertificateEntry(alias: String, cert: Certificate?) =
            throw UnsupportedOperationException("only generated key pairs are kept")
        override fun engineDeleteEntry(alias: String) {
            entries.remove(alias)
        }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(entries.keys.toList())
        override fun engineContainsAlias(alias: String): Boolean = entries.containsKey(alias)
        override fun engineSize(): Int = entries.size
        override fun engineIsKeyEntry(alias: String): Boolean = entries.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String): Boolean = false
        override fun engineGetCertificateAlias(cert: Certificate): String? =
            entries.entries.firstOrNull { it.value.certificate == cert }?.key
    }

    /**
     * Takes the app's KeyGenParameterSpec (or the older KeyPairGeneratorSpec): both name the alias
     * with getKeystoreAlias() and may set getKeySize(). The Android classes are read by name, since
     * the app's copies live in the Android sandbox.
     */
    private class RsaGeneratorSpi(private val entries: MutableMap<String, KeyEntry>) : KeyPairGeneratorSpi() {
        private var alias: String? = null
        private var subject = ""
        private var keySize = 2048
        private var random: SecureRandom? = null

        override fun initialize(keysize: Int, random: SecureRandom?) =
            throw UnsupportedOperationException("the Android keystore needs a spec naming the alias")

        override fun initialize(params: AlgorithmParameterSpec, random: SecureRandom?) {
            alias = read(params, "getKeystoreAlias") as String
            subject = (read(params, "getCertificateSubject") ?: read(params, "getSubject"))?.toString() ?: ""
            (read(params, "getKeySize") as? Int)?.takeIf { it > 0 }?.let { keySize = it }
            this.random = random
        }

        override fun generateKeyPair(): KeyPair {
            val alias = checkNotNull(alias) { "not initialized" }
            val pair = KeyPairGenerator.getInstance("RSA", "SunRsaSign").apply {
                if (random != null) initialize(keySize, random) else initialize(keySize)
            }.generateKeyPair()
            entries[alias] = KeyEntry(pair.private, KeyCertificate(subject, pair.public), Date())
            return pair
        }
    }

    /** AES keys made from the app's KeyGenParameterSpec (alias, size): software keys the JDK's AES ciphers take. */
    private class AesGeneratorSpi(private val entries: MutableMap<String, KeyEntry>) : KeyGeneratorSpi() {
        private var alias: String? = null
        private var keySize = 256
        private var random = SecureRandom()

        override fun engineInit(random: SecureRandom?) =
            throw UnsupportedOperationException("the Android keystore needs a spec naming the alias")
        override fun engineInit(keysize: Int, random: SecureRandom?) = engineInit(random)

        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            alias = read(params, "getKeystoreAlias") as String
            (read(params, "getKeySize") as? Int)?.takeIf { it > 0 }?.let { keySize = it }
            random?.let { this.random = it }
        }

        override fun engineGenerateKey(): SecretKey {
            // The key is a SecretKeySpec whose getEncoded returns its raw bytes, whereas a key
            // from a phone's keystore gives no key material.
            val key = SecretKeySpec(ByteArray(keySize / 8).also { random.nextBytes(it) }, "AES")
            entries[checkNotNull(alias) { "not initialized" }] = KeyEntry(key, null, Date())
            return key
        }
    }

    /** RSA with PKCS#1 padding, done by the JDK's own cipher on the keystore's software keys. */
    private class RsaCipherSpi : CipherSpi() {
        private lateinit var cipher: Cipher

        private fun jdkCipher(): Cipher = Cipher.getInstance(RSA_PKCS1, "SunJCE").also { cipher = it }

        override fun engineInit(opmode: Int, key: Key, random: SecureRandom?) =
            jdkCipher().init(opmode, key, random ?: SecureRandom())
        override fun engineInit(opmode: Int, key: Key, params: AlgorithmParameterSpec?, random: SecureRandom?) =
            jdkCipher().init(opmode, key, params, random ?: SecureRandom())
        override fun engineInit(opmode: Int, key: Key, params: AlgorithmParameters?, random: SecureRandom?) =
            jdkCipher().init(opmode, key, params, random ?: SecureRandom())
        override fun engineSetMode(mode: String) {
            if (!mode.equals("ECB", ignoreCase = true)) throw java.security.NoSuchAlgorithmException(mode)
        }
        override fun engineSetPadding(padding: String) {
            if (!padding.equals("PKCS1Padding", ignoreCase = true)) throw javax.crypto.NoSuchPaddingException(padding)
        }
        override fun engineGetBlockSize(): Int = cipher.blockSize
        override fun engineGetOutputSize(inputLen: Int): Int = cipher.getOutputSize(inputLen)
        override fun engineGetIV(): ByteArray? = cipher.iv
        override fun engineGetParameters(): AlgorithmParameters? = cipher.parameters
        override fun engineUpdate(input: ByteArray, inputOffset: Int, inputLen: Int): ByteArray? =
            cipher.update(input, inputOffset, inputLen)
        override fun engineUpdate(input: ByteArray, inputOffset: Int, inputLen: Int, output: ByteArray, outputOffset: Int): Int =
            cipher.update(input, inputOffset, inputLen, output, outputOffset)
        override fun engineDoFinal(input: ByteArray?, inputOffset: Int, inputLen: Int): ByteArray =
            if (input == null) cipher.doFinal() else cipher.doFinal(input, inputOffset, inputLen)
        override fun engineDoFinal(input: ByteArray?, inputOffset: Int, inputLen: Int, output: ByteArray, outputOffset: Int): Int =
            if (input == null) cipher.doFinal(output, outputOffset) else cipher.doFinal(input, inputOffset, inputLen, output, outputOffset)
    }
}
