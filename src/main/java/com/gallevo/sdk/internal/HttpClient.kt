/*
 * Sends the SDK's HTTP traffic: GET requests go through HttpsURLConnection, while JSON posts, log
 * posts and file uploads go through one shared OkHttp client. Each request carries a common header
 * set built from the SDK key, device build data, package version and, when known, the driver id.
 * Parsed responses put the body in the success slot of HttpResponse only for code 200, and put it
 * in the error slot otherwise. Each parsed response is also broadcast locally as a
 * "network_event". The code 99 means the manifest flag blocked the call, and 98 means an I/O
 * failure. Paths that fall back to the stored configuration throw when none is stored.
 */
package com.gallevo.sdk.internal

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.content.pm.PackageInfoCompat

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.gallevo.sdk.GallevoRegion
import com.gallevo.sdk.database.GallevoSharedPreferences

import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.UnsupportedEncodingException
import java.net.URL
import java.net.UnknownHostException
import java.nio.charset.StandardCharsets
import java.util.concurrent.TimeUnit

import javax.net.ssl.HttpsURLConnection

import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import org.json.JSONArray
import org.json.JSONObject

object HttpClient {

  /**
   * Builds the headers; all of its functions live in the companion, so they are called as
   * RequestHeaders.x without an instance.
   */
  private class RequestHeaders {
    companion object {
      /**
       * Produces the headers shared by every request. If the package lookup fails, X-App-Version
       * is sent as an empty string. With versionName "2.3" and version code 45, the value is
       * "2.3_45".
       */
      private fun buildHeaders(context: Context, sdkKey: String, driverId: String?): HashMap<String, String> {
        val headers = HashMap<String, String>()
        headers["Authorization"] = "SDKKEY " + sdkKey
        headers["X-Build-Number"] = SdkUtils.getSdkVersion()
        headers["X-Device-Type"] = Build.MANUFACTURER + "-" + Build.MODEL
        headers["X-Device-Os-Version"] = Integer.toString(Build.VERSION.SDK_INT)
        headers["X-Country-Code"] = TripUtil.getCountryCode(context)
        val packageName = context.packageName
        headers["X-App-Bundle-Id"] = packageName
        var appVersion = ""
        try {
          val pInfo = context.packageManager.getPackageInfo(packageName, 0)
          val versionCode = PackageInfoCompat.getLongVersionCode(pInfo)
          appVersion = pInfo.versionName + "_" + versionCode
        } catch (e: PackageManager.NameNotFoundException) {
        }
        headers["X-App-Version"] = appVersion
        // X-User-Id is left out entirely when there is no driver id, rather than being sent empty.
        if (driverId != null) {
          headers["X-User-Id"] = driverId
        }
        return headers
      }

      /**
       * The !! throws NullPointerException when no configuration has been stored yet.
       */
      fun buildBaseHeaders(context: Context): HashMap<String, String> {
        val config = GallevoSharedPreferences.getInstance(context).getGallevoConfiguration()
        return buildHeaders(context, config!!.sdkKey, getDriverId(context))
      }

      /**
       * Used for the HttpsURLConnection path. When extraHeaders already carries X-User-Id, the
       * stored driver id is not looked up, so a caller can supply its own user id without a stored
       * configuration.
       */
      fun applyHeaders(
              context: Context,
              connection: HttpsURLConnection,
              sdkKey: String,
              extraHeaders: Headers?) {
        val userId = if (extraHeaders?.get("X-User-Id") == null) getDriverId(context) else null
        val headers = buildHeaders(context, sdkKey, userId)

        for (key in headers.keys) {
          connection.setRequestProperty(key, headers[key])
        }
        // Extra headers are applied after the base ones. Because setRequestProperty replaces any
        // earlier value of the same name, the caller's values win.
        if (extraHeaders != null) {
          for (i in 0 until extraHeaders.size) {
            connection.setRequestProperty(extraHeaders.name(i), extraHeaders.value(i))
          }
        }
      }
      /**
       * Always reads the stored driver id. OkHttp's addHeader appends rather than replaces, so an
       * X-User-Id in extraHeaders would be sent alongside the stored one.
       */
      fun applyHeaders(
              context: Context,
              builder: Request.Builder,
              sdkKey: String,
              extraHeaders: Headers?) {
        addHeaders(context, builder, sdkKey, getDriverId(context), extraHeaders)
      }

      /**
       * Takes the driver id explicitly, so this path skips the stored configuration entirely.
       * Extra headers are appended after the base ones.
       */
      fun addHeaders(
              context: Context,
              builder: Request.Builder,
              sdkKey: String,
              driverId: String?,
              extraHeaders: Headers?) {
        val headers = buildHeaders(context, sdkKey, driverId)
        for (key in headers.keys) {
          builder.addHeader(key, headers.getValue(key))
        }
        if (extraHeaders != null) {
          for (i in 0 until extraHeaders.size) {
            builder.addHeader(extraHeaders.name(i), extraHeaders.value(i))
          }
        }
      }

      // Driver id of the stored configuration
      private fun getDriverId(context: Context): String? {
        // Throws when no configuration is stored, so callers that reach this need the SDK
        // configured first.
        return GallevoSharedPreferences.getInstance(context).getGallevoConfiguration()!!.driverId
      }
    }
  }

