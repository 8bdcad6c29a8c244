/*
 * Persists buffered SDK log entries to per-driver, per-type files in app storage. flush takes a
 * snapshot of the log type's in-memory list. Then, under the type's file lock, it writes a header
 * followed by JSON records into current.txt. It rotates that file to a timestamp-named file when
 * its header no longer matches or it would pass 256,000 in length. trimCurrentFile rotates
 * current.txt once it holds more than one line break. Rotation rewrites the contents through
 * DataPointsEncoder and renames the file, so the next write starts a new current.txt.
 */
package com.gallevo.sdk.internal;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.gallevo.sdk.database.GallevoSharedPreferences;

import org.json.JSONException;

public final class LogFileManager {
    /**
     * Layout is filesDir/com.gallevo.sdk/<driver id>/log/<log type name>.
     */
    public static File getLogFile(Context context, String driverId, LogBufferLevel logType) {
        return new File(new File(getBaseDir(context, driverId), "log"), logType.name());
    }

    public static void trimCurrentFile(Context context, String driverId, LogBufferLevel logType) {
        File logFile = getLogFile(context, driverId, logType);
        if (logFile.exists()) {
            File file = new File(logFile, "current.txt");
            // This is the same lock flush uses, so a rotation never overlaps with appends.
            synchronized (logType.getCurrentFileLock()) {
                if (file.exists()) {
                    try (FileInputStream fileInputStream = new FileInputStream(file)) {
                        String readText = FileUtils.readText(fileInputStream);
                        int lineBreakCount = 0;
                        // Counts line breaks, stopping as soon as a second one is found.
                        for (int i = 0; i < readText.length() && (readText.charAt(i) != '\n' || ++lineBreakCount <= 1); i++) {
                        }
                        // Rotates only once a second line break is found; IO errors leave the file
                        // as it is.
                        if (lineBreakCount > 1) {
                            rotateFile(file);
                        }
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    public static File getBaseDir(Context context, String driverId) {
        return new File(context.getFilesDir(), "com.gallevo.sdk" + File.separator + driverId);
    }

    public final void flush(Context context, LogBufferLevel logType) {
        List list;
        if (context != null) {
            // The directory depends on the driver id stored at flush time, so entries go under
            // whichever driver is current then.
            File logFile = getLogFile(context, GallevoSharedPreferences.getInstance(context).getDriverId(), logType);
            if (!logFile.exists()) {
                logFile.mkdirs();
            }
            if (logFile.exists()) {
                File file = new File(logFile, "current.txt");
                LogHeader logHeader = new LogHeader(context);
                // Copying and clearing under the list lock lets producers keep adding while file
                // IO runs outside that lock; entries taken here are not put back if a later step
                // returns early.
                synchronized (logType.getLogList()) {
                    if (logType.getLogList().size() > 0) {
                        list = new ArrayList(logType.getLogList());
                        logType.getLogList().clear();
                    } else {
                        list = null;
                    }
                }
                if (list != null) {
                    synchronized (logType.getCurrentFileLock()) {
                        long length = file.length();
                        // The file's header is re-read only when the cached header is missing or
                        // differs, so repeated flushes with an equal header skip the read.
                        if (logType.getCurrentFileLogHeader() == null || !logHeader.equals(logType.getCurrentFileLogHeader())) {
                            if (length > 0) {
                                try {
                                    // readHeader deletes a file it cannot parse and returns null.
                                    if (!logHeader.equals(readHeader(file))) {
                                        rotateFile(file);
                                    }
                                } catch (IOException e) {
                                    // Any IO failure here or below ends the flush.
                                    return;
                                }
                            }
                            logType.setCurrentFileLogHeader(logHeader);
                        }
                        int i = 0;
                        while (i < list.size()) {
                            int start = i;
                            // An empty file, whether new or just rotated, needs the header first;
                            // this stream truncates rather than appends.
                            boolean fresh = file.length() == 0;
                            if (fresh) {
                                LogHeader currentFileLogHeader = logType.getCurrentFileLogHeader();
                                boolean headerWritten = true;
                                try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
                                    FileUtils.writeWith(outputStreamWriter, new LogHeaderWriter(currentFileLogHeader));
                                } catch (IOException e) {
                                    headerWritten = false;
                                }
                                if (!headerWritten) {
                                    return;
                                }
                            }
                            try {
                                // Returns the index of the first entry not written.
                                i = writeRecords(file, i, list);
                            } catch (IOException e) {
                                i = -1;
                            }
                            if (i == -1) {
                                return;
                            }
                            // An entry that does not fit even in a new file is skipped.
                            if (fresh && i == start) {
                                i++;
                                continue;
                            }
                            // Leftover entries mean the file is full; rotating empties current.txt
                            // so the next pass starts a new file.
                            if (i < list.size()) {
                                try {
                                    rotateFile(file);
                                } catch (IOException e) {
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private static void rotateFile(File file) throws IOException {
        // Rotated files sit beside current.txt and are named by the Clock time in milliseconds.
        File rotatedFile = new File(file.getParent(), Clock.currentTimeMillis() + ".txt");
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            String readText = FileUtils.readText(fileInputStream);
            // The contents are replaced by their encoded form before the rename, so the rotated
            // file holds the encoded text.
            FileUtils.writeBytes(file, new DataPointsEncoder().encodeString(readText));
            if (!file.renameTo(rotatedFile)) {
                new RuntimeException("Unable to rename current file to " + rotatedFile.getName());
            }
        }
    }

    private int writeRecords(File file, int i, List<SdkLogEntry> list) throws IOException {
        long length = file.length();
        while (i < list.size()) {
            SdkLogEntry sdkLogEntry = list.get(i);
            length += sdkLogEntry.getJsonLength();
            // The limit counts everything already in the file, header included. Example: a file at
            // 255,900 and an entry of 200 give 256,100, so the loop stops and the entry waits for
            // the next file.
            if (length <= 256000) {
                // Each entry opens its own append stream, so entries written before an IO failure
                // stay in the file.
                try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
                    FileUtils.writeWith(outputStreamWriter, new LogRecordWriter(sdkLogEntry));
                }
                i++;
            } else {
                break;
            }
        }
        return i;
    }

    private LogHeader readHeader(File file) throws IOException {
        String readText;
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            readText = FileUtils.readText(fileInputStream);
        }
        // An empty file, or one with no newline, has no header line; it is deleted and null
        // returned.
        if (readText.length() <= 0) {
            file.delete();
            return null;
        }
        int newlineIndex = readText.indexOf(10);
        if (newlineIndex == -1) {
            file.delete();
            return null;
        }
        // The header is the text before the first newline, parsed as JSON; a null result or a
        // parse error also deletes the file.
        String headerLine = readText.substring(0, newlineIndex);
        try {
            LogHeader header = LogHeader.fromJson(headerLine);
            if (header == null) {
                file.delete();
            }
            return header;
        } catch (JSONException e) {
            file.delete();
            return null;
        }
    }
}
