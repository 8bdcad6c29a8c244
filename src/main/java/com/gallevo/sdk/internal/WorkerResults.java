package com.gallevo.sdk.internal;

import com.gallevo.sdk.services.GallevoWorker;

public final class WorkerResults {

  /**
   * Combines the two given worker results. Equal results are returned as they are, SUCCESS
   * gives way to the other result, any other pair yields FAILURE.
   *
   * @param workerResult1 first workerResult
   * @param workerResult2 second workerResult
   * @return the combined worker result
   */
  public static GallevoWorker.WorkerResult combine(
      GallevoWorker.WorkerResult workerResult1,
      GallevoWorker.WorkerResult workerResult2) {
    // Also covers two nulls, which returns null.
    if (workerResult1 == workerResult2) {
      return workerResult2;
    } else if (workerResult1 == GallevoWorker.WorkerResult.SUCCESS) {
      return workerResult2;
    } else if (workerResult2 == GallevoWorker.WorkerResult.SUCCESS) {
      return workerResult1;
    }
    // For example FAILURE with RETRY, or any pair of differing non-SUCCESS values, yields FAILURE.
    return GallevoWorker.WorkerResult.FAILURE;
  }
}
