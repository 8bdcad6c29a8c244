package app.speedtest;

public final class Sequence {
    public static final int[] DEFAULTS = new int[]{1, 2, 3, 4, 5, 6};

    /**
     * Length must be between 0 and 6; a longer length makes arraycopy throw, and 0 returns an
     * empty array.
     */
    public static int[] prefix(int length) {
        int[] ret = new int[length];
        System.arraycopy(DEFAULTS, 0, ret, 0, length);
        return ret;
    }
}
