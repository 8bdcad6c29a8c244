/*
 * Uploads gzip-compressed SDK log files to a server, with one directory per log level and driver.
 * uploadLog reads the stored configuration, then runs uploadLogFiles for the instance's driver
 * and, when its directory exists, for the shared directory that has no driver. For each level that
 * passes the upload-level and device-state gates, uploadLogFiles walks that level's files in name
 * order, has buildUploadJson turn each one into a JSON request body, posts it, and renames
 * accepted files with an "uploaded_" prefix. The two methods pass counters, the cutoff and the
 * upload id through instance fields, so calls on one instance share that state.
 */
package com.gallevo.sdk.internal;

import android.content.Context;

import com.gallevo.sdk.GallevoConfiguration;
import com.gallevo.sdk.database.GallevoSharedPreferences;
import com.gallevo.sdk.services.GallevoWorker;
import com.gallevo.sdk.services.GallevoWorker.WorkerResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import kotlinx.coroutines.Job;

import org.json.JSONException;
import org.json.JSONObject;

public final class LogFileUploader {

  /**
   * Cap on failed posts; once it is reached, uploadLogFiles returns RETRY.
   */
  private static final int MAX_RETRY_COUNT = 3;

  private final String driverId;

  private final Context context;

  /**
   * Number of entry separators in the file just built; buildUploadJson sets it, and it is added to
   * pointsUploaded only after a 200 response.
   */
  private int pointsInFile = 0;

  /**
   * Reset only in uploadLog, so it counts failures across every driver, level and file in one run,
   * and failures on one file use up attempts for later files.
   */
  private int retryCount = 0;

  /**
   * Per-level statistics, zeroed before each level's file loop and reported in the debug summary
   * when any points were sent.
   */
  private int pointsUploaded = 0;

  private int filesUploaded = 0;

  private long bytesUploaded = 0;

  private long lastTimestampUploaded = 0L;

  /**
   * First parsed entry timestamp of the last file built. Because buildUploadJson sets it before
   * uploadLogFiles compares against it, a file is posted only when its name timestamp is at least
   * its own first entry's timestamp.
   */
  private long uploadCutoff = 0L;

  /**
   * Cleared when a file fails the cutoff test, which ends the file loop for the current level; it
   * is set again at the start of each level.
   */
  private boolean uploading = false;

  /**
   * Counts successful posts within one uploadLog call.
   */
  private int uploadRunCount = 0;

  /**
   * Last upload id handed out. It is loaded from shared preferences for each file, advanced by
   * buildUploadJson for DEBUG entries, and written back only after a DEBUG file is accepted.
   */
  private int uploadId = 0;

  public LogFileUploader(Context context, String driverId) {
    this.driverId = driverId;
    this.context = context;
  }

  /**
   * Called only for files whose names do not fit the timestamp.txt form, which is why the
   * 'Improper File Name' warning comes before the delete.
   */
  private void deleteFile(File file) {
    GallevoLogger.warn(
        "LogFileUploader", "deleteFile",
        Strings.startBuilder("Improper File Name ").append(file.getName()).toString()
    );
    if (!file.delete()) {
      GallevoLogger.warn(
          "LogFileUploader", "deleteFile",
          Strings.startBuilder("Unable to delete ").append(file.getName())
              .append("file").toString()
      );
    }
  }

  /**
   * Reads the number before '.txt', so 1700.txt gives 1700. Any other name gives -1 and deletes
   * the file as a side effect. A negative name such as -5.txt returns -5 and the file is kept.
   */
  private long parseTimestamp(File file) {
    String fileName = file.getName();
    if (!fileName.endsWith(".txt")) {
      deleteFile(file);
      return -1;
    }

    fileName = fileName.substring(0, fileName.length() - 4);
    try {
      return Long.parseLong(fileName);
    } catch (NumberFormatException e) {
      deleteFile(file);
      return -1;
    }
  }