  /**
   * Holds a single OkHttpClient with 20 s connect, read and call timeouts. Per-call variants are
   * derived from it with newBuilder, which shares its connection pool and dispatcher.
   */
  class SdkHttpClient {
    private val okHttpClient =
            OkHttpClient()
                    .newBuilder()
                    .connectTimeout(20000L, TimeUnit.MILLISECONDS)
                    .readTimeout(20000L, TimeUnit.MILLISECONDS)
                    .callTimeout(20000L, TimeUnit.MILLISECONDS)
                    .build()
    fun get(
            dataType: String,
            context: Context,
            url: String,
            authToken: String,
            extraHeaders: Headers?,
            region: GallevoRegion?
    ): HttpResponse {
      // Authentication calls are allowed even when uploads are disabled
      if (ManifestFlags.isUploadDisabled(context) && dataType != "auth") {
        // A 99 lets callers tell a skipped request apart from a network failure (98) or a real
        // HTTP status.
        return HttpResponse(99, null, null)
      }
      var connection: HttpsURLConnection? = null
      return try {
        val startTime = Clock.currentTimeMillis()

        // An explicit region sets the host directly. Otherwise the region comes from the stored
        // configuration, which must exist.
        val requestUrl = if (region != null) URL(SdkUtils.getApiBaseUrl(region) + url) else URL(getBaseUrl(context) + url)
        GallevoLogger.debugTagged(TAG, "get", "Network call to url: %s", requestUrl.toString())
        connection = FirebasePerfUrlConnection.instrument(requestUrl.openConnection()) as HttpsURLConnection
        // Headers must be set before responseCode is read, because that read sends the request.
        RequestHeaders.applyHeaders(context, connection, authToken, extraHeaders)
        connection.connectTimeout = 20000
        connection.readTimeout = 20000
        // The duration covers URL building through the arrival of the response headers; reading
        // the body is not included.
        val statusCode = connection.responseCode
        val duration = Clock.currentTimeMillis() - startTime

        (if (connection.responseCode == HttpsURLConnection.HTTP_OK) connection.inputStream
                else connection.errorStream ?: ByteArrayInputStream(ByteArray(0))).use {
          // Only exactly 200 reads inputStream. Any other code, including other 2xx codes, reads
          // errorStream, and a null errorStream is replaced with an empty stream so that
          // parseResponse always gets something to read.
          parseResponse(context, it, statusCode, duration, 0, dataType, "GET")
        }
      } catch (e: IOException) {
        GallevoLogger.debugTagged(TAG, "get", "HTTP GET Error=$e")
        // Every IOException, such as a timeout or an unknown host, is folded into code 98 and is
        // not rethrown.
        HttpResponse(98, null, null)
      } finally {
        // The connection is released on every path, including the early-error path where it may
        // still be null.
        if (connection != null) {
          connection.disconnect()
        }
      }
    }

