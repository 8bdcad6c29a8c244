package com.gallevo.sdk;

import android.os.Parcel;

/**
 * Writes and reads the nullable members of the SDK's parcelable callback infos.
 */
final class ParcelUtil {
    private ParcelUtil() {}

    static void writeLocation(Parcel dest, LocationPoint location) {
        // A leading 0 or 1 marks null, so readLocation knows whether two doubles follow.
        dest.writeInt(location == null ? 0 : 1);
        if (location != null) {
            dest.writeDouble(location.latitude);
            dest.writeDouble(location.longitude);
        }
    }

    static LocationPoint readLocation(Parcel in) {
        // Latitude is read before longitude, matching the write order.
        return in.readInt() == 0 ? null : new LocationPoint(in.readDouble(), in.readDouble());
    }

    static void writeEnum(Parcel dest, Enum<?> value) {
        dest.writeString(value == null ? null : value.name());
    }

    static <E extends Enum<E>> E readEnum(Parcel in, Class<E> type) {
        String name = in.readString();
        // valueOf throws on an unknown name, so renaming a constant breaks older parcels.
        return name == null ? null : Enum.valueOf(type, name);
    }
}
