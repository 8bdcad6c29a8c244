/*
 * Represents one whole-degree latitude/longitude cell whose binary blob is read from a local store
 * or downloaded over HTTP. load first asks the store for a saved copy of the cell. On a miss it
 * schedules a background task that calls fetchGisData, which fills blob and the two timestamps
 * from the response. The task then inserts or saves the grid in the store and posts the outcome
 * through the app context. Subclasses supply the URL, headers, cache name and fallback blob.
 */
package com.gallevo.sdk.internal;

import android.content.Context;

import com.gallevo.sdk.data.GPS;

import java.net.HttpURLConnection;

import okhttp3.Headers;

public abstract class BaseGrid {
    public final long latCell;
    public final long lonCell;

    protected abstract String getUrl();

    protected abstract Headers getHeaders();

    protected abstract String getCacheName();

    public long lastUpdateTime;

    public long lastFetchTime;

    public byte[] blob;

    /**
     * Cells come from flooring, so -33.4 becomes -34 and 12.9 becomes 12. This constructor leaves
     * both timestamps at 0 and blob null, unlike the other one.
     */
    public BaseGrid(GPS gps) {
        this.latCell = (long)Math.floor(gps.latitude);
        this.lonCell = (long)Math.floor(gps.longitude);
    }

    public BaseGrid(long latCell, long lonCell) {
        this.latCell = latCell;
        this.lonCell = lonCell;
        this.lastUpdateTime = 0;
        // A grid built from raw cell indices counts as fetched now, even though blob is still
        // null.
        this.lastFetchTime = Clock.currentTimeMillis();
        this.blob = null;
    }

    public abstract byte[] createDefaultBlob();

    /**
     * Two grids are equal only when they are the same concrete class and share both cell indices;
     * blob and timestamps are ignored.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;

        if (other == null || getClass() != other.getClass()) return false;

        BaseGrid that = (BaseGrid) other;

        if (this.latCell != that.latCell) {
            return false;
        }

        return this.lonCell == that.lonCell ? true : false;
    }

    @Override
    public int hashCode() {
        // Each long is folded to an int by XORing its high and low halves, and the two results are
        // combined as latHash * 31 + lonHash, consistent with equals on the two cells.
        long result = this.latCell;
        int r = (int)(result ^ result >>> 32);
        result = this.lonCell;
        return r * 31 + (int)(result >>> 32 ^ result);
    }

    static boolean fetchGisData(BaseGrid grid, Context context, String apiKey) {
        GallevoLogger.log("BaseGrid", "fetchGisData", "Downloading GisGrid");

        boolean isSuccess = false;
        HttpResponse httpResult = HttpClient.httpGet(
                grid.getUrl(),
                context,
                grid.getCacheName(),
                apiKey,
                grid.getHeaders());

        final int statusCode = httpResult.statusCode;
        // Status 200 stores the body and 400 swaps in the subclass default blob; both stamp fetch
        // and update time and report success. Any other status leaves the grid untouched and
        // returns false.
        if (statusCode == HttpURLConnection.HTTP_OK) {
            grid.blob = httpResult.body;
            grid.lastFetchTime = grid.lastUpdateTime = Clock.currentTimeMillis();
            isSuccess = true;
        } else if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
            GallevoLogger.log("BaseGrid", "fetchGisData",
                         "Blob download failed, using default blob");
            grid.blob = grid.createDefaultBlob();
            grid.lastFetchTime = grid.lastUpdateTime = Clock.currentTimeMillis();
            isSuccess = true;
        }
        return isSuccess;
    }

    public final void load(Context context,
                           BaseGridDataStore store,
                           TaskScheduler taskScheduler,
                           String apiKey,
                           LoadCallback loadCallback) {
        // A non-null result means the store already holds this cell, so its blob is reused and the
        // callback runs synchronously on the caller's thread.
        BaseGrid gridFromDB = (BaseGrid)store.updateLastVisit(this);
        if (gridFromDB != null) {
            this.blob = gridFromDB.blob;
            loadCallback.onComplete(true);
        } else {
            // The download path must start on the main thread; the HTTP call itself runs inside
            // the scheduled task.
            ThreadAssertions.assertOnMainThread();
            final Context appContext = context.getApplicationContext();
            taskScheduler.launch(
                    new TaskCallback(loadCallback) {
                        @Override
                        public final void accept(Object t) {
                            boolean isSuccess = BaseGrid.fetchGisData(
                                    BaseGrid.this, context, apiKey);
                            if (isSuccess) {
                                GallevoLogger.log("BaseGrid$1", "run", "Data fetched for grid");
                                // isSuccess stays true when the insert fails; only the nulled blob
                                // shows that the downloaded data was dropped.
                                if (!store.insertPoint(BaseGrid.this)) {
                                    GallevoLogger.log("BaseGrid$1",
                                            "run", "Error saving grid data. Ignoring");
                                    BaseGrid.this.blob = null;
                                }
                            } else {
                                // A failed fetch still hands the grid, with its existing
                                // timestamps, to saveGrid.
                                store.saveGrid(BaseGrid.this);
                                GallevoLogger.log("BaseGrid$1",
                                             "run", "Data fetch unsuccessful for grid");
                            }


                            ZdHandlers.postWithContext(appContext, new Http(this, isSuccess));
                        }
                    });
        }
    }

    public interface LoadCallback {
        void onComplete(boolean isSuccess);
    }
}
