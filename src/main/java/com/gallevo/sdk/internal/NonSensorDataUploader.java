/*
 * Uploads the SDK's non-sensor data in one worker run and tells the worker whether to succeed or
 * retry. upload() checks the manifest switch, loads the SdkConfig, captures one DeviceState, sends
 * collision data first, then calls uploadData, and afterwards sends log files and debug data
 * whatever uploadData returned. uploadData works in three passes: per-type uploads from each
 * type's upload watermark, uploads of padded time windows around detected events, and the client
 * snapshot last. Both data passes go through uploadDataAndSaveSnapshot, which uploads batch by
 * batch and saves the ClientSnapshot with advanced watermarks after each acknowledged batch, so
 * progress carries over to later runs.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.content.Intent;

import com.gallevo.sdk.data.ClientSnapshot;
import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.database.GallevoSharedPreferences;
import com.gallevo.sdk.manager.CollisionUploader;
import com.gallevo.sdk.services.GallevoWorker.WorkerResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlinx.coroutines.Job;

public final class NonSensorDataUploader extends ComponentBase {

    /**
     * Built once at class load from DataTypeMapper; in the watermark pass, types outside this set
     * are skipped.
     */
    private static final EnumSet<DataType> SUPPORTED_DATA_TYPES = EnumSet.copyOf(DataTypeMapper.getDataTypes());
    /**
     * Counts failed batch uploads across every call on this instance and is only ever incremented
     * in this class. Once it reaches 3, each later call to uploadDataAndSaveSnapshot returns RETRY
     * without uploading.
     */
    private int failureCount = 0;
    private final DataStore dataStore;
    private final DebugDataUploader dataUploader;
    private SqsUploader uploader;
    private LogFileUploader tripDataUploader;
    private ClientSnapshot clientSnapshot;
    private String userId;
    private Context context;
    /**
     * Padding added before and after each event when building the upload time ranges.
     */
    static final long EVENT_MERGE_WINDOW_MS = TimeUnit.SECONDS.toMillis(12);

    public static final int NO_RETRY_LIMIT = 0;

    /**
     * Reads the driver id once here, so userId and the LogFileUploader built with it stay fixed
     * for this instance. The uploader from SqsUploader.createInstance may be null, and upload()
     * checks for that case.
     */
    public NonSensorDataUploader(Context context,
                                 DataStore dataStore,
                                 ClientSnapshot clientSnapshot,
                                 Job job) {
        super(context, dataStore, clientSnapshot, job);
        this.context = context;
        this.clientSnapshot = clientSnapshot;
        GallevoSharedPreferences preferences =
                GallevoSharedPreferences.getInstance(this.context);
        this.dataStore = dataStore;
        this.userId = preferences.getDriverId();
        this.dataUploader = new DebugDataUploader(context, dataStore.getDebugDataStore());
        this.tripDataUploader = new LogFileUploader(context, userId);

        this.uploader = SqsUploader.createInstance(this.context);
    }

    public WorkerResult upload() {
        GallevoLogger.debugTagged("NonSensorDataUploader", "upload", "Starting non sensor data upload");

        // When the manifest disables uploads, the run reports SUCCESS without sending anything,
        // including logs and debug data.
        if (ManifestFlags.isUploadDisabled(context)) {
            return WorkerResult.SUCCESS;
        }

        SdkConfig config = GallevoSharedPreferences.getInstance(this.context).
                getSdkConfig();

        UploadSdkConfig uploadConfig = config.upload;
        // Device state is captured once and passed to every pass, so a network or charging change
        // during the run is not seen until the next run.
        DeviceState deviceState = DeviceState.capture(this.context, uploadConfig);
        Job job = getCoroutineJob();

        // Without an uploader, only logs and debug data go out, and RETRY asks the worker to run
        // again.
        if (this.uploader == null) {
            tripDataUploader.uploadLog(SdkConfigUtil.getLogConfig(config), deviceState, job);
            dataUploader.upload(uploadConfig, job);
            GallevoLogger.debugTagged("NonSensorDataUploader", "upload", "uploader " +
                    "is NULL. Cannot continue uploader task.");
            return WorkerResult.RETRY;
        }

        WorkerResult collisionResult = CollisionUploader.getInstance()
                .upload(context, dataStore, job, uploader);
        // A collision result other than SUCCESS is returned as is, before any other data and
        // before logs are sent.
        if (collisionResult != WorkerResult.SUCCESS) {
            return collisionResult;
        }

        WorkerResult result;
        try {
            GallevoLogger.debugTagged("NonSensorDataUploader", "upload", "uploaderTask running for: " + userId);
            result = uploadData(config, deviceState, job);
        } catch (InterruptedException e) {
            return WorkerResult.FAILURE;
        }

        // Try to upload debug data regardless of uploaderTask results
        WorkerResult logResult = tripDataUploader.uploadLog(SdkConfigUtil.getLogConfig(config),
                deviceState, job);

        dataUploader.upload(uploadConfig, job);

        // A cancellation noticed after the uploads still turns the whole run into FAILURE,
        // whatever the upload results were.
        if (job.isCancelled()) {
            return WorkerResult.FAILURE;
        }

        return WorkerResults.combine(result, logResult);
    }

    private WorkerResult uploadData(SdkConfig config,
                                    DeviceState currentState,
                                    Job job) throws InterruptedException {

        UploadSdkConfig uploadConfig = config.upload;

        TripDataFetcher fetcher = new TripDataFetcher(dataStore, config);
        // Counter reading taken at the start, used only to log the bytes sent by this call.
        long bytesUploadedAtStart = uploader.getBytesUploaded();

        WorkerResult watermarkResult = WorkerResult.SUCCESS;
        List<DataTypeUploadConfig> dataTypeUploadConfigList = uploadConfig.enabledTypesUploadConfig;
        // Upload all the data since watermark unless job is cancelled.
        if (dataTypeUploadConfigList != null && !dataTypeUploadConfigList.isEmpty()) {
            for (DataTypeUploadConfig dataTypeUploadConfig : dataTypeUploadConfigList) {
                if (job.isCancelled()) {
                    throw new InterruptedException();
                }
                // Sensor types are left to SensorDataUploader and skipped here.
                if (SensorDataUploader.getSensorTypes().contains(dataTypeUploadConfig.dataType)) {
                    continue;
                }

                if (!SUPPORTED_DATA_TYPES.contains(dataTypeUploadConfig.dataType)) {
                    continue;
                }

                DataType dataType = dataTypeUploadConfig.dataType;
                if (dataType == null) {
                    continue;
                }

                if (dataType == DataType.ClientSnapshot) {
                    continue; // Upload Client Snapshot at the end
                }

                // A non-positive bound skips the type for this run; otherwise data from just past
                // the type's upload watermark up to this bound is uploaded.
                long upperBoundTimestamp = TripReplayGate.computeReplayStart(dataTypeUploadConfig,
                        currentState);
                if (upperBoundTimestamp <= 0) {
                    continue;
                }

                watermarkResult = uploadDataAndSaveSnapshot(dataType, fetcher,
                        upperBoundTimestamp, currentState, null/* eventTimeRanges */,
                        job, false /* use watermark */);
                // The first type that does not succeed stops the pass, and its result is returned
                // before events and snapshot are handled.
                if (watermarkResult != WorkerResult.SUCCESS) {
                    break;
                }
            }
        } else {
            watermarkResult = WorkerResult.SUCCESS;
        }

        if (WorkerResult.SUCCESS != watermarkResult) {
            return watermarkResult;
        }

        // Upload non sensor data around detected events.
        WorkerResult eventResult = WorkerResult.SUCCESS;
        EventDataUploadConfig eventDataUploadConfig = uploadConfig.eventDataUploadConfig;
        if (eventDataUploadConfig != null &&
                eventDataUploadConfig.eventDetectorIds != null) {
            // Upload event related data, given user configuration, if any.
            List<DataTypeUploadConfig> enabledUploadTypes = eventDataUploadConfig.enabledUploadTypes;
            List<String> eventDetectorIds = eventDataUploadConfig.eventDetectorIds;

            if (enabledUploadTypes != null && !enabledUploadTypes.isEmpty() &&
                    !eventDetectorIds.isEmpty()) {

                // Find the lowest event data watermark over the enabled data types.
                long watermark = Long.MAX_VALUE;
                for (DataTypeUploadConfig dtConfig : enabledUploadTypes) {
                    DataType dataType = dtConfig.dataType;
                    if (dataType == null) {
                        continue;
                    }
                    final long dataTypeWatermark = clientSnapshot.getEventDataUploadWatermark(
                            dataType);
                    if (watermark > dataTypeWatermark) {
                        watermark = dataTypeWatermark;
                    }
                }
                // Merge the padded event windows from the watermark up to the end of the trip.
                long from = watermark;
                // Only the first trip found between the watermark and now is used, and events are
                // read up to its timestampEnd, so events of later trips wait for a later run.
                Trip trip = dataStore.getDataPoints(Trip.class, from, Clock.currentTimeMillis(), 1).stream().findFirst().orElse(null);
                List<TimeRange> timeRanges = new ArrayList<TimeRange>();
                if (trip != null) {
                    EventIterator<Event> events =
                            new EventIterator<>(dataStore, Event.class, from, trip.timestampEnd);
                    TimeRange current = null;
                    while (events.hasNext()) {
                        Event event = events.next();
                        if (!eventDetectorIds.contains(event.eventDetectorId)) {
                            continue;
                        }
                        // With 12 s of padding, an event from 100000 to 105000 ms gives 88000 to
                        // 117000. A next event from 125000 to 130000 gives 113000 to 142000, which
                        // starts inside the current range and ends past it, so the two merge into
                        // 88000 to 142000. An event whose padded start is after 117000 closes the
                        // current range and opens a new one, and one that ends inside it changes
                        // nothing. The merge compares only against the current range, so it relies
                        // on events arriving in increasing start order.
                        long start = event.timestamp - EVENT_MERGE_WINDOW_MS;
                        long end = event.timestampEnd + EVENT_MERGE_WINDOW_MS;
                        if (current == null) {
                            current = new TimeRange(start, end);
                        }
                        long currentEnd = current.end;
                        if (start <= currentEnd && end > currentEnd) {
                            current = new TimeRange(current.start, end);
                        } else if (start > currentEnd) {
                            timeRanges.add(current);
                            current = new TimeRange(start, end);
                        }
                    }
                    // Adds the last open range, which the loop never closes itself.
                    if (current != null) {
                        timeRanges.add(current);
                    }
                }

                if (!timeRanges.isEmpty()) {
                    for (DataTypeUploadConfig dtConfig : enabledUploadTypes) {
                        // Because currentState is fixed for the run, no network means every type
                        // is skipped and eventResult stays SUCCESS.
                        if (dtConfig.dataType == null || !currentState.networkAvailable) {
                            continue;
                        }
                        boolean canUpload = TripReplayGate.isReplayAllowed(
                                Boolean.TRUE.equals(dtConfig.onlyOnWifi),
                                Boolean.TRUE.equals(dtConfig.onlyWhenCharging), currentState);
                        if (!canUpload) {
                            continue;
                        }

                        // Upload all the data that falls in the time range
                        eventResult = uploadDataAndSaveSnapshot(dtConfig.dataType, fetcher,
                                -1, currentState, timeRanges, job, true);
                        if (eventResult != WorkerResult.SUCCESS) {
                            break;
                        }
                    }
                } else {
                    eventResult = WorkerResult.SUCCESS;
                }
            }
        }

        if (eventResult != WorkerResult.SUCCESS) {
            return eventResult;
        }

        // Upload Client Snapshot
        clientSnapshot.timestamp = Clock.currentTimeMillis();
        if (job.isCancelled()) {
            throw new InterruptedException();
        }
        // The snapshot upload is allowed only when ClientSnapshot appears in the regular enabled
        // types list, whose entry the first pass skips so that the snapshot goes last.
        boolean clientSnapshotAllowed = false;
        if (dataTypeUploadConfigList != null) {
            for (DataTypeUploadConfig dtConfig : dataTypeUploadConfigList) {
                if (dtConfig.dataType == DataType.ClientSnapshot) {
                    clientSnapshotAllowed = true;
                    break;
                }
            }
        }

        if (clientSnapshotAllowed) {
            // The acknowledged timestamp from this upload is not checked; the pass returns SUCCESS
            // either way.
            uploader.uploadDataPoints(Collections.<DataPoint>singletonList(clientSnapshot), job);
        }
        dataStore.save(clientSnapshot);
        dataStore.flush(true);

        long bytesUploadedAtEnd = uploader.getBytesUploaded();
        GallevoLogger.debugTagged("NonSensorDataUploader", "uploadData", "Uploaded bytes in this cycle: %d",
                bytesUploadedAtEnd - bytesUploadedAtStart);

        return WorkerResult.SUCCESS;
    }

    /**
     * @return worker result
     */
    private WorkerResult uploadDataAndSaveSnapshot(final DataType dataType,
            final TripDataFetcher fetcher, final long timestamp,
            final DeviceState currentState, final List<TimeRange> timeRanges,
            final Job job, final boolean useEventRanges) {
        // Stop once three uploads have failed
        while (failureCount < 3) {
            // Each iteration fetches the next batch past the advanced watermark. The loop ends on
            // an empty batch, on cancellation, which returns RETRY here instead of throwing, or
            // when failureCount reaches 3. A failed batch leaves the watermark unchanged, so the
            // same batch is fetched again.
            if (job.isCancelled()) {
                return WorkerResult.RETRY;
            }
            final List<? extends DataPoint> dataPoints;
            if (useEventRanges) {
                long timestampWatermark = clientSnapshot.getEventDataUploadWatermark(dataType);
                // Skip the time ranges that were already uploaded up to the watermark.
                List<TimeRange> filteredTimeRanges = new ArrayList<>();
                // With ranges 100 to 200 and 300 to 400: watermark 150 gives 151 to 200 plus 300
                // to 400; watermark 250 finds the second range first and keeps 300 to 400
                // unchanged; a watermark of 400 or more leaves the filtered list empty.
                int i;
                for (i = 0; i < timeRanges.size(); i++) {
                    if (timeRanges.get(i).end > timestampWatermark) {
                        break;
                    }
                }
                if (i < timeRanges.size()) {
                    // The first time range which overlaps with watermark
                    TimeRange firstTimeRange = timeRanges.get(i);
                    filteredTimeRanges.add(new TimeRange(
                            Math.max(timestampWatermark + 1, firstTimeRange.start),
                            firstTimeRange.end));
                    i++;
                    if (i < timeRanges.size()) {
                        filteredTimeRanges.addAll(timeRanges.subList(i, timeRanges.size()));
                    }
                }
                dataPoints = fetcher.fetchItemsForRanges(dataType, filteredTimeRanges);
            } else {
                // Fetches from just past the type's upload watermark up to the caller's bound, at
                // most 10000 items per batch.
                dataPoints = fetcher.fetchItems(dataType,
                        clientSnapshot.getUploadWatermark(dataType) + 1, timestamp, 10000 /* limit */);
            }
            if (dataPoints.isEmpty()) {
                break;
            }
            final long startTime = Clock.currentTimeMillis();

            final long bytesUploadedAtStart = uploader.getBytesUploaded();
            final long ackedTimestamp = uploader.uploadDataPoints(dataPoints, job);

            final long timeSpentOnUpload = Clock.currentTimeMillis() - startTime;
            // A non-positive acknowledged timestamp counts as a failed batch and reports zero
            // bytes.
            if (ackedTimestamp <= 0) {
                failureCount++;
                broadcastNetworkEvent(false, timeSpentOnUpload, currentState, 0);
            } else {
                broadcastNetworkEvent(true, timeSpentOnUpload, currentState,
                        uploader.getBytesUploaded() - bytesUploadedAtStart);

                GallevoLogger.debugTagged("NonSensorDataUploader", "uploadDataAndSaveSnapshot", "Uploader Task: " +
                        "length=" + (uploader.getBytesUploaded() - bytesUploadedAtStart) +
                        " dataType= " + "upload");

                // Updated the uploaded watermark
                final ClientSnapshot clientSnapshot = this.clientSnapshot;
                // Treats the last fetched item as the newest one.
                final long maxTimestamp = dataPoints.get(dataPoints.size() - 1).timestamp;
                // The event path advances only the event-data watermark. The regular path records
                // the newest local item and moves the upload watermark to the acknowledged
                // timestamp, which the next fetch starts after.
                if (useEventRanges) {
                    clientSnapshot.setEventDataUploadWatermark(dataType, ackedTimestamp);
                } else {
                    clientSnapshot.setMaxSavedTimestamp(dataType, maxTimestamp);
                    clientSnapshot.setUploadWatermark(dataType, ackedTimestamp);
                }
                clientSnapshot.timestamp = Clock.currentTimeMillis();
                // Saving after every batch keeps the advanced watermarks even if the run stops
                // part way.
                dataStore.save(clientSnapshot);
                dataStore.flush(true);

                GallevoLogger.debugTagged("NonSensorDataUploader", "uploadDataAndSaveSnapshot", "Updated watermark: "
                        + ackedTimestamp);
            }
        }

        // RETRY also results when earlier calls had already reached the cap.
        return (failureCount >= 3) ? WorkerResult.RETRY : WorkerResult.SUCCESS;
    }

    private void broadcastNetworkEvent(boolean success, long timeSpentMillis, DeviceState
            currentState, long bytesUploaded) {

        // Sends a local broadcast with action network_event carrying a DriveSegment that records
        // the upload outcome, Wi-Fi state, bytes sent and time spent.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);

        final DriveSegment driveSegment = new DriveSegment("upload",
                success, currentState.wifiConnected, bytesUploaded, timeSpentMillis);
        final Intent intent = new Intent();
        intent.setAction("network_event");
        intent.putExtra("network_event", driveSegment);
        localBroadcastManager.sendBroadcast(intent);
    }
}
