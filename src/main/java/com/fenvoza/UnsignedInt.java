/*
 * Returns a - b as an int for two values that must each lie in the unsigned 32-bit range, and
 * rejects anything outside it.
 */
package com.fenvoza;

public final class UnsignedInt {
    public static int unsignedDifference(long a, long b) {
        if (a >= 0 && a <= 4294967295L) {
            if (b < 0 || b > 4294967295L) {
                throw new IllegalArgumentException(b + " out of range");
            }
            long diff = a - b;
            if (diff >= 4294967295L) {
                diff -= 4294967296L;
            } else if (diff < -4294967295L) {
                diff += 4294967296L;
            }
            // The cast keeps the low 32 bits, so a=3000000000 and b=0 give -1294967296.
            return (int) diff;
        }
        throw new IllegalArgumentException(a + " out of range");
    }
}
