/*
 * Builds a Volley string request that posts a fixed HNAP GetDeviceSettings SOAP envelope as UTF-8
 * XML. It adds HTTP Basic credentials and the matching SOAPAction header to Volley's base headers.
 * Responses and errors go to the listeners given at construction.
 */
package com.fenvoza;

import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class HnapDeviceSettingsRequest extends StringRequest {

    public final HnapHelper owner;
    /**
     * Base64-encoded exactly as given into the Basic header, so it must already be in the form the
     * server expects.
     */
    public final String credentials;

    public HnapDeviceSettingsRequest(HnapHelper owner, int method, String url, Response.Listener listener, Response.ErrorListener errorListener, String credentials) {
        super(method, url, listener, errorListener);
        this.owner = owner;
        this.credentials = credentials;
    }

    @Override
    public String getBodyContentType() {
        return "text/xml;charset=UTF-8";
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            // The body is the same for every request; no instance data is inserted into it.
            return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<soap:Envelope>\n<soap:Body>\n<GetDeviceSettings xmlns=\"http://purenetworks.com/HNAP1/\" />\n</soap:Body>\n</soap:Envelope>".getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to Volley's default body; in practice this cannot happen, since Java
            // always supports UTF-8.
            return super.getBody();
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Copies the base headers into a new mutable map before adding to them.
        Map<String, String> params = new HashMap<>(super.getHeaders());
        // NO_WRAP keeps the encoded value on one line, since a line break would split the header.
        // getBytes uses the default charset.
        String encodedCredentials = new String(Base64.encode(credentials.getBytes(), Base64.NO_WRAP));
        String auth = "Basic " + encodedCredentials;
        params.put("Authorization", auth);
        params.put("SOAPAction", "http://purenetworks.com/HNAP1/GetDeviceSettings");
        return params;
    }
}
