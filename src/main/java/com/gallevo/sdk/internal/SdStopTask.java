/*
 * Starts the services of the GallevoImpl2 instance returned by peekInstance, and does nothing when
 * it returns null.
 */
package com.gallevo.sdk.internal;

final class SdStopTask implements Runnable {
  @Override
  public void run() {
    GallevoImpl2 analyticsHub = GallevoImpl2.peekInstance();
    if (null != analyticsHub) {
      analyticsHub.startServices();
    }
  }
}
