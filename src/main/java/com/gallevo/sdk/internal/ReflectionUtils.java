package com.gallevo.sdk.internal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

final class ReflectionUtils {
    private ReflectionUtils() {
    }

    /**
     * The public instance fields of the class, declared there or inherited; static fields (e.g. a
     * Parcelable CREATOR or a constant) are left out.
     */
    static Field[] getFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                fields.add(field);
            }
        }
        return fields.toArray(new Field[0]);
    }
}