  public final GallevoWorker.WorkerResult uploadLog(
      SdkLogConfig logConfig, DeviceState deviceState, Job jobInfo
  ) {

    // Both counters cover one call, so each run gets a fresh retry budget that both driver passes
    // share.
    retryCount = 0;
    uploadRunCount = 0;
    // Without a save level, the run ends as SUCCESS before any directory is touched.
    if (logConfig.saveLevel == null) {
      GallevoLogger.debugTagged(
          "LogFileUploader",
          "uploadLogForNonNullAndNullDriverID",
          "Log's Save Config is not set"
      );

      return GallevoWorker.WorkerResult.SUCCESS;
    }

    GallevoConfiguration gallevoConfiguration =
        GallevoSharedPreferences.getInstance(context).getGallevoConfiguration();
    // A missing configuration means there is no SDK key for the posts, so the run reports FAILURE.
    if (gallevoConfiguration == null) {
      return GallevoWorker.WorkerResult.FAILURE;
    }

    String sdkKey = gallevoConfiguration.getSdkKey();
    SdkLogLevel uploadLevel = logConfig.uploadLevel;
    SdkLogLevel gallevoLogLevel = GallevoLogger.getLevel();

    WorkerResult finalResult =
        uploadLogFiles(driverId, uploadLevel, gallevoLogLevel, deviceState, logConfig, sdkKey,
            jobInfo
        );
    // Stops before the second pass, so a cancelled job does not start on the driverless directory.
    if (jobInfo.isCancelled()) {
      return GallevoWorker.WorkerResult.FAILURE;
    }

    // Logs saved with no driver id live under the base directory for null; they are uploaded in
    // the same run when that directory exists.
    File file = LogFileManager.getBaseDir(context, null);
    WorkerResult uploadResultForNullDriverId = WorkerResult.SUCCESS;
    if (file.exists()) {
      uploadResultForNullDriverId =
          uploadLogFiles(
              null, uploadLevel, gallevoLogLevel, deviceState, logConfig, sdkKey, jobInfo
          );
    }
    return WorkerResults.combine(finalResult, uploadResultForNullDriverId);
  }

