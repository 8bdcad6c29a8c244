/*
 * For each given driver id, opens that driver's DataStore, runs an upload when the store has a
 * driver point, then checks whether any enabled data type still has items after its upload
 * watermark. If none do, or uploads are disabled by manifest flags, the driver's database and log
 * folder are deleted. Otherwise the data is kept. Every path that opens the store closes it before
 * moving on or returning. The result is FAILURE for null ids or an id equal to the config key,
 * RETRY when the upload fails or the job is cancelled, and SUCCESS otherwise.
 */
package com.gallevo.sdk.internal;

import android.content.Context;

import androidx.work.Constraints;

import com.amazonaws.auth.BasicAWSCredentials;
import com.gallevo.sdk.data.ClientSnapshot;
import com.gallevo.sdk.data.Driver;
import com.gallevo.sdk.database.GallevoSharedPreferences;
import com.gallevo.sdk.services.PreferentialJobScheduler;
import com.gallevo.sdk.services.GallevoWorker;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;

import kotlinx.coroutines.Job;

/**
 * Job responsible for cleaning up old stale instances of user's data.
 */
public final class LameDuckCleanUp {
    private Context context;
    private String driverId;

    /**
     * Instances only carry the context and driver id for one pass of the runCleanUp loop.
     */
    private LameDuckCleanUp(Context context, String driverId) {
        this.context = context;
        this.driverId = driverId;
    }

    private final static String TAG = "LameDuckCleanUpTask";

    /**
     * Enabled types missing from DataTypeMapper's list are skipped in the pending-data check.
     */
    private static final EnumSet<DataType> uploadableTypes = EnumSet.copyOf(DataTypeMapper.getDataTypes());

