package com.gallevo.sdk.utilities;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Root of the SDK's data points. Data points are plain objects with public fields and a public
 * no-argument constructor; they travel in intents as parcels of their public instance fields,
 * written in name order.
 */
public abstract class BaseUtility implements Parcelable {

    /**
     * Collects public, non-static, non-final fields, inherited public ones included, sorted by
     * name. Writer and creator walk the same list, so values line up by position, and renaming a
     * field moves it in the order.
     */
    private static List<Field> parcelFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                fields.add(field);
            }
        }
        // getFields gives no set order. The sort keeps both sides in step: fields b and a are
        // always written a, then b.
        fields.sort(Comparator.comparing(Field::getName));
        return fields;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            for (Field field : parcelFields(getClass())) {
                // writeValue tags each value with its type, so readValue gives it back boxed. A
                // field of a type Parcel cannot write throws here.
                dest.writeValue(field.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Creates data points of one class from parcels written by {@link #writeToParcel}.
     */
    public static class DataPointCreator<T extends BaseUtility> implements Parcelable.Creator<T> {
        private final Class<T> type;

        public DataPointCreator(Class<T> type) {
            this.type = type;
        }

        @Override
        public T createFromParcel(Parcel source) {
            try {
                // Needs a public no-argument constructor. Fields are then set in the same name
                // order they were written in.
                T dataPoint = type.getConstructor().newInstance();
                for (Field field : parcelFields(type)) {
                    // The data-point class's own loader is used to read nested parcelable values.
                    field.set(dataPoint, source.readValue(type.getClassLoader()));
                }
                return dataPoint;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public T[] newArray(int size) {
            // Creates an array of the real element type rather than Object[], so the unchecked
            // cast holds.
            return (T[]) java.lang.reflect.Array.newInstance(type, size);
        }
    }
}
