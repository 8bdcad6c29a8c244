package com.gallevo.sdk.internal;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.gallevo.sdk.GallevoVehicleInfo;
import com.gallevo.sdk.database.GallevoSharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public final class BluetoothDevices {

  private static final String LOG_TAG = "BluetoothManager";

  /**
   * Generates a device id for a bluetooth device from the driver id
   * and a random number, avoiding ids that were already generated.
   *
   * @param context Application context instance of {@link Context}.
   * @return Generated device id string
   */
  private static String generateDeviceId(final Context context) {
    final GallevoSharedPreferences preferences =
        GallevoSharedPreferences.getInstance(context);
    final Random random = new Random();
    // If reading the ids fails, the empty string is returned.
    String deviceId = "";
    try {
      JSONObject deviceIds = preferences.getGeneratedBluetoothDeviceIds();
      List<String> usedIds = new ArrayList<>();
      for (Iterator<String> it = deviceIds.keys(); it.hasNext(); ) {
        usedIds.add(deviceIds.getString(it.next()));
      }
      // Only 100 suffixes (0 to 99) exist per driver. Once all of them are taken, this loop never
      // ends.
      do {
        deviceId = String.format(
            "%1$s-bt-%2$s", preferences.getDriverId(),
            random.nextInt(100));
      } while (usedIds.contains(deviceId));
      GallevoLogger.debugTagged(LOG_TAG, "generateBluetoothDeviceId",
          "Generated device id for bluetooth device: " + deviceId);
    } catch (JSONException e) {
      GallevoLogger.debugWithException(LOG_TAG, "generateBluetoothDeviceId", e,
          "Could not generate device id for bluetooth device");
    }
    return deviceId;
  }

  /**
   * Gets Bluetooth device for given device id.
   *
   * @param context  Application context instance of {@link Context}.
   * @param preferences Instance of {@link GallevoSharedPreferences}.
   * @param deviceId Device id string matching to Bluetooth device metadata.
   * @return Bluetooth device object corresponding to device id.
   */
  public static BluetoothDevice getBluetoothDeviceFromDeviceId(
      final Context context, final GallevoSharedPreferences preferences, final String deviceId) {
    try {
      JSONObject deviceIds = preferences.getGeneratedBluetoothDeviceIds();
      final BluetoothManager bluetoothManager =
          BluetoothUtil.getBluetoothManager(context);
      final BluetoothAdapter bluetoothAdapter =
          bluetoothManager.getAdapter();
      if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
        // The keys are device addresses and the values are ids, so the matching key is passed to
        // getRemoteDevice.
        for (Iterator<String> it = deviceIds.keys(); it.hasNext(); ) {
          final String key = it.next();
          if (deviceIds.getString(key).equals(deviceId)) {
            return bluetoothAdapter.getRemoteDevice(key);
          }
        }
      }
    } catch (JSONException e) {
      GallevoLogger.debugWithException("BluetoothManager",
          "getBluetoothDeviceFromDeviceId", e,
          "Could not get corresponding bluetooth device for device id: " + deviceId);
    }
    return null;
  }

  /**
   * Updates list of connected Bluetooth devices
   * before the start of a trip, if none are recorded yet.
   *
   * @param context Application context instance of {@link Context}.
   */
  public static void updateConnectedDevicesBeforeTripStart(final Context context) {
    final GallevoSharedPreferences preferences =
        GallevoSharedPreferences.getInstance(context);
    if (SdkConfigUtil.isCollectionEnabled(preferences.getSdkConfig())) {
      try {
        // Devices are fetched only when none are recorded yet, so an earlier snapshot is kept.
        if (preferences.getActiveBluetoothDevices().length() == 0) {
          GallevoLogger.debugTagged(LOG_TAG,
              "updateConnectedBluetoothDevicesBeforeTripStart",
              "Fetching connected bluetooth devices");
          updateConnectedDevices(
              context, Clock.currentTimeMillis());
        }
      } catch (JSONException e) {
        GallevoLogger.debugWithException(LOG_TAG,
            "updateConnectedBluetoothDevicesBeforeTripStart", e,
            "Unable to fetch connected bluetooth devices");
      }
    } else {
      GallevoLogger.debugTagged(LOG_TAG,
          "updateConnectedBluetoothDevicesBeforeTripStart",
          "Bluetooth data collection not enabled.");
    }
  }

  /**
   * Updates connected Bluetooth devices list.
   *
   * @param devices List of {@link BluetoothDevice} for which connection
   *                information needs to be updated
   * @param context Application context instance of {@link Context}.
   * @param timestamp Timestamp at which connections are updated
   */
  public static void updateDevices(final List<BluetoothDevice> devices,
                                   final Context context, final long timestamp) {
    final GallevoSharedPreferences preferences =
        GallevoSharedPreferences.getInstance(context);
    List<GallevoVehicleInfo> vehicleInfoList = preferences.getVehicleInfoList();
    HashMap<String, String> vehicleInfoMap = new HashMap<String, String>();

    for (GallevoVehicleInfo info : vehicleInfoList) {
      vehicleInfoMap.put(info.getBluetoothAddress(), info.getVehicleId());
    }
    for (BluetoothDevice device : devices) {
      if (device != null) {
        String address = device.getAddress();
        if (vehicleInfoMap.containsKey(address)) {
          updateConnectedDeviceInfo(context, device, timestamp,
                  vehicleInfoMap.get(address));
        } else {
          updateConnectedDeviceInfo(context, device, timestamp, null);
        }
      }
    }
  }

  /**
   * Updates connected Bluetooth devices list.
   *
   * @param context   Application context instance of {@link Context}.
   * @param timestamp Timestamp at which connections are updated.
   */
  public static void updateConnectedDevices(final Context context,
                                            final long timestamp) {
    if (BluetoothUtil.isBluetoothEnabled(context)) {
      // Only devices that are currently connected are asked for.
      int[] connectedState = {BluetoothProfile.STATE_CONNECTED};
      List<Integer> profiles =
          Arrays.asList(BluetoothProfile.GATT,
              BluetoothProfile.GATT_SERVER);
      BluetoothManager bluetoothManager =
          BluetoothUtil.getBluetoothManager(context);
      for (Integer profile: profiles) {
        GallevoLogger.debugTagged(LOG_TAG,
            "updateConnectedBluetoothDevices", "Connected for bluetooth profile: %d",
            profile);
        try {
          List<BluetoothDevice> bluetoothDevices =
              bluetoothManager.getDevicesMatchingConnectionStates(profile, connectedState);
          updateDevices(bluetoothDevices, context, timestamp);
        } catch (SecurityException e) {
          GallevoLogger.debugTagged(LOG_TAG,
              "updateConnectedBluetoothDevices", "Could not get connected bluetooth " +
                  "devices due to the following error: %s",
              e.getMessage());
        }
      }
      List<Integer> additionalProfiles =
          new ArrayList<>(Arrays.asList(BluetoothProfile.A2DP, BluetoothProfile.HEADSET));
      final BluetoothAdapter bluetoothAdapter =
          BluetoothUtil.getBluetoothManager(context).getAdapter();
      if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
        final BluetoothProfileMatchListener profileMatchListener =
            new BluetoothProfileMatchListener(context, timestamp);
        // A2DP and HEADSET devices arrive later through the listener's callbacks, not in this
        // call.
        for (int profile : additionalProfiles) {
          bluetoothAdapter.getProfileProxy(context,
              profileMatchListener, profile);
        }
      }
    }
  }

  /**
   * Updates the connection timestamp of Bluetooth device with given timestamp.
   * A device seen for the first time is stored under the given vehicle id,
   * or under a newly generated device id when no vehicle id is given.
   *
   * @param context   Application context instance of {@link Context}.
   * @param device    Instance of {@link BluetoothDevice} that needs to be updated.
   * @param timestamp Timestamp with which Bluetooth device connection
   *                  timestamp is updated.
   */
  public static void updateConnectedDeviceInfo(final Context context,
                                               final BluetoothDevice device,
                                               final long timestamp,
                                               String vehicleId) {
    String deviceAddress = device.getAddress();
    final GallevoSharedPreferences preferences =
        GallevoSharedPreferences.getInstance(context);
    try {
      JSONObject activeDevices = preferences.getActiveBluetoothDevices();
      JSONObject deviceIds = preferences.getGeneratedBluetoothDeviceIds();
      // An address seen before keeps its stored id and ignores the vehicle id passed in.
      if (deviceIds.has(deviceAddress)) {
          vehicleId = deviceIds.getString(deviceAddress);
      } else {
        if (vehicleId == null) {
          vehicleId = generateDeviceId(context);
        }
        deviceIds.put(deviceAddress, vehicleId);
      }
      // The last-seen time is recorded under the id, not under the address.
      activeDevices.put(vehicleId, timestamp);
      // Both maps are written back; if put fails, neither is saved.
      preferences.setActiveBluetoothDevices(activeDevices);
      preferences.setGeneratedBluetoothDeviceIds(deviceIds);
    } catch (JSONException e) {
      GallevoLogger.debugWithException(LOG_TAG,
          "updateConnectedBluetoothDeviceInfo", e, "Bluetooth connection update failed for "
              + device.getName() + " at: " + timestamp);
    }
  }
}