    /**
     * Serializes dataToSend with toString(), so a JSONObject or JSONArray is sent as compact JSON
     * text. Unlike get, no data type bypasses the upload-disabled check.
     */
    fun post(
            dataType: String,
            context: Context,
            url: String,
            dataToSend: Any,
            authToken: String,
            extraHeaders: Headers?,
            timeout: Int?
    ): HttpResponse {
      if (ManifestFlags.isUploadDisabled(context)) {
        return HttpResponse(99, null, null)
      }
      val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()
      val startTime = Clock.currentTimeMillis()
      val dataAsString = dataToSend.toString()
      val body = dataAsString.toRequestBody(JSON)
      var response: Response? = null
      try {

        val requestBuilder =
                Request.Builder().url(URL(getBaseUrl(context) + url)).post(body)

        RequestHeaders.applyHeaders(context, requestBuilder, authToken, extraHeaders)
        val request = requestBuilder.build()
        // A null timeout reuses the shared 20 s client. A value overrides all four timeouts; for
        // example, 60000 from uploadTripSummary gives 60 s for connect, read, write and the whole
        // call.
        val prebuiltHttpClient =
                if (timeout != null) {
                  okHttpClient
                          .newBuilder()
                          .connectTimeout(timeout.toLong(), TimeUnit.MILLISECONDS)
                          .readTimeout(timeout.toLong(), TimeUnit.MILLISECONDS)
                          .callTimeout(timeout.toLong(), TimeUnit.MILLISECONDS)
                          .writeTimeout(timeout.toLong(), TimeUnit.MILLISECONDS)
                          .build()
                } else {
                  okHttpClient
                }
        response = FirebasePerfOkHttpClient.execute(prebuiltHttpClient.newCall(request))

        val duration = Clock.currentTimeMillis() - startTime
        // Counts the UTF-8 bytes of the request text, which parseResponse adds to the received
        // size for the network event.
        val sendBytes = dataAsString.toByteArray(StandardCharsets.UTF_8).size
        val code = response.code
        val responseBody = response.body
        if (responseBody != null) {
          // Returning inside use closes the body stream first, and the finally block then closes
          // the response.
          responseBody.byteStream().use {
            return parseResponse(context, it, code, duration, sendBytes, dataType, "POST")
          }
        }
        GallevoLogger.debugTagged(TAG, "doPost", "HTTP POST Error=  response body is null  dataType= $dataType")
        // With no body there is nothing to parse, so no network event is broadcast and the status
        // is returned with both byte arrays null.
        return HttpResponse(code, null, null)
      } catch (e: IOException) {
        // The status is -1 when the failure happened before any response arrived.
        val statusCode = response?.code ?: -1
        GallevoLogger.debugTagged(TAG, "doPost", "HTTP POST Error=$e statusCode: $statusCode dataType= $dataType")
        return HttpResponse(98, null, null)
      } finally {
        response?.close()
      }
    }

    /**
     * Returns true only for a 2xx response. Every exception is caught and turned into false, and
     * no network event is broadcast. A call timeout of 0 removes the overall limit, so a large
     * file is bounded only by the 10 s connect and read timeouts.
     */
    fun uploadFile(
            context: Context,
            file: File,
            url: String,
            sdkKey: String,
            driverId: String?,
            region: GallevoRegion
    ): Boolean {
      if (ManifestFlags.isUploadDisabled(context)) {
        return false
      }
      var success = false
      var response: Response? = null
      val prebuiltHttpClient =
              okHttpClient
                      .newBuilder()
                      .connectTimeout(10, TimeUnit.SECONDS)
                      .readTimeout(10, TimeUnit.SECONDS)
                      .callTimeout(0, TimeUnit.SECONDS)
                      .build()
      try {
        val fileBody = file.asRequestBody("application/octet-stream".toMediaType())
        val requestBuilder =
                Request.Builder()
                        .url(URL(SdkUtils.getApiBaseUrl(region) + url))
                        .post(fileBody)
        // Uses the caller's sdkKey, driverId and region, so no stored configuration is needed on
        // this path.
        RequestHeaders.addHeaders(context, requestBuilder, sdkKey, driverId, null)
        val request = requestBuilder.build()
        response = FirebasePerfOkHttpClient.execute(prebuiltHttpClient.newCall(request))
        if (response.isSuccessful) {
          GallevoLogger.debugTagged(TAG, "uploadFile", "File uploaded")
          success = true
        } else {
          GallevoLogger.debugTagged(TAG, "uploadFile", "Failed to upload file")
          success = false
        }
      } catch (e: UnknownHostException) {
        GallevoLogger.error(TAG, "uploadFile", "Error: " + e.localizedMessage)
        success = false
      } catch (e: UnsupportedEncodingException) {
        GallevoLogger.error(TAG, "uploadFile", "Error: " + e.localizedMessage)
        success = false
      } catch (e: Exception) {
        GallevoLogger.error(TAG, "uploadFile", "Other Error: " + e.localizedMessage)
        success = false
      } finally {
        response?.close()
      }

      return success
    }

