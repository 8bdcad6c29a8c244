/*
 * Sends the SDK's HTTP GET and POST requests and returns each status code and body bytes as an
 * HttpResponse. GET goes through an HttpsURLConnection instrumented by Firebase Performance, and
 * POST goes through a shared OkHttpClient whose calls are run by FirebasePerfOkHttpClient. Both
 * apply the common headers from RequestHeaders and use the same 20-second limit. Both return at
 * once when the manifest flag disables uploads. After a response is read, each broadcasts a
 * DriveSegment network event inside the app with the success flag, elapsed time and byte count,
 * while an IOException becomes code -1 with no data.
 */
package com.gallevo.sdk.internal

import android.content.Context
import android.content.Intent
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.MediaType.Companion.toMediaTypeOrNull

object HttpUtils {
  /**
   * 20000 ms, or 20 s, is used for the connect and read timeouts on both paths and also as
   * OkHttp's whole-call timeout.
   */
  private const val NETWORK_TIMEOUT_MILLIS = 20000L

  interface HttpProvider

  /**
   * get and post cast this back to DefaultHttpProvider, so any other HttpProvider assigned here
   * would fail that cast at runtime.
   */
  private var provider: HttpProvider = DefaultHttpProvider()

  fun get(context: Context, baseUrl: String, endpoint: String): HttpResponse =
    (provider as DefaultHttpProvider).doGet(context, baseUrl, endpoint)

  fun post(context: Context, baseUrl: String, payload: String): HttpResponse =
    (provider as DefaultHttpProvider).doPost(context, baseUrl, payload)

