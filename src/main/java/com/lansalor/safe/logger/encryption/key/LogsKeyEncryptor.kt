package com.lansalor.safe.logger.encryption.key

import android.util.Base64
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

/**
 * Seals a symmetric key with the public RSA key given in PEM form (X.509 SubjectPublicKeyInfo), so
 * only the holder of the private key can read the logs.
 */
class LogsKeyEncryptor(publicRsaKey: String) {
    private val publicKey: PublicKey = KeyFactory.getInstance("RSA").generatePublic(
        X509EncodedKeySpec(
            Base64.decode(
                publicRsaKey.lines().filterNot { it.startsWith("-----") }.joinToString(""),
                Base64.DEFAULT
            )
        )
    )

    fun encrypt(key: ByteArray): ByteArray {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, publicKey)
        return cipher.doFinal(key)
    }

    private companion object {
        const val TRANSFORMATION = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding"
    }
}