    /**
     * Sends the log data through the debug endpoint with the gzjson format. The body is whatever
     * DataPointsEncoder.encodeString returns, labelled with Content-Encoding gzip, and it uses the
     * shared client's 20 s timeouts.
     */
    fun postLog(context: Context, jsonData: String, authToken: String): HttpResponse {
      val encoder = DataPointsEncoder()

      val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()
      val startTime = Clock.currentTimeMillis()

      var response: Response? = null

      try {
        val body =
                encoder.encodeString(jsonData).toRequestBody(JSON)

        val url = getBaseUrl(context) + "/v1/debug_data?encoding_format=gzjson"
        val requestBuilder =
                Request.Builder().url(URL(url)).addHeader("Content-Encoding", "gzip").post(body)

        RequestHeaders.applyHeaders(context, requestBuilder, authToken, null)
        val request = requestBuilder.build()

        response = FirebasePerfOkHttpClient.execute(okHttpClient.newCall(request))

        val duration = Clock.currentTimeMillis() - startTime

        // The full uncompressed payload is logged at verbose level.
        GallevoLogger.verbose(TAG, "postLog", "Payload = %s", jsonData)

        // The size counts the raw JSON text, not the encoded bytes that were actually sent.
        val sendBytes = jsonData.toByteArray(StandardCharsets.UTF_8).size
        val code = response.code

        val responseBody = response.body
        if (responseBody != null) {
          responseBody.byteStream().use {
            return parseResponse(context, it, code, duration, sendBytes, "sdkLog", "POST")
          }
        }
        GallevoLogger.debugTagged(TAG, "postLog", "HTTP POST Error=  response body is null  dataType= sdkLog")
        return HttpResponse(code, null, null)
      } catch (e: IOException) {
        val statusCode = response?.code ?: -1
        GallevoLogger.debugTagged(TAG, "postLog", "HTTP POST Error=$e statusCode: $statusCode dataType= sdkLog")
        return HttpResponse(98, null, null)
      } finally {
        response?.close()
      }
    }

    /**
     * Throws when no configuration is stored.
     */
    private fun getBaseUrl(context: Context): String {
      val region = GallevoSharedPreferences.getInstance(context).getGallevoConfiguration()!!.region
      return SdkUtils.getApiBaseUrl(region)
    }

    /**
     * Reads the whole stream into memory. Here fileName is the data type label and loggingTag is
     * the HTTP method used in the log text. The data size reported is sent plus received bytes;
     * for example, 1500 bytes sent and a 200-byte reply report 1700.
     */
    private fun parseResponse(
            context: Context,
            inputStream: InputStream,
            code: Int,
            duration: Long,
            sendBytes: Int,
            fileName: String,
            loggingTag: String
    ): HttpResponse {
      return if (200 == code) {
        val responseBytes = inputStream.buffered().readBytesAndClose()
        GallevoLogger.debugTagged(TAG, "getResponse", "From HTTP $loggingTag connection: code=$code length=${responseBytes.size} dataType= $fileName")
        sendNetworkEvent(context, fileName, true, duration, (sendBytes + responseBytes.size).toLong())
        HttpResponse(code, responseBytes, null)
      } else {
        val errorBytes = inputStream.buffered().readBytesAndClose()
        GallevoLogger.debugTagged(TAG, "getResponse", "From HTTP $loggingTag connection: code=$code length=${errorBytes.size} dataType= $fileName")
        sendNetworkEvent(context, fileName, false, duration, (sendBytes + errorBytes.size).toLong())
        HttpResponse(code, null, errorBytes)
      }
    }

