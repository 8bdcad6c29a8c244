package com.fenvoza;

import com.garnolix.androidsdk.GarnoLixCallback;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Messages are JSON arrays: the event name first, then the arguments, with an optional trailing
 * "cb:::" id for a reply.
 */
public class RpcChannel extends Channel {
    public final Channel.Listener transport;
    public final Map<String, Set<RpcHandler>> handlers = new HashMap<String, Set<RpcHandler>>();
    public final Map<String, GarnoLixCallback<List<Object>>> pendingCallbacks = new HashMap<String, GarnoLixCallback<List<Object>>>();

    public RpcChannel(Channel.Listener transport) {
        this.transport = transport;
    }

    @Override
    public int getType() {
        return 2;
    }

    public void sendEvent(String event) {
        try {
            JSONArray args = new JSONArray();
            args.put(0, event);

            sendArray(args);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void addHandler(String type, RpcHandler handler) {
        if (!handlers.containsKey(type)) {
            handlers.put(type, new HashSet<RpcHandler>());
        }

        handlers.get(type).add(handler);
    }

    public void sendEventWithArgs(String event, List<Object> args) {
        try {
            JSONArray arr = new JSONArray();
            int i = 0;

            arr.put(i++, event);

            for (Object arg : args) {
                arr.put(i++, arg);
            }

            sendArray(arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendRequest(String event, List<Object> args, GarnoLixCallback<List<Object>> callback) {
        try {
            JSONArray arr = new JSONArray();
            int i = 0;

            arr.put(i++, event);

            for (Object arg : args) {
                arr.put(i++, arg);
            }

            String callbackId = UUID.randomUUID().toString();
            // The id goes last, after the arguments, which is where receive() looks for it on
            // incoming requests.
            arr.put("cb:::" + callbackId);

            // The callback is registered before sending so a fast reply can find it.
            pendingCallbacks.put(callbackId, callback);

            sendArray(arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void sendArray(JSONArray arr) {
        try {
            byte[] content = arr.toString().getBytes("utf8");
            transport.onSend(this, content);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void receive(byte[] buf) {
        try {
            String content = new String(buf, "utf8");
            JSONArray arr = new JSONArray(content);

            String first = arr.getString(0);
            // The last element is the reply id when it starts with "cb:::"; otherwise it is an
            // ordinary argument.
            String callback = arr.optString(arr.length() - 1, null);

            List<Object> args = new ArrayList<Object>();

            for (int i = 1/* skip the event name */; i < arr.length(); i++) {
                if (arr.isNull(i)) {
                    args.add(null);
                } else {
                    args.add(arr.get(i));
                }
            }

            Logger.debug("Netcheck:RPC", "First arg: " + first);

            // A first element of "cb:::<id>" is a reply; every element after it is passed to the
            // waiting callback, which is then removed so it runs once.
            if (first.indexOf("cb:::") == 0) {
                String cbId = first.substring(5);

                if (pendingCallbacks.containsKey(cbId)) {
                    GarnoLixCallback<List<Object>> cb = pendingCallbacks.get(cbId);

                    cb.onResponse(args);
                    pendingCallbacks.remove(cbId);
                }
            } else if (callback != null && callback.indexOf("cb:::") == 0 && handlers.containsKey(first)) {
                // Drops the id from the handler's arguments; replies go back through
                // RpcReplyCallback carrying the id.
                args.remove(args.size() - 1); // trim callback

                for (RpcHandler handler : this.handlers.get(first)) {
                    handler.handle(args, new RpcReplyCallback(this, callback));
                }
            } else if (handlers.containsKey(first)) {
                // Plain events with no registered handler are silently dropped.
                for (RpcHandler handler : this.handlers.get(first)) {
                    handler.handle(args, null);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public interface RpcHandler {
        public void handle(List<Object> args, GarnoLixCallback<List<Object>> callback);
    }
}
