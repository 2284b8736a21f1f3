/*
 * A stand-in for the device's Android Keystore, which Robolectric lacks: a JCA provider registered
 * as "AndroidKeyStore" that keeps its AES keys in memory, so KeystoreSessionRepository runs
 * unchanged. Cipher stays the JDK's own (AES/GCM/NoPadding over the SecretKeySpec it hands out).
 */
package com.valletec.stub.keystore

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.InvalidAlgorithmParameterException
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/** Keys by alias, shared by every key store and key generator of this provider. */
private val keys = ConcurrentHashMap<String, SecretKey>()

object AndroidKeyStoreStandIn {
    const val NAME = "AndroidKeyStore"

    /** Registers the provider; call before the app first touches the Keystore. Safe to call again. */
    @Synchronized
    fun install() {
        if (Security.getProvider(NAME) is InMemoryKeyStoreProvider) return
        // One left by another Robolectric sandbox (another class loader) would not know this one's classes.
        Security.removeProvider(NAME)
        Security.addProvider(InMemoryKeyStoreProvider())
    }
}

class InMemoryKeyStoreProvider : Provider(AndroidKeyStoreStandIn.NAME, "1.0", "In-memory stand-in for the Android Keystore") {
    init {
        put("KeyStore.${AndroidKeyStoreStandIn.NAME}", InMemoryKeyStoreSpi::class.java.name)
        put("KeyGenerator.AES", AesKeyGeneratorSpi::class.java.name)
    }
}

/** Reads the keys [AesKeyGeneratorSpi] generated; load(null) is all there is to loading. */
class InMemoryKeyStoreSpi : KeyStoreSpi() {
    /**
     * The keys exist only in this JVM's memory and nothing is read from storage, whereas the
     * device Keystore keeps them across process restarts.
     */
    override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit

    override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]

    override fun engineContainsAlias(alias: String): Boolean = keys.containsKey(alias)

    override fun engineIsKeyEntry(alias: String): Boolean = keys.containsKey(alias)

    override fun engineAliases(): Enumeration<String> = keys.keys()

    override fun engineSize(): Int = keys.size

    override fun engineDeleteEntry(alias: String) {
        keys.remove(alias)
    }

    override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
        keys[alias] = key as SecretKey
    }

    override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) {
        throw UnsupportedOperationException("encoded keys")
    }

    override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null

    override fun engineGetCertificate(alias: String): Certificate? = null

    override fun engineGetCreationDate(alias: String): Date? = null

    override fun engineSetCertificateEntry(alias: String, cert: Certificate) {
        throw UnsupportedOperationException("certificates")
    }

    override fun engineIsCertificateEntry(alias: String): Boolean = false

    override fun engineGetCertificateAlias(cert: Certificate): String? = null

    override fun engineStore(stream: OutputStream?, password: CharArray?) {
        throw UnsupportedOperationException("in memory only")
    }
}

/** AES key generator that, like the real one, takes only a [KeyGenParameterSpec] and keeps the key under its alias. */
class AesKeyGeneratorSpi : KeyGeneratorSpi() {
    private var spec: KeyGenParameterSpec? = null
    private var random: SecureRandom = SecureRandom()

    override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
        spec = params as? KeyGenParameterSpec ?: throw InvalidAlgorithmParameterException("KeyGenParameterSpec required")
        random?.let { this.random = it }
    }

    override fun engineInit(random: SecureRandom?) {
        throw IllegalStateException("KeyGenParameterSpec required")
    }

    override fun engineInit(keysize: Int, random: SecureRandom?) {
        throw IllegalStateException("KeyGenParameterSpec required")
    }

    override fun engineGenerateKey(): SecretKey {
        val spec = checkNotNull(spec) { "not initialized" }
        // getKeySize() is -1 when the spec leaves it unset.
        val bits = spec.keySize.takeIf { it > 0 } ?: 256
        // The key is a plain SecretKeySpec whose bytes getEncoded returns, and the spec's
        // purposes, block modes and authentication settings are ignored; a real Android Keystore
        // key cannot be exported and is held to those restrictions.
        val key = SecretKeySpec(ByteArray(bits / 8).also(random::nextBytes), "AES")
        keys[spec.keystoreAlias] = key
        return key
    }
}