  /**
   * Implementation Function for upload log for a specific driverId
   */
  final WorkerResult uploadLogFiles(
      String driverId,
      SdkLogLevel uploadLevel,
      SdkLogLevel gallevoLogLevel,
      DeviceState deviceState,
      SdkLogConfig logConfig,
      String sdkKey,
      Job job
  ) {
    long startTimestamp;

    // Levels are visited in enum declaration order. Each level is flushed first so its buffered
    // entries reach disk before its files are listed.
    for (LogBufferLevel logLevel : LogBufferLevel.values()) {
      uploading = true;
      SdkLogger.flushLogs(logLevel);

      if (job.isCancelled()) {
        return GallevoWorker.WorkerResult.FAILURE;
      }
      // Levels at or under the configured upload level use the normal gate, where the wifi and
      // charging checks apply unless set to Never. If that gate fails, or if the level is above
      // the upload level but within the logger's current level, a positive debugValue still allows
      // an upload when the device passes the looser gate, which applies only checks set to Always.
      if (uploadLevel != null && logLevel.getValue() <= uploadLevel.value) {
        if (TripReplayGate.isReplayAllowed(
            logConfig.wifiStateCheck != WifiStateCheck.Never,
            logConfig.chargingStateCheck != ChargingStateCheck.Never,
            deviceState
        )) {
          startTimestamp = Clock.currentTimeMillis();
        } else if (deviceState.debugValue > 0 && TripReplayGate.isReplayAllowed(
            logConfig.wifiStateCheck == WifiStateCheck.Always,
            logConfig.chargingStateCheck == ChargingStateCheck.Always,
            deviceState
        )) {
          startTimestamp = deviceState.debugValue;
        } else {
          startTimestamp = -1;
        }
      } else if (deviceState.debugValue > 0 && logLevel.getValue() <= gallevoLogLevel.value &&
          TripReplayGate.isReplayAllowed(
              logConfig.wifiStateCheck == WifiStateCheck.Always,
              logConfig.chargingStateCheck == ChargingStateCheck.Always,
              deviceState
          )) {
        startTimestamp = deviceState.debugValue;
      } else {
        startTimestamp = -1;
      }

      // startTimestamp serves only as a flag here: -1 means this level is skipped.
      if (startTimestamp >= 0) {
        // It's time to upload.
        LogFileManager.trimCurrentFile(context, driverId, logLevel);
        File uploadDir = LogFileManager.getLogFile(context, driverId, logLevel);
        if (!uploadDir.exists()) {
          continue;
        }

        File[] fileEntry = uploadDir.listFiles();
        // Files are compared by path name, so timestamp names of equal length come out oldest
        // first.
        Arrays.sort(fileEntry);

        pointsUploaded = 0;
        filesUploaded = 0;
        bytesUploaded = 0;
        lastTimestampUploaded = 0;

        // The outer loop handles one file per pass and stops once uploading is cleared. The inner
        // loop first moves i past files already uploaded, the current.txt file, and names without
        // a positive timestamp; badly formed names are deleted there.
        for (int i = 0; i < fileEntry.length && uploading; i++) {
          for (; i < fileEntry.length; i++) {
            File file = fileEntry[i];
            if (!file.getName().startsWith("uploaded_")
                && !file.getName().startsWith("current.txt")
                && parseTimestamp(file) > 0) {
              break;
            }
          }

          if (i < fileEntry.length) {
            File logFile = fileEntry[i];
            // Parsing again returns the same value, since this name already passed.
            long timestamp = parseTimestamp(logFile);
            WorkerResult result;
            String fileContents = "";
            pointsInFile = 0;
            final GallevoSharedPreferences gallevoSharedPreferences = GallevoSharedPreferences.getInstance(context);
            // Each file starts from the persisted counter, so ids added to a file that is not
            // accepted are issued again next time.
            uploadId = gallevoSharedPreferences.getLogUploadIdCounter();

            try (FileInputStream inputStream = new FileInputStream(logFile)) {
              fileContents = buildUploadJson(logLevel, inputStream);
            } catch (IOException e) {
              GallevoLogger.warn(
                  "LogFileUploader",
                  "readFromFile", "Unable to read in a File:" + logLevel
              );
              fileContents = "";
            } catch (JSONException e) {
              GallevoLogger.warn(
                  "LogFileUploader",
                  "readFromFile", "Unable to make jsonObject of Sdklog:" + logLevel
              );
              fileContents = "";
            }

            // An unreadable or empty file counts as success and keeps its name, so it stays in
            // place and is read again on a later run.
            if (fileContents.length() == 0) {
              result = GallevoWorker.WorkerResult.SUCCESS;
            } else if (timestamp >= uploadCutoff) {
              // The loop ends on the first 200 response or when the shared retry budget is spent;
              // with two earlier failures in this run, this file gets a single attempt.
              while (retryCount < MAX_RETRY_COUNT) {
                if (job.isCancelled()) {
                  return GallevoWorker.WorkerResult.FAILURE;
                }
                HttpResponse res = HttpClient.postLog(context, fileContents, sdkKey);

                if (res.statusCode == HttpURLConnection.HTTP_OK) {
                  lastTimestampUploaded = timestamp;
                  pointsUploaded += pointsInFile;
                  if (LogBufferLevel.DEBUG == logLevel) {
                    // Only DEBUG bodies get upload ids in buildUploadJson, so only they advance
                    // the stored counter.
                    gallevoSharedPreferences.setLogUploadIdCounter(uploadId);
                  }
                  filesUploaded += 1;
                  uploadRunCount += 1;
                  bytesUploaded += logFile.length();
                  // The prefix makes the file loop skip this file on later runs; if the rename
                  // fails, the file can be posted again.
                  File newName = new File(uploadDir, Strings.startBuilder("uploaded_")
                      .append(logFile.getName()).toString());
                  if (!logFile.renameTo(newName)) {
                    GallevoLogger.warn(
                        "LogFileUploader",
                        "uploadFile",
                        Strings.startBuilder("Unable to rename Current file:")
                            .append(logFile.getName())
                            .toString()
                    );
                  }
                  break;
                } else {
                  retryCount++;
                  GallevoLogger.warn(
                      "LogFileUploader",
                      "uploadFile",
                      "SdkLog upload failed with status: %d",
                      res.statusCode
                  );
                }
              }
              // RETRY is returned at once, leaving the remaining files and levels for the next
              // run.
              if (retryCount >= MAX_RETRY_COUNT) {
                result = WorkerResult.RETRY;
              } else {
                result = WorkerResult.SUCCESS;
              }
            } else {
              uploading = false;
              result = WorkerResult.SUCCESS;
            }
            if (job.isCancelled()) {
              return GallevoWorker.WorkerResult.FAILURE;
            }
            if (result != WorkerResult.SUCCESS) {
              return result;
            }
          }
        }

        if (pointsUploaded > 0) {
          GallevoLogger
              .debugTagged(
                  "LogFileUploader", "uploadLog",
                  "Uploaded Log data: "
                      + "points: %d  "
                      + "files: %d  "
                      + "bytes: %d  "
                      + "lastTimestampUploaded: %d  "
                      + "for Level %s ",
                  pointsUploaded, filesUploaded, bytesUploaded, lastTimestampUploaded,
                  logLevel.name()
              );
        }
      }
    }
    // Reached when every level is done or skipped without a RETRY or a cancellation.
    return WorkerResult.SUCCESS;
  }

  /**
   * Expects gzip text whose first line is a JSON header and whose remaining lines hold one JSON
   * entry each. Returns the request body, or an empty string when the data is empty, has no header
   * line, has no entries, or has no entry line that parses.
   */
  private String buildUploadJson(LogBufferLevel logLevel, InputStream inputStream)
      throws IOException, JSONException {
    GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream);
    String fileContent = FileUtils.readText(gzipInputStream);

