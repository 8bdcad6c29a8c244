/*
 * RequestException subtype, built with no arguments or with an HTTP response.
 */
package com.fenvoza;

public class NetworkFailure extends RequestException {

    public NetworkFailure(){
        super();
    }
    public NetworkFailure(HttpResponse networkResponse) {
        super(networkResponse);
    }
}
