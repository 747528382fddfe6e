/*
 * Shared zero-length int and String arrays that callers can reuse instead of allocating new empty
 * ones.
 */
package com.solsatra.android.LATAM.GloftUNOG;

public final class EmptyArrays {
    public static final int[] emptyIntsA = new int[0];
    public static final int[] emptyIntsB = new int[0];
    public static final int[] emptyIntsC = new int[0];
    public static final String[] emptyStrings = new String[0];
}
