/*
 * Describes one stop-sign grid cell for BaseGrid: its cache name, request headers and default
 * blob. getCacheName returns a request path built from the point's longitude, then latitude, to
 * seven decimals, while getUrl returns a fixed name. The default blob is the empty JSON array
 * string, encrypted with AES256JNCryptor using driverId as the password, Base64-encoded and
 * wrapped under the data key.
 */
package com.gallevo.sdk.internal

import android.util.Base64
import com.gallevo.sdk.data.GPS
import okhttp3.Headers
import org.cryptonode.jncryptor.AES256JNCryptor
import org.json.JSONObject
import java.util.Locale
import com.gallevo.sdk.internal.GallevoLogger.debug

class StopSignsGrid : BaseGrid {

    private val gps: GPS?
    val driverId: String
    private val tokenHeaderName = "X-Request-Token"
    val pbkdf2Iterations = 1000
    val blobKey = "data"
    val defaultBlobJson = JSONObject().put(blobKey, "[]")

    constructor(gps: GPS, driverId: String) : super(gps) {
        this.driverId = driverId
        this.gps = gps
    }

    /**
     * Builds a cell from grid indices alone, so gps stays null and getCacheName cannot use real
     * coordinates.
     */
    internal constructor(latCell: Long, lonCell: Long, driverId: String) : super(latCell, lonCell) {
        this.driverId = driverId
        this.gps = null
    }

    override fun createDefaultBlob(): ByteArray {
        val cryptor = AES256JNCryptor(pbkdf2Iterations)
        // Flag 0 is Base64.DEFAULT, which, unlike NO_WRAP, breaks long output into lines.
        return Base64.encode(
                cryptor.encryptData(
                        defaultBlobJson.getString(blobKey).toByteArray(),
                        driverId.toCharArray()
                ), 0
        ).let {
            JSONObject().put(blobKey, String(it)).toString().toByteArray()
        }
    }

    override fun getCacheName(): String {
        if (gps == null) {
            debug("StopSignsGrid", "getEndpointForGrid",
                    "Cannot build stop sign url with null gps point")
        }

        // Locale.US keeps a dot as the decimal separator; longitude -73.5 and latitude 45.5 give
        // pt=-73.5000000,45.5000000, and a null gps formats as null,null.
        return String.format(Locale.US, "/v1/stop_signs?pt=%.7f,%.7f", gps?.longitude, gps?.latitude)
    }

    override fun getUrl(): String {
        return "stop_sign"
    }

    override fun getHeaders(): Headers {
        return Headers.headersOf(tokenHeaderName, driverId)
    }

    override fun toString(): String {
        return "StopSignsGrid{" +
                "gridLat=" + latCell +
                ", gridLong=" + lonCell +
                '}'
    }
}
