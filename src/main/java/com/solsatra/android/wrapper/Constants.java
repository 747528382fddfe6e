package com.solsatra.android.wrapper;

/**
 * Shared constants of the wrapper.
 */
public final class Constants {
    /** Tolerance when two float scales count as equal. */
    public static final float EPSILON = 0.001F;
}
