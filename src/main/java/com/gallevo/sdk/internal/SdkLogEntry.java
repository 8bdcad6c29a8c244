/*
 * One SDK log record, either captured from a message at construction or restored from JSON, that
 * can be written out as a single newline-terminated JSON line. When built from a message, the
 * entry records the current thread's name, the process id and the clock time. The JSON text is
 * built on first use by getJsonLength or writeJson and then cached, which works because every
 * field it reads is final.
 */
package com.gallevo.sdk.internal;

import java.io.IOException;
import java.io.Writer;

import kotlin.text.Charsets;

import org.json.JSONException;
import org.json.JSONObject;

public final class SdkLogEntry {
    private final String componentClass;
    private final String componentMethod;
    private final String componentThread;
    private final int generatedId;
    private final String message;
    private final int processId;
    private final long timestamp;
    /**
     * Cached JSON text. It stays null if building fails, so every later call retries the build.
     */
    private String cachedJson = null;

    /**
     * JSON key names shared by the parsing constructor and buildJson, so reading and writing use
     * the same spelling.
     */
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

        LogEntryField(String key) {
            this.key = key;
        }

        public String getKey() {
            return this.key;
        }
    }

    public SdkLogEntry(String message, String componentClass, String componentMethod, int generatedId) {
        // Class and method names are capped at 64 chars, and the message at 1024 before trimming.
        // For example, a 70-char class name keeps its first 64, and a 1024-char cut that ends in
        // spaces is shortened further.
        this.componentClass = componentClass.substring(0, Math.min(componentClass.length(), 64));
        this.componentMethod = componentMethod.substring(0, Math.min(componentMethod.length(), 64));
        // Captured at construction, so this is the thread that created the entry, not the one that
        // later writes it.
        this.componentThread = Thread.currentThread().getName();
        this.message = message.substring(0, Math.min(message.length(), 1024)).trim();
        this.processId = android.os.Process.myPid();
        this.timestamp = Clock.currentTimeMillis();
        this.generatedId = generatedId;
    }

    public static SdkLogEntry fromJson(String json) throws JSONException {
        // An empty string yields null instead of a parse error; a null argument throws on the
        // length call.
        if (json.length() > 0) {
            return new SdkLogEntry(new JSONObject(json));
        }
        return null;
    }

    /**
     * All seven keys read here must be present with suitable types, or getString, getInt or
     * getLong throws JSONException. The length caps from the other constructor are not re-applied.
     */
    private SdkLogEntry(JSONObject json) throws JSONException {
        this.componentClass = json.getString(LogEntryField.COMPONENT_CLASS.getKey());
        this.componentMethod = json.getString(LogEntryField.COMPONENT_METHOD.getKey());
        this.componentThread = json.getString(LogEntryField.COMPONENT_THREAD.getKey());
        this.message = json.getString(LogEntryField.MESSAGE.getKey());
        this.processId = json.getInt(LogEntryField.PROCESS_ID.getKey());
        this.timestamp = json.getLong(LogEntryField.TIMESTAMP.getKey());
        this.generatedId = json.getInt(LogEntryField.GENERATED_ID.getKey());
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
            json = null;
        }
        if (json != null) {
            // Replacing newline characters keeps the text on one line, so the newline that
            // writeJson appends separates entries.
            this.cachedJson = json.toString().replace('\n', ' ');
        }
    }

    public final long getJsonLength() {
        if (this.cachedJson == null) {
            buildJson();
        }
        String json = this.cachedJson;
        // Returns the UTF-8 byte count plus 2, or 0 when the JSON could not be built. For example,
        // 100 ASCII characters of JSON report 102.
        return json != null ? ((long) json.getBytes(Charsets.UTF_8).length) + 2 : 0;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final void writeJson(Writer writer) throws IOException {
        if (this.cachedJson == null) {
            buildJson();
        }
        String json = this.cachedJson;
        // An entry whose JSON failed to build writes nothing at all, not even the newline.
        if (json != null) {
            writer.write(json);
            writer.write(10);
        }
    }
}
