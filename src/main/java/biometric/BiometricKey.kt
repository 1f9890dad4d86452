/*
 * Hands BiometricPrompt an AES/CBC cipher bound to a key in the Android key store that needs user
 * authentication before each use. cryptoObject gets its key from secretKey, which returns the key
 * stored under alias or generates one there. If the platform reports that key permanently
 * invalidated, the entry is deleted so secretKey makes a fresh one, and the cipher is initialised
 * again. Both methods share one key store, which is loaded lazily on first use.
 */
package biometric

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.security.keystore.KeyProperties
import androidx.annotation.RequiresApi
import androidx.biometric.BiometricPrompt
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

/**
 * The key the passcode screen's biometric prompt unlocks: an AES key kept in the Android key store
 * that can only be used after the user authenticates with biometrics.
 */
@RequiresApi(23)
class BiometricKey(private val alias: String = "passcode_biometric_key") {

    /**
     * load(null) must run before the key store can be read; the Android key store takes no stream
     * or password.
     */
    private val keyStore: KeyStore by lazy { KeyStore.getInstance(KEY_STORE).apply { load(null) } }

    /** A cipher on the key, ready for the prompt; a key invalidated by new enrolments is replaced. */
    fun cryptoObject(): BiometricPrompt.CryptoObject {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        try {
            cipher.init(Cipher.ENCRYPT_MODE, secretKey())
        } catch (e: KeyPermanentlyInvalidatedException) {
            // After the delete, secretKey finds nothing and generates a new key; a second failure
            // on the next line is not caught and reaches the caller.
            keyStore.deleteEntry(alias)
            cipher.init(Cipher.ENCRYPT_MODE, secretKey())
        }
        return BiometricPrompt.CryptoObject(cipher)
    }

    private fun secretKey(): SecretKey {
        (keyStore.getKey(alias, null) as? SecretKey)?.let { return it }
        // Generating through the AndroidKeyStore provider saves the key under alias, so later
        // calls find it at the first lookup.
        val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE)
        generator.init(
            KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .setUserAuthenticationRequired(true)
                .build()
        )
        return generator.generateKey()
    }

    private companion object {
        const val KEY_STORE = "AndroidKeyStore"
        const val TRANSFORMATION = "AES/CBC/PKCS7Padding"
    }
}
