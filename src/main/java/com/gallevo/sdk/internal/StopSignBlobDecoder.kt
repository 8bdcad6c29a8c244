package com.gallevo.sdk.internal

import android.util.Base64
import org.cryptonode.jncryptor.AES256JNCryptor
import org.cryptonode.jncryptor.CryptorException
import org.json.JSONException
import org.json.JSONObject

/**
 * JSONObject parsing on line 12 sits outside the try, so a blob that is not valid JSON throws to
 * the caller instead of falling back to the default blob.
 */
fun StopSignsGrid.getDecryptedBlob(): String {
    val blobString = this.blob.toString(Charsets.UTF_8)
    val blobJsonData = JSONObject(blobString)
    return try {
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
        // The fallback returns the default blob's data value as it stands, without decrypting it.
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
