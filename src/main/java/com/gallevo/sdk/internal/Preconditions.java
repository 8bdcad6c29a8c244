/*
 * Guard helpers that throw IllegalArgumentException, IllegalStateException or NullPointerException
 * when a condition fails, building the message only on failure through a small %s formatter.
 */
package com.gallevo.sdk.internal;

import javax.annotation.Nullable;

public final class Preconditions {
    public static void checkArgument(boolean expression, @Nullable String errorMessageTemplate, @Nullable Object... errorMessageArgs) {
        if (!expression) {
            throw new IllegalArgumentException(format(errorMessageTemplate, errorMessageArgs));
        }
    }

    public static void checkState(boolean expression, @Nullable String errorMessageTemplate, @Nullable Object... errorMessageArgs) {
        if (!expression) {
            throw new IllegalStateException(format(errorMessageTemplate, errorMessageArgs));
        }
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T checkNotNull(T reference, @Nullable Object errorMessage) {
        if (reference != null) {
            return reference;
        }
        // String.valueOf turns a null message into the text "null".
        throw new NullPointerException(String.valueOf(errorMessage));
    }

    public static <T> T checkNotNull(T reference, @Nullable String errorMessageTemplate, @Nullable Object... errorMessageArgs) {
        if (reference != null) {
            return reference;
        }
        throw new NullPointerException(format(errorMessageTemplate, errorMessageArgs));
    }

    /**
     * Fills each %s in order with the next argument; spare placeholders stay as literal text and
     * spare arguments are appended in brackets. For "x %s" with 1, 2 and 3, the loop writes "x 1",
     * finds no second %s and breaks with i at 1, and the tail gives "x 1 [2, 3]"; for "a %s b %s"
     * with only 1 the result is "a 1 b %s".
     */
    private static String format(String template, @Nullable Object... args) {
        // Only an initial capacity guess of 16 characters per argument; the builder grows as
        // needed.
        int builderLength = template.length() + (args.length * 16);
        StringBuilder builder = new StringBuilder(builderLength);
        int i = 0;
        int placeholderStart = 0;
        for (; i < args.length; i++) {
            int placeholderIndex = template.indexOf("%s", placeholderStart);
            if (placeholderIndex == -1) {
                break;
            }
            builder.append(template.substring(placeholderStart, placeholderIndex));
            builder.append(args[i]);
            placeholderStart = placeholderIndex + 2;
        }
        builder.append(template.substring(placeholderStart));
        // Arguments left without a placeholder are appended in brackets
        if (i < args.length) {
            builder.append(" [");
            builder.append(args[i]);
            for (int j = i + 1; j < args.length; j++) {
                builder.append(", ");
                builder.append(args[j]);
            }
            builder.append(']');
        }
        return builder.toString();
    }
}
