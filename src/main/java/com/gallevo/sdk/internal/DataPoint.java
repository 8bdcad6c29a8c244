package com.gallevo.sdk.internal;

import com.gallevo.sdk.utilities.BaseUtility;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Base class for timestamped data points.
 */
public abstract class DataPoint extends BaseUtility implements Timestamped {

    private static final String LOG_TAG = "DataPoint";

    /**
     * Estimated data point upload size in bytes.
     */
    public abstract int uploadSizeBytes();

    /**
     * Data point's timestamp.
     */
    public long timestamp;

    /**
     * Constructor
     */
    public DataPoint() {
    }

    /**
     * @see Timestamped#getTimestamp()
     */
    @Override
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Copy constructor.
     */
    public DataPoint(DataPoint original) {
        timestamp = original.timestamp;
    }

    /**
     * Converts this DataPoint into a Map for upload by reading its fields via reflection.
     * Strings and primitives are stored as they are, value enums by their value and
     * other enums by their name; null fields are skipped.
     */
    public Map<String, Object> asMapForUpload() {
        Map<String, Object> fieldsMap = new HashMap<>();
        Field[] fields = ReflectionUtils.getFields(this.getClass());
        try {
            for (Field field : fields) {
                Class<?> fieldType = field.getType();
                // Null fields are skipped before any type check, so a missing value never appears
                // as a key in the map.
                if (field.get(this) == null) {
                    continue;
                }
                // Fields that are not strings, primitives or enums fall through every branch and
                // are left out of the map.
                if (String.class.isAssignableFrom(fieldType) ||
                        fieldType.isPrimitive()) {
                    fieldsMap.put(field.getName(), field.get(this));
                } else if (ValueEnum.class.isAssignableFrom(fieldType)) {
                    fieldsMap.put(field.getName(),
                            ((ValueEnum)field.get(this)).getValue());
                } else if (fieldType.isEnum()) {
                    fieldsMap.put(field.getName(), ((Enum)field.get(this)).name());
                }
            }
        } catch (IllegalAccessException e) {
            GallevoLogger.debugTagged(LOG_TAG, "asMapForUpload", e.toString());
        }
        return fieldsMap;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DataPoint)) {
            return false;
        }

        DataPoint that = (DataPoint) o;

        // Only the timestamp is compared, so subclasses with the same timestamp are equal whatever
        // their other fields hold.
        if (timestamp != that.timestamp) {
            return false;
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low 32 bits, the same scheme Long.hashCode uses, so that
        // it agrees with equals.
        return (int) (timestamp ^ (timestamp >>> 32));
    }
}