  private class DefaultHttpProvider : HttpProvider {
    // One client is built per provider and reused by every POST, and callTimeout caps the full
    // call, including the body transfer.
    private val client: OkHttpClient = OkHttpClient().newBuilder()
      .connectTimeout(NETWORK_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
      .readTimeout(NETWORK_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
      .callTimeout(NETWORK_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
      .build()

    fun doGet(context: Context, baseUrl: String, endpoint: String): HttpResponse {
      if (ManifestFlags.isUploadDisabled(context)) {
        // This returns code 99 with no data, before any timing, connection or network event.
        return HttpResponse(99, null, null)
      }

      var result: HttpResponse
      var connection: HttpsURLConnection? = null
      var startTimestamp: Long = 0

      try {
        // The URL comes from BaseUrlProvider plus the endpoint, and the baseUrl parameter only
        // labels the log line and the network event.
        val url = URL(BaseUrlProvider.getBaseUrl(context) + endpoint)
        startTimestamp = Clock.currentTimeMillis()
        // The cast requires the base URL to use https, because a plain http URL yields a
        // connection that is not an HttpsURLConnection.
        connection = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpsURLConnection
        RequestHeaders.applyHeaders(context, connection)
        connection.connectTimeout = NETWORK_TIMEOUT_MILLIS.toInt()
        connection.readTimeout = NETWORK_TIMEOUT_MILLIS.toInt()
        // Reading responseCode sends the request, so responseTime runs from just before the
        // connection opens until the status arrives and leaves out the body read.
        val responseCode = connection.responseCode
        val responseTime = Clock.currentTimeMillis() - startTimestamp
        val data = readResponse(connection)

        GallevoLogger.debugTagged(
          "HttpUtils${'$'}DefaultHttpProvider",
          "get",
          "From HTTP GET connection: code=$responseCode length=${data.size} dataType= $baseUrl"
        )

        // Only 200 and 202 count as success, so a 204 is reported as a failure in the event even
        // though its code is still returned to the caller.
        val responseSuccess =
          responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_ACCEPTED
        sendNetworkEvent(context, baseUrl, responseSuccess, responseTime, data.size.toLong())

        // Non-success codes also carry data here, because readResponse falls back to the error
        // body.
        result = HttpResponse(responseCode, data, null)
      } catch (e: IOException) {
        GallevoLogger.debugTagged(
          "HttpUtils${'$'}DefaultHttpProvider",
          "get",
          "HTTP GET Error=${e.toString()}"
        )
        // -1 marks a transport failure, and no network event is sent on this path.
        result = HttpResponse(-1, null, null)
      } catch (e: IllegalStateException) {
        result = HttpResponse(-1, null, null)
      } finally {
        connection?.disconnect()
      }
      return result
    }

    fun doPost(context: Context, baseUrl: String, payload: String): HttpResponse {
      if (ManifestFlags.isUploadDisabled(context)) {
        return HttpResponse(99, null, null)
      }

      // The timestamp is taken before the body and request are built, so responseTime covers
      // building the request and the blocking execute.
      val startTimestamp = Clock.currentTimeMillis()
      val body = RequestBody.create(
        "application/json; charset=utf-8".toMediaTypeOrNull(), payload
      )
      var response: Response? = null

      try {
        // The path is fixed here, and baseUrl is used only for logging and the event.
        val request = Request.Builder()
          .url(URL(BaseUrlProvider.getBaseUrl(context) + "/modefi/v1/trip_classifications"))
          .post(body)
        RequestHeaders.applyHeaders(context, request)
        // execute is synchronous and blocks the calling thread for up to the 20-second call
        // timeout.
        response = FirebasePerfOkHttpClient.execute(client.newCall(request.build()))
        val responseTime = Clock.currentTimeMillis() - startTimestamp

        GallevoLogger.verbose("HttpUtils${'$'}DefaultHttpProvider", "post", "Payload = %s", payload)

        // The reported size counts upload and download together, so a 150-byte UTF-8 payload with
        // a 50-byte reply reports 200.
        val byteSize: Int = payload.toByteArray(StandardCharsets.UTF_8).size
        val responseCode = response!!.code

        if (response!!.body != null) {
          val outputStream = response!!.body!!.byteStream()
          val data: ByteArray
          data = try {
            // If reading the body fails, an empty array keeps the status code and the event still
            // goes out.
            BufferedInputStream(outputStream).readBytesAndClose()
          } catch (e: IOException) {
            ByteArray(0)
          }
          val totalBytes = byteSize + data.size

          GallevoLogger.debugTagged(
            "HttpUtils${'$'}DefaultHttpProvider",
            "post",
            "From HTTP POST connection: code=$responseCode length=${data.size} dataType= $baseUrl"
          )

          val responseSuccess =
            responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_ACCEPTED
          sendNetworkEvent(context, baseUrl, responseSuccess, responseTime, totalBytes.toLong())
          return HttpResponse(responseCode, data, null)
        } else {
          GallevoLogger.debugTagged(
            "HttpUtils${'$'}DefaultHttpProvider",
            "post",
            "HTTP POST Error=  response body is null  dataType= $baseUrl"
          )
          // A null body returns the code without sending a network event.
          return HttpResponse(responseCode, null, null)
        }
      } catch (e: IOException) {
        GallevoLogger.debugTagged(
          "HttpUtils${'$'}DefaultHttpProvider",
          "post",
          "HTTP POST Error=${e.toString()} dataType= $baseUrl"
        )
        return HttpResponse(-1, null, null)
      } finally {
        // Closing the response releases its connection on every path after the return value has
        // been computed.
        response?.close()
      }
    }

    private fun readResponse(connection: HttpsURLConnection): ByteArray {
      val stream: InputStream?
      stream = try {
        // inputStream throws an IOException for error statuses, so errorStream supplies the
        // server's error body instead, and a null stream yields an empty array.
        connection.inputStream
      } catch (ex: IOException) {
        connection.errorStream
      }
      return if (stream == null) ByteArray(0) else {
        try {
          BufferedInputStream(stream).readBytesAndClose()
        } catch (e: IOException) {
          ByteArray(0)
        }
      }
    }

    private fun sendNetworkEvent(
      context: Context,
      baseUrl: String,
      responseSuccess: Boolean,
      responseTime: Long,
      responseBytes: Long
    ) {
      val networkEvent = DriveSegment(baseUrl, responseSuccess,
        NetworkUtil.isUnmetered(context), responseBytes, responseTime)
      val networkIntent = Intent()
        .setAction("network_event")
        .putExtra("network_event", networkEvent)
      // A local broadcast reaches only receivers inside this process that are registered for the
      // "network_event" action.
      LocalBroadcastManager.getInstance(context).sendBroadcast(networkIntent)
    }
  }

  private object RequestHeaders {
    fun applyHeaders(context: Context, connection: HttpsURLConnection) {
      val headerMap = HttpClient.getBaseHeaders(context)

      for (key in headerMap.keys) {
        // setRequestProperty replaces any earlier value for the same key.
        connection.setRequestProperty(key, headerMap[key])
      }
    }

    fun applyHeaders(context: Context, builder: Request.Builder) {
      val headerMap: Map<String, String?> = HttpClient.getBaseHeaders(context)

      for (key in headerMap.keys) {
        val header = headerMap[key]
        // Null header values are skipped because OkHttp's addHeader takes a non-null value.
        if (header != null) {
          builder.addHeader(key, header)
        }
      }
    }
  }
}
