/*
 * Stores trip classification rows in one JSON file, modefi/tripClassifierDb under the SDK
 * directory, holding a version, lastGcTs and a trips array; blob files live under modefi/blobs.
 * saveTrip, findTrip and removeTripsBefore each re-read the whole file under a static lock, change
 * the in-memory Batch and write it all back where needed; create takes the same lock around its
 * garbage pass. A missing file is created with version 1, lastGcTs -1 and no trips. Unreadable or
 * malformed content degrades to a fresh Batch instead of throwing.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TripClassifierStore {
  /**
   * Static, so it serialises work across all store instances, which share the same files.
   */
  private static final Object lock    = new Object();
  private final Context       appContext;

  private TripClassifierStore(Context context) {
    appContext = context;
  }

  public static TripClassifierStore create(Context context) {
    TripClassifierStore store = new TripClassifierStore(context);

    // remove any old blobs
    synchronized (lock) {
      store.collectGarbage();
    }
    return store;
  }

  private static String blobDirectory() {
    return "modefi/blobs";
  }

  /**
   * Blob ids become file names directly; for example, id abc maps to modefi/blobs/abc relative to
   * the SDK directory.
   */
  private static String blobPath(String id) {
    String dir = blobDirectory();
    return dir + "/" + id;
  }

  /**
   * Writes data as UTF-8 to the blob file for fileName, creating modefi/blobs if needed. Directory
   * or IO failures are logged and the method returns without throwing.
   */
  private void writeBlob(String fileName, String data) {
    File rootDir     = FileUtils.getSdkDirectory(appContext);
    String dirPath = blobDirectory();
    File file     = new File(rootDir, blobPath(fileName));
    File parentDir = file.getAbsoluteFile().getParentFile();
    if (parentDir == null) {
      GallevoLogger.debugTagged(
          "MdfTripClassificationDataStore",
          "insertBlob",
          StringUtils.concat("cannot create blob store dir : ", dirPath));
      return;
    }
    // mkdirs is attempted only when the parent is missing or is not a directory; if it returns
    // false, the write is abandoned.
    if (!(parentDir.exists() && parentDir.isDirectory())) {
      if (!file.getAbsoluteFile().getParentFile().mkdirs()) {
        GallevoLogger.debugTagged(
            "MdfTripClassificationDataStore",
            "insertBlob",
            StringUtils.concat("cannot create blob store dir : ", dirPath));
        return;
      }
    }
    try {
      FileUtils.writeBytes(file, data.getBytes(StandardCharsets.UTF_8));
    }
    catch (IOException e) {
      GallevoLogger.debugTagged(
          "MdfTripClassificationDataStore",
          "insertBlob",
          Strings.startBuilder("Unable to write to file - IOException: ")
              .append(e.getMessage())
              .toString());
    }
  }

  /**
   * Replaces any stored row that has the same key under TripClassificationRow.isSameKey with the
   * given row, which is appended at the end of the list.
   */
  public void saveTrip(TripClassificationRow row) {
    HashMap<String, String> blobs = new HashMap<>();

    synchronized (lock) {
      // write all the blobs
      for (Map.Entry<String, String> entry : blobs.entrySet()) {
        String id = entry.getKey();
        String data = entry.getValue();
        writeBlob(id, data);
        row.addBlobId(id);
      }

      Batch batch = readDb();

      // remove any existing trip
      ArrayList<TripClassificationRow> trips = batch.items;
      for (TripClassificationRow existing : trips) {
        if (TripClassificationRow.isSameKey(existing, row)) {
          // Breaking right after the remove stops the for-each iterator from advancing over a
          // modified list, which would throw ConcurrentModificationException; only the first
          // matching row is replaced.
          trips.remove(existing);
          break;
        }
      }

      trips.add(row);
      writeDb(batch);
    }
  }

  /**
   * Returns the stored row sharing the argument's key, or the argument itself when nothing
   * matches, so a non-null argument never yields null.
   */
  public TripClassificationRow findTrip(TripClassificationRow trip) {
    TripClassificationRow result = null;

    synchronized (lock) {
      ArrayList<TripClassificationRow> trips = readDb().items;
      for (TripClassificationRow existing : trips) {
        if (TripClassificationRow.isSameKey(existing, trip)) {
          result = existing;
          break;
        }
      }
    }
    if (result == null) {
      result = trip;
    }
    return result;
  }

  public void removeTripsBefore(long timestamp) {
    synchronized (lock) {
      pruneTrips(timestamp);
    }
  }

  /**
   * Callers must already hold the lock. The cutoff is inclusive.
   */
  private void pruneTrips(long timestamp) {
    Batch batch = readDb();

    ArrayList<TripClassificationRow> trips = batch.items;
    HashSet<TripClassificationRow> remove = new HashSet<>();

    // gather all the trip to remove
    for (int i = 0; i < trips.size(); i++) {
      TripClassificationRow trip = trips.get(i);
      if (trip.getTimestamp() <= timestamp) {
        // A blob that is already gone is skipped, and the result of delete is not checked.
        for (String blobId : trip.getBlobIds()) {
          File existing = new File(FileUtils.getSdkDirectory(appContext), blobPath(blobId));
          if (existing.exists()) {
            new File(FileUtils.getSdkDirectory(appContext), blobPath(blobId)).delete();
          }
        }
        remove.add(trip);
      }
    }

    // remove them
    for (TripClassificationRow trip : remove) {
      trips.remove(trip);
    }

    writeDb(batch);
  }

  /**
   * Takes no lock itself; create wraps its call in the lock.
   */
  public void collectGarbage() {
    Batch batch = readDb();
    long now = Clock.currentTimeMillis();
    // 1000 * 60 * 60 * 24 is 86,400,000 ms, one day. A pass within a day of the recorded one
    // changes nothing. When the current time is past one day, a lastGcTs of -1 from a new file
    // lets the pass run.
    if (now - batch.lastTimestamp <= 1000 * 60 * 60 * 24) {
      return;
    }

    // gather all the good files
    HashSet<String> good = new HashSet<>();
    File dir = FileUtils.getSdkDirectory(appContext);
    for (TripClassificationRow trip : batch.items) {
      for (String blobId : trip.getBlobIds()) {
        File existing = new File(dir, blobPath(blobId));
        good.add(existing.getAbsolutePath());
      }
    }

    // remove any extraneous files
    if (!good.isEmpty()) {
      File blobDir = new File(dir, blobDirectory());
      if (blobDir.exists() && blobDir.isDirectory()) {
        for (File file : blobDir.listFiles()) {
          if (!good.contains(file.getAbsolutePath())) {
            file.delete();
          }
        }
      }
    }

    batch.lastTimestamp = now;
    writeDb(batch);
  }

  /**
   * On first use this writes the default file and then reads it back, so a new store starts from
   * version 1, lastGcTs -1 and no trips.
   */
  private Batch readDb() {
    // ensure the file exists
    File rootDir = FileUtils.getSdkDirectory(appContext);
    File file = new File(rootDir, "modefi/tripClassifierDb");
    String content = null;
    if (!file.exists()) {
      content =
          "{" +
              "\"version\": 1, " +
              "\"lastGcTs\": -1, " +
              "\"trips\": []" +
              "}";
      writeDbFile(content);
    }

    try (FileInputStream in = new FileInputStream(file)) {
      content = FileUtils.readText(in);
    }
    catch (IOException e) {
      GallevoLogger.debugTagged(
          "MdfTripClassificationDataStore",
          "getDbFileContents",
          Strings.startBuilder("Exception occurred when reading the file: ")
              .append(e.getMessage())
              .toString());
      content = null;
    }

    // A read failure, like the unparseable-JSON case below, yields a fresh Batch, and a later
    // writeDb of that batch replaces the file contents.
    if (content == null) {
      return new Batch();
    }

    Batch batch = new Batch();
    JSONObject json;
    try {
      json = new JSONObject(content);
    }
    catch (JSONException e) {
      GallevoLogger.debugTagged(
          "MdfTripClassificationDataStoreContent",
          "fromJsonString",
          Strings.startBuilder("error parsing db json")
              .append(e.getLocalizedMessage())
              .toString());
      return batch;
    }

    // Each field is parsed in its own try block, so a missing or mistyped field leaves the others
    // intact. A trip that fails to parse ends the loop but keeps the rows already added.
    try {
      batch.version = json.getInt("version");
    }
    catch (JSONException e) {
      GallevoLogger.debugTagged("MdfTripClassificationDataStoreContent",
          "fromJsonString",
          Log.getStackTraceString(e));
    }
    try {
      batch.lastTimestamp = json.getInt("lastGcTs");
    }
    catch (JSONException e) {
      GallevoLogger.debugTagged("MdfTripClassificationDataStoreContent",
          "fromJsonString",
          Log.getStackTraceString(e));
    }
    JSONArray tripArr;
    try {
      tripArr = json.getJSONArray("trips");

      for (int i = 0; i < tripArr.length(); i++) {
        JSONObject tripJson = tripArr.getJSONObject(i);
        TripClassificationRow row = TripClassificationRow.fromJson(tripJson);
        batch.items.add(row);
      }
    }
    catch (JSONException e) {
      GallevoLogger.debugTagged("MdfTripClassificationDataStoreContent",
          "fromJsonString",
          Log.getStackTraceString(e));
    }
    return batch;
  }

  /**
   * Serialises every row with toJson. If building the JSON fails, it writes the empty default
   * layout instead, which drops every stored trip.
   */
  private void writeDb(Batch batch) {
    JSONArray arr = new JSONArray();
    JSONObject json = new JSONObject();

    for (int i = 0; i < batch.items.size(); i++) {
      arr.put(batch.items.get(i).toJson());
    }

    String content = null;
    try {
      json.put("version", batch.version);
      json.put("lastGcTs", batch.lastTimestamp);
      json.put("trips", arr);
      content = json.toString();
    }
    catch (JSONException e) {
      e.printStackTrace();

      content = "{" +
          "\"version\": 1, " +
          "\"lastGcTs\": -1, " +
          "\"trips\": []" +
          "}";
    }
    writeDbFile(content);
  }

  /**
   * Used both by readDb's first-use creation and by writeDb. Failures to create the directory or
   * write the bytes are logged and swallowed.
   */
  private void writeDbFile(String content) {
    String fName = "modefi/tripClassifierDb";
    File rootDir = FileUtils.getSdkDirectory(appContext);
    File file = new File(rootDir, fName);
    File parentFile = file.getAbsoluteFile().getParentFile();
    if (parentFile == null) {
      GallevoLogger.debugTagged("MdfTripClassificationDataStore",
                        "setFileContents",
                        "MdfPublicTransport: Not able to create JSON file");
      return;
    }
    // The empty branch is taken when the directory already exists or mkdirs has just created it;
    // mkdirs runs only when the first test fails.
    if (parentFile.exists() && parentFile.isDirectory()
        || file.getAbsoluteFile().getParentFile().mkdirs()) {
      // parent directory is ready
    }
    else {
      GallevoLogger.debugTagged("MdfTripClassificationDataStore",
          "setFileContents",
          "MdfPublicTransport: Not able to create JSON file");
      return;
    }


    try {
      FileUtils.writeBytes(file, content.getBytes(StandardCharsets.UTF_8));
    }
    catch (FileNotFoundException e) {
      GallevoLogger.debugTagged("MdfTripClassificationDataStore",
                        "setFileContents",
                        Strings.startBuilder("Unable to write to file - FileNotFoundException: ")
                            .append(e.getMessage()).toString());
    }
    catch (IOException e) {
      GallevoLogger.debugTagged("MdfTripClassificationDataStore",
                        "setFileContents",
                        Strings.startBuilder("Unable to write to file - IOException: ")
                            .append(e.getMessage()).toString());
    }
    catch (SecurityException e) {
      GallevoLogger.debugTagged("MdfTripClassificationDataStore",
          "setFileContents",
          Strings.startBuilder("Unable to write to file - SecurityException: ")
              .append(e.getMessage()).toString());
    }
  }
}