    /**
     * Drivers are handled in array order, and any early return leaves the remaining ids untouched.
     * An empty array skips the loop and returns SUCCESS.
     */
    public static GallevoWorker.WorkerResult runCleanUp(Context context, String[] driverIds,
                                                         Job job) {
        if (driverIds == null) {
            GallevoLogger.debugTagged(TAG, "runCleanUpTask",
                    "Couldn't fetch the driver id for lame duck task.");
            return GallevoWorker.WorkerResult.FAILURE;
        }
        for (String driverId : driverIds) {
            LameDuckCleanUp cleanupTask = new LameDuckCleanUp(context, driverId);
            GallevoLogger.debugTagged(TAG, "runJob", "lameDuckCleanUpTask running");
            GallevoSharedPreferences gallevoPreferences = GallevoSharedPreferences.getInstance(cleanupTask.context);
            // An id equal to the SDK config key ends the whole run with FAILURE before its store
            // is opened, so later ids are not visited.
            if (gallevoPreferences.getSdkConfigKey().equals(cleanupTask.driverId)) {
                return GallevoWorker.WorkerResult.FAILURE;
            }

            DataStore datastore = DataStore.open(cleanupTask.context, cleanupTask.driverId);

            // The uploader is only tested for null here; a null result means the store has no
            // Driver point and the upload step is skipped.
            SqsUploader finalUploader = getUploader(datastore,
                    cleanupTask.driverId, gallevoPreferences.getSdkConfig().sdkKey);

            // When a Driver point exists, any UploaderTask result other than SUCCESS keeps the
            // data and asks for a retry.
            if (finalUploader != null && (new UploaderTask(cleanupTask.context)
                    .runUploader(job) != GallevoWorker.WorkerResult.SUCCESS)) {
                datastore.close();
                return GallevoWorker.WorkerResult.RETRY;
            }

            SdkConfig sdkConfig = gallevoPreferences.getSdkConfig();
            UploadSdkConfig uploadSdkConfig = sdkConfig.upload;
            boolean pendingData = false;
            // Without an upload config or enabled-type list, pendingData stays false and the store
            // is deleted below.
            if (uploadSdkConfig != null && uploadSdkConfig.enabledTypesUploadConfig != null) {
                ClientSnapshot clientSnapshot = datastore.getClientSnapshot();
                long now = Clock.currentTimeMillis();
                final TripDataFetcher tripDataFetcher = new TripDataFetcher(datastore, sdkConfig);
                for (DataTypeUploadConfig config : uploadSdkConfig.enabledTypesUploadConfig) {
                    // Cancellation is checked before each type, so a cancelled job closes the
                    // store and returns RETRY without deleting anything.
                    if (job.isCancelled()) {
                        datastore.close();
                        return GallevoWorker.WorkerResult.RETRY;
                    }
                    DataType dataType = config.dataType;
                    if (!uploadableTypes.contains(dataType)) {
                        continue;
                    }
                    if (dataType == DataType.ClientSnapshot) {
                        continue;
                    }
                    // Fetches at most one item after the watermark. For a watermark of 5000, the
                    // range is 5001 to now. A single item proves pending data, and the loop stops
                    // scanning other types.
                    if (!tripDataFetcher.fetchItems(dataType,
                            clientSnapshot.getUploadWatermark(dataType) + 1,
                            now, 1).isEmpty()) {
                        pendingData = true;
                        break;
                    }
                }
            }

            // Upload being disabled forces deletion even when pending data was found.
            if (!pendingData || ManifestFlags.isUploadDisabled(cleanupTask.context)) {
                // Close the data store before deleting its database and folder.
                final String dataStoreFilePath = datastore.getFilePath();
                datastore.close();

                GallevoLogger.debugTagged(TAG, "runJob", "Deleting DB: " + dataStoreFilePath);
                // A failed delete does not stop the run; the log folder is still handled.
                boolean deleted = cleanupTask.context.deleteDatabase(DataStore.databaseNameFor(cleanupTask.driverId));
                if (!deleted) {
                    new RuntimeException("Could not delete lame-duck DB: " + dataStoreFilePath + " driverId: " + cleanupTask.driverId);
                }

                File driverLogDir = LogFileManager.getBaseDir(cleanupTask.context, cleanupTask.driverId);
                // A missing folder is skipped. A folder that cannot be deleted is only logged, and
                // the run continues.
                if (driverLogDir.exists() && !SdkUtils.deleteRecursively(driverLogDir)) {
                    GallevoLogger.error(TAG, "runJob",
                            Strings.startBuilder("Unable to delete Driver Folder ").append(cleanupTask.driverId).toString());
                }
            } else {
                // Pending data stays on disk for a later run, and this driver still counts toward
                // SUCCESS.
                datastore.close();
            }
        }
        return GallevoWorker.WorkerResult.SUCCESS;
    }

    // Returns null when the data store holds no driver point to upload with.
    private static SqsUploader getUploader(DataStore datastore, String driverId, String sdkKey) {
        // The key is parsed into AWS access and secret keys before the store is checked for a
        // Driver point.
        SdkKey awsConfig = SdkConfigUtil.parseSdkKey(sdkKey);
        // Takes at most one Driver point between time 0 and now; its application and user ids feed
        // the uploader.
        ArrayList driverPoints = datastore.getDataPoints(Driver.class, 0L, Clock.currentTimeMillis(), 1);
        if (driverPoints.isEmpty()) {
            GallevoLogger.debugTagged(TAG, "getUploader",
                    StringUtils.concat("No driver point; skipping upload and cleaning db for: ", driverId));
            return null;
        }
        Driver driver = (Driver) driverPoints.get(0);
        BasicAWSCredentials credentials = new BasicAWSCredentials(awsConfig.awsAccessKey, awsConfig.awsSecretKey);
        return SqsUploader.createFromConfig(driver.applicationId, driverId, driver.userId, awsConfig, credentials);
    }

    /**
     * Taken from the LAME_DUCK_WATERMARK job type's required constraint.
     */
    public static final Constraints constraints = PreferentialJobScheduler.JobType.LAME_DUCK_WATERMARK.getRequiredConstraint();
}
