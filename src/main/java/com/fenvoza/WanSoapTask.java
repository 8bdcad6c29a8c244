package com.fenvoza;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the router's WANCommonInterfaceConfig service (UPnP SOAP) for each action's values, one
 * action after the other, and reports every answer.
 */
public class WanSoapTask extends LoggedTask {
    public static final String[] ACTIONS = {"GetCommonLinkProperties", "GetTotalBytesSent", "GetTotalBytesReceived",
            "GetTotalPacketsSent", "GetTotalPacketsReceived"};

    public final String controlUrl;
    public final List<String> pendingActions = new ArrayList<>();
    public final HttpRequester http;

    public WanSoapTask(Context context, ApiClient logger, String controlUrl) {
        super(context, logger, "WANSoapTask");
        this.controlUrl = controlUrl;
        this.http = new HttpRequester(context);
        // Actions run in ACTIONS order, each once.
        for (String action : ACTIONS) pendingActions.add(action);
    }

    public static String getControlUrl(WanSoapTask task) {
        return task.controlUrl;
    }

    @Override
    public void doWork() {
        nextAction();
    }

    public final synchronized void nextAction() {
        // Once finished, answers that still arrive start no further action.
        if (isFinished()) return;
        if (pendingActions.isEmpty()) {
            finish(true);
            return;
        }
        final String action = pendingActions.remove(0);
        // start is taken before queueing, so the reported time includes queue wait and the round
        // trip.
        final long start = System.currentTimeMillis();
        // The action becomes the body's element name, in the WANCommonInterfaceConfig:1 namespace.
        String body = "<?xml version=\"1.0\"?>\n<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:" + action
                + " xmlns:u=\"urn:schemas-upnp-org:service:WANCommonInterfaceConfig:1\"/></s:Body></s:Envelope>";
        http.requestQueue.add(new SoapRequest(this, Request.Method.POST, controlUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                getLogger().reportUpnpCommandResult(action, response, start);
                nextAction();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error is reported like an answer, with its text as the response. The next
                // action still runs, so one failure does not end the task.
                getLogger().reportUpnpCommandResult(action, String.valueOf(error), start);
                nextAction();
            }
        }, action, body));
    }
}
