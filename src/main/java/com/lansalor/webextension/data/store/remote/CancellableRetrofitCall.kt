/*
 * Adapts a Retrofit Call to Cancellable by forwarding cancel() to that call.
 */
package com.lansalor.webextension.data.store.remote

import retrofit2.Call

internal class CancellableRetrofitCall(private val call: Call<*>) : Cancellable {

    override fun cancel() {
        call.cancel()
    }
}