    if (fileContent.length() <= 0) {
      return "";
    }

    int newlinePos = fileContent.indexOf('\n');
    if (newlinePos == -1) {
      return "";
    }

    String headerStr = fileContent.substring(0, newlinePos);
    LogHeader header = LogHeader.fromJson(headerStr);
    if (header == null) {
      return "";
    }

    header = LogHeader.withCurrentIds(context, header);
    // A newline as the very last character means a header with no entries.
    if (newlinePos == fileContent.length() - 1) {
      return "";
    }

    String logsStr = fileContent.substring(newlinePos + 1);

    // Scans forward for the first line that parses. Example: with 'bad\n{a}\n', the first pass
    // reads 'bad' at 0..3 and fails, and the second starts at 4 and reads '{a}'. A line is read
    // here only if a newline follows it; running out of newlines returns empty.
    int firstPos = -1;
    SdkLogEntry firstLog = null;
    do {
      firstPos += 1;
      newlinePos = logsStr.indexOf('\n', firstPos);
      if (newlinePos == -1) {
        return "";
      }
      String firstLogStr = logsStr.substring(firstPos, newlinePos);
      try {
        firstLog = SdkLogEntry.fromJson(firstLogStr);
        firstPos = newlinePos;
      } catch (JSONException e) {
        // Ignore parse error and try the next line.
        firstLog = null;
        firstPos = newlinePos;
      }
    } while (firstLog == null);

    // Scans backward for the last line that parses. For '{a}\n{b}\n' (length 8), the first
    // candidate is the empty text after the newline at 7; if that fails, the next pass finds the
    // newline at 3 and reads '{b}'. When no earlier newline is left, firstLog is reused.
    int lastPos = logsStr.length();
    SdkLogEntry lastLog = null;
    do {
      lastPos -= 1;
      newlinePos = logsStr.lastIndexOf('\n', lastPos);
      if (newlinePos == -1) {
        lastLog = firstLog;
        lastPos = newlinePos;
      } else {
        String lastLogStr = logsStr.substring(newlinePos + 1, lastPos + 1);
        try {
          lastLog = SdkLogEntry.fromJson(lastLogStr);
          lastPos = newlinePos;
        } catch (JSONException e) {
          // Ignore parse error and try the second last line.
          lastLog = null;
          lastPos = newlinePos;
        }
      }
    } while (lastLog == null);

    StringBuilder logs = new StringBuilder();
    logs.append("[");
    // Turns newline-separated entries into a JSON array: a comma goes before each newline except a
    // final one, and pointsInFile counts those commas. For DEBUG, each '}' directly before a
    // newline gets ,"upload_id":N inserted, where N is pre-incremented and wraps so that MAX_VALUE
    // is followed by 1.
    for (int pos = 0; pos < logsStr.length(); pos++) {
      if (logLevel == LogBufferLevel.DEBUG
          && logsStr.charAt(pos) == '}'
          && pos + 1 < logsStr.length()
          && logsStr.charAt(pos + 1) == '\n') {
        if (uploadId == Integer.MAX_VALUE) {
          uploadId = 0;
        }
        logs.append(",\"upload_id\":").append(++uploadId);
      } else if (logsStr.charAt(pos) == '\n' && pos != logsStr.length() - 1) {
        logs.append(',');
        pointsInFile++;
      }
      logs.append(logsStr.charAt(pos));
    }
    // Drops the last character, which is the trailing newline for well-formed data, before closing
    // the array. Example: '{a}\n{b}\n' becomes '[{a},\n{b}]', or with DEBUG and uploadId 5,
    // '[{a,"upload_id":6},\n{b,"upload_id":7}]'.
    String jsonStr = StringUtils.concat(logs.substring(0, logs.length() - 1), "]");

    JSONObject object = new JSONObject();
    // The first and last parsed entries supply the time span placed in the key, along with the
    // level value.
    JSONObject key = header.toUploadJson(driverId, logLevel.getValue(),
        firstLog.getTimestamp(), lastLog.getTimestamp());

    object.put("type", "SdkLog");
    object.put("key", key);
    // The array is stored as a string value, so it is escaped text inside the outer JSON rather
    // than a nested array.
    object.put("value", jsonStr);

    // Set last, so only a fully built body updates the cutoff that uploadLogFiles compares next.
    uploadCutoff = firstLog.getTimestamp();

    return object.toString();
  }
}
