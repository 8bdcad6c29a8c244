package com.gallevo.sdk.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.gallevo.sdk.Gallevo;
import com.gallevo.sdk.GallevoConfiguration;
import com.gallevo.sdk.GallevoDriveType;
import com.gallevo.sdk.GallevoOperationResult;
import com.gallevo.sdk.GallevoRegion;
import com.gallevo.sdk.GallevoVehicleType;
import com.gallevo.sdk.data.Trip;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SdkUtils {
    /**
     * Invalid trips map to INVALID before transport mode is looked at; any mode not listed,
     * including null, counts as DRIVE.
     */
    public static GallevoDriveType getDriveType(final Trip trip) {
        GallevoDriveType type;
        if (!trip.isValid) {
            type = GallevoDriveType.INVALID;
        } else {
            TripType tripTypeV2 = trip.tripTypeV2;
            if (tripTypeV2 == TripType.Bicycle
                || tripTypeV2 == TripType.Transit
                || tripTypeV2 == TripType.OffRoad
                || tripTypeV2 == TripType.Bus
                || tripTypeV2 == TripType.HighSpeedVehicle) {
                type = GallevoDriveType.NON_DRIVING;
            } else {
                type = GallevoDriveType.DRIVE;
            }
        }
        return type;
    }
    /**
     * Generates the string salt to be used for computing the driver id.
     * @param gallevoRegion Gallevo region for which the salt is needed.
     * @return UTF-8 encoded byte array of the salt string.
     */
    private static byte[] getRegionSalt(GallevoRegion gallevoRegion) {
        // Appended last to the driver id digest, so the same inputs give different ids per region;
        // the US salt adds no bytes.
        final String salt;
        switch (gallevoRegion) {
            case US:
                salt = "";
                break;
            case EU:
                salt = "eu";
                break;
            default:
                // Regions other than US and EU are rejected rather than given a default salt.
                throw new IllegalStateException("Unexpected value: " + gallevoRegion);
        }
        return salt.getBytes(StandardCharsets.UTF_8);
    }

    public static int toVehicleTypeValue(GallevoVehicleType type) {
        switch (type) {
            case CAR:
                return VehicleType.Car.getValue();
            case MOTORCYCLE:
                return VehicleType.Motorcycle.getValue();
            default:
                throw new IllegalArgumentException(
                        "Unknown GallevoVehicleType: " + type);
        }
    }

    /**
     * Values unknown to VehicleType throw; known values other than Motorcycle, including Unknown,
     * become CAR.
     */
    public static GallevoVehicleType toVehicleType(int type) {
        VehicleType vehicleType = VehicleType.findByValue(type);
        if (vehicleType == null) {
            throw new IllegalArgumentException("Unexpected VehicleType value " + type);
        }
        GallevoVehicleType gallevoVehicleType;
        switch (vehicleType) {
            case Motorcycle:
                gallevoVehicleType = GallevoVehicleType.MOTORCYCLE;
                break;
            case Car:
            // fallthrough
            default:
                gallevoVehicleType = GallevoVehicleType.CAR;
        }
        return gallevoVehicleType;
    }

    /**
     * Creates a handler on the current thread's looper, or on the main looper if the current
     * thread has none.
     *
     * @return the handler
     */
    public static Handler createMainHandler() {
        // Falls back to the main looper so the Handler constructor never gets a null looper on a
        // plain thread.
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        return new Handler(looper);
    }

    /**
     * Logs the error message of the result if the operation failed.
     *
     * @param result the result
     */
    public static void logResultIfFailed(final GallevoOperationResult result) {
        if (!result.isSuccess()) {
            GallevoLogger.error("PublicAPIUtility", "maybeLogResultForUser", result.getErrorMessage());
        }
    }

    /**
     * Compute driver id.
     *
     * @param phoneNumber the phone number
     * @return the String driverId
     */
    public static String computeDriverId(final String sdkKey,
                                         final String phoneNumber,
                                         final String serviceLevel,
                                         final String deviceName,
                                         final GallevoRegion region) {
        // Field order in the digest matters; changing it changes every driver id already issued.
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.update(phoneNumber.getBytes(StandardCharsets.UTF_8));
            digest.update(serviceLevel.getBytes(StandardCharsets.UTF_8));
            digest.update(deviceName.getBytes(StandardCharsets.UTF_8));
            digest.update(sdkKey.getBytes(StandardCharsets.UTF_8));
            digest.update(getRegionSalt(region));
            // adding URL_SAFE flag to the below line will result in base64 encoded string where
            // '+' is replaced with '-' and '/' is replaced with '_'
            return Base64.encodeToString(digest.digest(), 0, 9,
                    Base64.NO_WRAP | Base64.URL_SAFE).replaceAll("=", "-");

        } catch (final NoSuchAlgorithmException exception) {
            GallevoLogger.log("PublicAPIUtility",
                         "computeDriverId",
                         Gallevo.class.getName() + ":Invalid algorithm for computing digest",
                         exception);
            // Callers must handle null, returned when the runtime lacks SHA1.
            return null;
        }
    }

    public static String getApiBaseUrl(GallevoRegion gallevoRegion) {
        final String baseUrl;
        switch (gallevoRegion) {
            case US:
                baseUrl = "https://sdk-api.vendor.example";
                break;
            case EU:
                baseUrl = "https://sdk-api.eu.vendor.example";
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + gallevoRegion);
        }
        return baseUrl;
    }

    public static GallevoAuthenticateResponse authenticate(Context context,
                                                            GallevoConfiguration config,
                                                            String deviceId) {
        final SdkApiClient.AuthResponse authResponse =
                SdkApiClient.authenticate(context,
                        config.getSdkKey(),
                        config.getDriverId(),
                        deviceId,
                        config.getDriverAttributes().getServiceLevel(),
                        config.getRegion());
        // A null body is logged here only for the two named statuses; the response is still built
        // and returned either way.
        if (authResponse.body == null) {
            if (SdkInitStatus.REGION_UNSUPPORTED == authResponse.status) {
                GallevoLogger.error("PublicAPIUtility", "getAuthenticateSDKResponse",
                        "Region is not supported for this account.");
            }
            if (SdkInitStatus.INVALID_SDK_KEY == authResponse.status) {
                GallevoLogger.error("PublicAPIUtility", "getAuthenticateSDKResponse",
                        "Failed to verify gallevo api key.");
            }
        }
        GallevoAuthenticateResponse response =
                new GallevoAuthenticateResponse(authResponse.body, authResponse.status);
        // Marks the result as coming from the server, which every call here does.
        response.isNetworkResponse = true;
        return response;
    }

    /** Gets the SDK version string */
    public static String getSdkVersion() {
        String baseApiString;
        if (GallevoImpl2.getServiceManagerFactory() != null) {
            // The "-HMS" suffix is added whenever a service manager factory is set.
            baseApiString = "android-10.0.0" + "-HMS";
        } else {
            baseApiString =  "android-10.0.0";
        }
        return baseApiString;
    }

    /**
     * Helper method to check that the key is valid.
     *
     * @param key the key to check
     * @return true iff the key is valid
     */
    public static boolean isValidKey(String key) {
        // Rejects null, empty, and any key containing '?', space, backslash, '&', '/', ';', '#' or
        // a newline.
        return key != null && !"".equals(key) && !key.matches(".*[? \\\\&/;#\n]+.*");
    }

    /**
     * Checks if the 2 configurations are the same. Returns true on success, false otherwise
     */
    public static boolean isSameConfiguration(GallevoConfiguration origConfig,
                                              GallevoConfiguration newConfig) {
        boolean isSameConfiguration = false;

        // Null on either side gives false; non-null configs are assumed to have non-null key,
        // driver id, attributes and service level, or this throws.
        if (origConfig != null &&
                newConfig != null &&
                origConfig.getSdkKey().equals(newConfig.getSdkKey()) &&
                origConfig.getDriverId().equals(newConfig.getDriverId()) &&
                newConfig.getDriverAttributes().getServiceLevel().equals(
                        origConfig.getDriverAttributes().getServiceLevel())  &&
                newConfig.getDriverAttributes().getVehicleType() ==
                        origConfig.getDriverAttributes().getVehicleType()) {
            isSameConfiguration = true;
        }

        return isSameConfiguration;
    }

    /**
     * Deletes children first since a directory must be empty to delete; the result reflects only
     * the top-level delete, and child failures are ignored.
     */
    public static boolean deleteRecursively(File file) {
        File[] list = file.listFiles();
        if (list != null) {
            for (File subFile : list) {
                deleteRecursively(subFile);
            }
        }
        return file.delete();
    }
}