    /**
     * Receivers must register with LocalBroadcastManager for the action "network_event". The
     * DriveSegment is stored under an extra with the same name.
     */
    private fun sendNetworkEvent(
            context: Context,
            dataType: String,
            success: Boolean,
            duration: Long,
            dataSize: Long
    ) {
      val segment =
              DriveSegment(
                      dataType,
                      success,
                      NetworkUtil.isUnmetered(context),
                      dataSize,
                      duration
              )
      LocalBroadcastManager.getInstance(context)
              .sendBroadcast(Intent().setAction("network_event").putExtra("network_event", segment))
    }

    companion object {
      /**
       * The TAG is used only in log output.
       */
      private val TAG = "HTTPHelperFunctions\$SdkHttpFunctionProvider"
    }
  }

  /**
   * One instance backs every facade call below, so they all share one OkHttpClient.
   */
  private val httpClient = SdkHttpClient()

  /**
   * With no region passed, the base URL comes from the stored configuration.
   */
  @JvmStatic
  fun httpGet(dataType: String, context: Context, url: String, sdkKey: String, extraHeaders: Headers?): HttpResponse {
    return httpClient.get(dataType, context, url, sdkKey, extraHeaders, null)
  }

  @JvmStatic
  fun postLog(context: Context, logData: String, authToken: String): HttpResponse {
    return httpClient.postLog(context, logData, authToken)
  }

  /**
   * Passing both the region and X-User-Id means neither the URL nor the user id is read from the
   * stored configuration. The "auth" data type also lets this call run while uploads are disabled.
   */
  @JvmStatic
  fun authenticate(
          context: Context,
          url: String,
          authToken: String,
          driverId: String,
          region: GallevoRegion
  ): HttpResponse {
    return httpClient.get(
            "auth",
            context,
            url,
            authToken,
            Headers.headersOf("X-User-Id", driverId),
            region
    )
  }

  /**
   * This call uses the stored region and driver id, with no extra headers.
   */
  fun fetchBusinessHours(context: Context, url: String, authToken: String): HttpResponse {
    return httpClient.get("businessHours", context, url, authToken, null, null)
  }

  /**
   * Posts to a fixed path with a 60 s limit on every timeout instead of the 20 s default.
   */
  fun uploadTripSummary(
          context: Context,
          jsonData: String,
          authToken: String,
          extraHeaders: Headers?
  ): HttpResponse {
    return httpClient.post("tripSummarySensorJoin", context, "/sdk/v1/upload_data", jsonData, authToken, extraHeaders, 60 * 1000)
  }

  /**
   * Uses the default 20 s timeouts and sends no extra headers.
   */
  @JvmStatic
  fun postJson(
          dataType: String,
          context: Context,
          url: String,
          jsonObject: JSONObject,
          authToken: String
  ): HttpResponse {
    return httpClient.post(dataType, context, url, jsonObject, authToken, null, null)
  }

  /**
   * Sends the array as plain JSON to the debug endpoint, whereas postLog uses the gzjson format.
   */
  @JvmStatic
  fun postDebugData(
          dataType: String,
          context: Context,
          jsonArray: JSONArray,
          authToken: String,
          timeout: Int?
  ): HttpResponse {
    return httpClient.post(
            dataType,
            context,
            "/v1/debug_data?encoding_format=json",
            jsonArray,
            authToken,
            null,
            timeout
    )
  }

  /**
   * Delegates to the shared client, which returns false both when uploads are disabled and on any
   * failure.
   */
  fun uploadFile(
          context: Context,
          file: File,
          url: String,
          sdkKey: String,
          driverId: String?,
          region: GallevoRegion
  ): Boolean {
    return httpClient.uploadFile(context, file, url, sdkKey, driverId, region)
  }

  /**
   * Returns the same headers sent on requests, for use outside this object. It throws when no
   * configuration is stored.
   */
  fun getBaseHeaders(context: Context): HashMap<String, String> {
    return RequestHeaders.buildBaseHeaders(context)
  }
}
