package com.lansalor.safe.logger.encryption

import com.lansalor.safe.logger.encryption.data.LogsDataEncryptor
import com.lansalor.safe.logger.encryption.key.LogsKeyEncryptor
import java.io.File

/**
 * The encrypted form of a log archive: the data, and the key that opens it, sealed with the
 * public RSA key.
 */
data class EncryptedLogs(val key: File, val data: File)

/**
 * Encrypts a file with a fresh symmetric key and seals that key with the public RSA key; both
 * results are written next to the input file.
 */
class LogsEncryptor(
    private val keyEncryptor: LogsKeyEncryptor,
    private val dataEncryptor: LogsDataEncryptor,
) {
    fun encrypt(file: File): EncryptedLogs {
        val secretKey = dataEncryptor.generateKey()
        val data = File(file.parentFile, file.name + DATA_SUFFIX)
        data.writeBytes(dataEncryptor.encrypt(file.readBytes(), secretKey))
        val key = File(file.parentFile, file.name + KEY_SUFFIX)
        key.writeBytes(keyEncryptor.encrypt(secretKey.encoded))
        return EncryptedLogs(key = key, data = data)
    }

    private companion object {
        const val DATA_SUFFIX = ".enc"
        const val KEY_SUFFIX = ".key"
    }
}
