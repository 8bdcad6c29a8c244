/*
 * Sends the two web-extension HTTP calls asynchronously through Retrofit and turns each response
 * into either a plain result or a WebHttpException. Each public method builds a Call from the API
 * and enqueues it with a shared RetrofitCallback. That callback checks both the HTTP status and
 * the body's meta code, then unwraps the typed data payload before handing it to the caller's
 * callback. Only isNewContentAvailable returns a handle that can cancel its request.
 */
package com.lansalor.webextension.data.store.remote

import com.lansalor.webextension.data.store.remote.model.GetJwtRequest
import com.lansalor.webextension.data.store.remote.model.WebResponse
import com.lansalor.webextension.data.store.remote.model.GetJwtResponse
import com.lansalor.webextension.data.store.remote.model.IsNewContentAvailableResponse
import com.lansalor.webextension.domain.WebExtensionConfiguration

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class WebAuthRemoteDataStore(
    private val configuration: WebExtensionConfiguration
) {

    /**
     * This is a getter, so WebExtensionApiProvider is asked for the API on every access, not once
     * per instance.
     */
    private val api: WebExtensionApi get() = WebExtensionApiProvider.getWebExtensionApi(configuration)

    fun getJwt(
        accessToken: String,
        resourceId: String,
        fingerprintId: String,
        processResult: (jwt: String) -> Unit,
        processError: (WebHttpException) -> Unit
    ) {
        // The enqueued Call is not kept anywhere, so the caller cannot cancel this request.
        api.getJwt(accessToken, GetJwtRequest(resourceId, fingerprintId))
            .enqueue(RetrofitCallback<GetJwtResponse, GetJwtResponse.Data>(
                processResult = { data: GetJwtResponse.Data ->
                    processResult(data.jwt)
                },
                processError = processError
            ))
    }

    fun isNewContentAvailable(
        accessToken: String,
        processResult: (isNewContentAvailable: Boolean) -> Unit,
        processError: (WebHttpException) -> Unit
    ): Cancellable {
        val call = api.isNewContentAvailable(accessToken)
        call.enqueue(RetrofitCallback<IsNewContentAvailableResponse, IsNewContentAvailableResponse.Data>(
            processResult = { data: IsNewContentAvailableResponse.Data  ->
                processResult(data.isNewContentAvailable)
            },
            processError = processError
        ))
        // It wraps the same Call that was enqueued, so cancel() stops the pending request.
        return CancellableRetrofitCall(call)
    }

    /**
     * It is generic over the response envelope and its data type, so one success and error policy
     * serves both endpoints. The WebResponse bound lets it read meta and data the same way for
     * each.
     */
    private class RetrofitCallback<ResponseType : WebResponse<DataType?>, DataType> (
        private val processResult: (DataType) -> (Unit),
        private val processError: (WebHttpException) -> (Unit)
    ) : Callback<ResponseType> {
        override fun onResponse(call: Call<ResponseType>, response: Response<ResponseType>) {
            // Only exactly 200 counts as success. Other 2xx codes, such as 204, fall through to
            // the error-body branch.
            if (response.code() == 200) {
                // Success needs HTTP 200, meta.code 200 and non-null data. For example, HTTP 200
                // with meta.code 401 goes to processError with the body in the message. A null
                // body also fails here, since null == 200 is false.
                if (response.body()?.meta?.code == 200) {
                    // When meta.code is 200 but data is null, processError is called instead.
                    val data = response.body()?.data
                    if (data != null) {
                        processResult(data)
                    } else {
                        processError(
                            WebHttpException("Bad response: $response, body: ${response.body()}")
                        )
                    }
                } else {
                    processError(
                        WebHttpException("Bad response: $response, body: ${response.body()}")
                    )
                }
            } else {
                // The raw error body is read so it can appear in the exception message. The safe
                // call gives null when there is no error body.
                val errorBody = response.errorBody()?.string()
                processError(WebHttpException("Bad response while obtaining JWT: $response, error body: $errorBody"))
            }
        }

        override fun onFailure(call: Call<ResponseType>, t: Throwable) {
            // Network and conversion failures arrive here and are wrapped around the original
            // Throwable.
            processError(WebHttpException(t))
        }
    }
}
