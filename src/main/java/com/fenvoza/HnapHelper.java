package com.fenvoza;

import android.content.Context;
import android.util.Xml;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.garnolix.androidsdk.GarnoLixCallback;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Asks a router for its HNAP device settings (GetDeviceSettings at /HNAP1/, with the default admin
 * login); the callback gets one result per setting, none when the router has no HNAP.
 */
public class HnapHelper {
    public final String target;
    public final RequestQueue requestQueue;
    public final GarnoLixCallback<List<HnapResult>> callback;
    public final List<HnapResult> results = new ArrayList<>();
    public boolean finished;

    public HnapHelper(Context context, String target, GarnoLixCallback<List<HnapResult>> callback) {
        this.target = target;
        this.callback = callback;
        this.requestQueue = RequestQueueFactory.create(context);
    }

    public static void finishFrom(HnapHelper helper) {
        helper.finish();
    }

    public void start() {
        requestQueue.add(new HnapDeviceSettingsRequest(this, Request.Method.POST, "http://" + target + "/HNAP1/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parse(response);
                        finish();
                    }
                }, new HnapErrorListener(this), "admin:"));
    }

    public final void parse(String xml) {
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new StringReader(xml));
            boolean inSettings = false;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    if (parser.getName().endsWith("GetDeviceSettingsResponse")) {
                        inSettings = true;
                    } else if (inSettings && parser.getDepth() > 0) {
                        String name = parser.getName();
                        if (parser.next() == XmlPullParser.TEXT) {
                            results.add(new HnapResult(name, parser.getText().trim()));
                        }
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Logger.info("HNAPHelper", "unreadable answer", e);
        }
    }

    public final synchronized void finish() {
        if (finished) return;
        finished = true;
        callback.onResponse(results);
    }

    /** One device setting the router gave. */
    public static class HnapResult {
        public final String name;
        public final String value;

        public HnapResult(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("name", name);
                json.put("value", value);
            } catch (JSONException e) {
                ErrorReporter.getInstance().report(e);
            }
            return json;
        }

        @Override
        public String toString() {
            return name + "=" + value;
        }
    }
}
