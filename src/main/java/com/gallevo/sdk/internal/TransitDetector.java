/*
 * Runs a TripProcessor over GPS fixes and downloaded GIS grid data to track whether a trip is
 * active. Fixes are buffered until a grid arrives; then the processor is created, started at the
 * constructor's timestamp, given the grid data and fed the buffered fixes, and later fixes go to
 * it directly. A null grid blob or a disabled state stops everything.
 */
package com.gallevo.sdk.internal;

import android.content.Context;

import com.gallevo.sdk.cpp.JDataSource;
import com.gallevo.sdk.data.HighFreqGps;
import com.gallevo.sdk.database.GallevoSharedPreferences;
import com.gallevo.sdk.manager.TripProcessor;

import java.util.ArrayList;

public final class TransitDetector {

  private static final int BUFFER_MAX_SIZE = 120;

  private final DataPointBuffer<HighFreqGps> gpsBuffer = new DataPointBuffer<>(
    BUFFER_MAX_SIZE,
    HighFreqGps.class
  );
  /**
   * Grids already requested or loaded, compared through GisGrid equality, so the same grid is not
   * loaded twice.
   */
  private final ArrayList<GisGrid> pendingSamples = new ArrayList<>();
  private final TaskScheduler dataStore;
  private DataStore settings;
  private TripProcessor detector;
  private JDataSource dataSource;
  private Context context;
  private boolean enabled;
  private boolean inTransit;
  private long startTime;

  public TransitDetector(
    DataStore settings,
    TaskScheduler database,
    long startTimestamp,
    Context context
  ) {
    this.settings = settings;
    this.context = context;
    enabled = true;
    dataStore = database;
    startTime = startTimestamp;
  }

  public final void stop(HighFreqGps gps) {
    if (detector != null) {
      detector.stopTrip(Clock.currentTimeMillis(), gps, DriveEndReason.DriveTimeout);
      // inTransit is set only here, so isInTransit stays false until stop runs with a live
      // processor.
      inTransit =
        detector.isTripActive();
      detector.close();
    }
    detector = null;
    // Nothing sets enabled back to true, so a stopped detector ignores all later fixes and grid
    // callbacks.
    enabled = false;
    dataSource = null;
    pendingSamples.clear();
  }

  public final void onLocation(final HighFreqGps gps) {
    if (enabled) {
      if (detector != null) {
        detector.processHighFreqGps(gps);
      } else {
        gpsBuffer.add(gps);
      }
      // Download Gis data.
      final GisGrid grid = new GisGrid(gps);
      // Equal grids are requested once; a failed load removes the grid, so a later fix in the same
      // cell retries it.
      if (!pendingSamples.contains(grid)) {
        pendingSamples.add(grid);
        GallevoSharedPreferences sharedPreferences =
          GallevoSharedPreferences.getInstance(context);
        String sdkKey = sharedPreferences.getGallevoConfiguration().getSdkKey();
        grid.load(
          context,
          settings.getTransitGridStore(),
          dataStore,
          sdkKey,
          new BaseGrid.LoadCallback() {
            @Override
            public void onComplete(boolean success) {
              if (success) {
                onGridFetched(grid, gps);
              } else {
                pendingSamples.remove(grid);
              }
            }
          }
        );
      }
    }
  }

  private void onGridFetched(final GisGrid grid, final HighFreqGps gps) {
    if (enabled && grid.blob != null) {
      if (detector == null) {
        dataSource = new JDataSource(settings);
        detector =
          TripProcessor.create(
            settings,
            dataStore,
            context
          );
        detector.setDataSource(dataSource);
        detector.startTrip(
          startTime,
          TripStartReason.Auto,
          null,
          false, false, false);
        GallevoLogger.debugTagged(
          "TransitDetector",
          "onGridFetch",
          "Transit detector started"
        );
      }
      // Reset runs on every fetched grid, before that grid's data is added.
      detector.reset();
      detector.addGisData(grid.blob);
      GallevoLogger.debugTagged(
        "TransitDetector",
        "onGridFetch",
        "Gis data added to transit detector"
      );

      // Replays fixes that arrived before the processor existed; once it exists, onLocation no
      // longer buffers.
      for (HighFreqGps bufferedGps : gpsBuffer.getDataPoints()) {
        detector.processHighFreqGps(bufferedGps);
      }
    } else {
      GallevoLogger.debugTagged(
        "TransitDetector",
        "onGridFetch",
        "Either transit is disabled or Gis data not added to transit detector"
      );
      // Also closes a running processor and clears the pending grids.
      stop(gps);
    }
    gpsBuffer.clear();
  }

  public final boolean isInTransit() {
    return inTransit;
  }
}
