package com.gallevo.sdk.internal;

import java.io.IOException;
import java.io.Writer;

import kotlin.text.Charsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One log line serialized as single-line JSON; the JSON is built once and cached.
 */
public final class SdkLogEntry {
    private final String componentClass;
    private final String componentMethod;
    private final String componentThread;
    private final int generatedId;
    private final String message;
    private final int processId;
    private final long timestamp;
    private String cachedJson = null;

    private enum LogEntryField {
        COMPONENT_CLASS("component_class"),
        COMPONENT_METHOD("component_method"),
        COMPONENT_THREAD("component_thread"),
        TIMESTAMP("timestamp"),
        MESSAGE("message"),
        PROCESS_ID("process_id"),
        GENERATED_ID("generated_id"),
        UPLOAD_ID("upload_id");
        
        private final String key;

        LogEntryField(String str) {
            this.key = str;
        }

        public String getKey() {
            return this.key;
        }
    }

    public SdkLogEntry(String str, String str2, String str3, int generatedId) {
        // Class and method names are truncated to 64 chars and the message to 1024 before
        // trimming.
        this.componentClass = str2.substring(0, Math.min(str2.length(), 64));
        this.componentMethod = str3.substring(0, Math.min(str3.length(), 64));
        // Thread, pid and timestamp are captured at construction, i.e. on the logging thread.
        this.componentThread = Thread.currentThread().getName();
        this.message = str.substring(0, Math.min(str.length(), 1024)).trim();
        this.processId = android.os.Process.myPid();
        this.timestamp = Clock.currentTimeMillis();
        this.generatedId = generatedId;
    }

    public static SdkLogEntry fromJson(String str) throws JSONException {
        // An empty string yields null instead of a parse error.
        if (str.length() > 0) {
            return new SdkLogEntry(new JSONObject(str));
        }
        return null;
    }

    /**
     * UPLOAD_ID is never read here; every other key is required and a missing one throws
     * JSONException.
     */
    private SdkLogEntry(JSONObject jSONObject) throws JSONException {
        this.componentClass = jSONObject.getString(LogEntryField.COMPONENT_CLASS.getKey());
        this.componentMethod = jSONObject.getString(LogEntryField.COMPONENT_METHOD.getKey());
        this.componentThread = jSONObject.getString(LogEntryField.COMPONENT_THREAD.getKey());
        this.message = jSONObject.getString(LogEntryField.MESSAGE.getKey());
        this.processId = jSONObject.getInt(LogEntryField.PROCESS_ID.getKey());
        this.timestamp = jSONObject.getLong(LogEntryField.TIMESTAMP.getKey());
        this.generatedId = jSONObject.getInt(LogEntryField.GENERATED_ID.getKey());
    }

    private void buildJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(LogEntryField.TIMESTAMP.getKey(), this.timestamp);
            json.put(LogEntryField.COMPONENT_CLASS.getKey(), this.componentClass);
            json.put(LogEntryField.COMPONENT_METHOD.getKey(), this.componentMethod);
            json.put(LogEntryField.COMPONENT_THREAD.getKey(), this.componentThread);
            json.put(LogEntryField.PROCESS_ID.getKey(), this.processId);
            json.put(LogEntryField.MESSAGE.getKey(), this.message);
            json.put(LogEntryField.GENERATED_ID.getKey(), this.generatedId);
        } catch (JSONException e) {
            GallevoLogger.debugTagged("SdkLogEntry", "getJson", ExceptionMessages.appendMessage(e, Strings.startBuilder("Exception occurred when trying to convert SdkLog to JSON: ")), new Object[0]);
            // On failure cachedJson stays null, so later calls retry building and report length 0.
            json = null;
        }
        if (json != null) {
            // Newlines are replaced so each entry occupies exactly one line in the output.
            this.cachedJson = json.toString().replace('\n', ' ');
        }
    }

    public final long getJsonLength() {
        if (this.cachedJson == null) {
            buildJson();
        }
        String str = this.cachedJson;
        // The count is UTF-8 bytes plus 2; e.g. a 100-byte JSON reports 102, though writeJson adds
        // only one newline.
        return str != null ? ((long) str.getBytes(Charsets.UTF_8).length) + 2 : 0;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final void writeJson(Writer writer) throws IOException {
        if (this.cachedJson == null) {
            buildJson();
        }
        String str = this.cachedJson;
        if (str != null) {
            writer.write(str);
            // Writes character 10, a newline, as the entry terminator.
            writer.write(10);
        }
    }
}
