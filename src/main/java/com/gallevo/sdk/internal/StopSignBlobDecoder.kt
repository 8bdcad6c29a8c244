/*
 * Decodes a StopSignsGrid blob. It reads the blob as UTF-8 JSON, takes the Base64 string under
 * blobKey, decrypts it with AES256JNCryptor using pbkdf2Iterations and driverId as the password,
 * and returns the plaintext as UTF-8.
 */
package com.gallevo.sdk.internal

import android.util.Base64
import org.cryptonode.jncryptor.AES256JNCryptor
import org.cryptonode.jncryptor.CryptorException
import org.json.JSONException
import org.json.JSONObject

/**
 * A blob that is not valid JSON, has no data key or does not decrypt falls back to the default
 * blob.
 */
fun StopSignsGrid.getDecryptedBlob(): String {
    val blobString = this.blob.toString(Charsets.UTF_8)
    return try {
        val blobJsonData = JSONObject(blobString)
        val blobData = blobJsonData.getString(blobKey)
        val decryptedBlob = AES256JNCryptor(pbkdf2Iterations)
            .decryptData(Base64.decode(blobData, Base64.DEFAULT), driverId.toCharArray())
        decryptedBlob.toString(Charsets.UTF_8)
    } catch (e: JSONException) {
        GallevoLogger.debugTagged(
            "StopSignsGrid",
            "getDecryptedBlob",
            "Cannot find 'data' key in api response"
        )
        // Both fallbacks read blobKey from defaultBlobJson; getString throws JSONException there
        // too if that key is absent.
        defaultBlobJson.getString(blobKey)
    } catch (e: CryptorException) {
        GallevoLogger.debugTagged(
            "StopSignsGrid",
            "getDecryptedBlob",
            "Error in decrypting stop sign blob"
        )
        defaultBlobJson.getString(blobKey)
    }
}
