/*
 * Runnable that, when run, adds one screen tap to the data store of the hub found through its
 * owner's context; the tap is dropped if the hub or the store is null.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.PhoneScreenTap;

final class ScreenTapDispatch implements Runnable {
  final PhoneScreenTapManager owner;
  final PhoneScreenTap tap;

  ScreenTapDispatch(PhoneScreenTapManager owner, PhoneScreenTap tap) {
    this.owner = owner;
    this.tap = tap;
  }

  @Override
  public void run() {
    GallevoImpl2 analyticsHub = GallevoImpl2.getInstance(owner.context);
    if (analyticsHub != null) {
      DataStore dataStore = analyticsHub.getDataStore();
      if (dataStore != null) {
        dataStore.addDataPoint(tap);
      }
    }
  }
}
