/*
 * Holds label, description, code and path strings. Keys are equal when their codes match ignoring
 * case, and a null code matches nothing.
 */
package com.solsatra.android.LATAM.GloftUNOG;

public final class ItemKey {
    String label = null;
    String description = null;
    String code = null;
    String path = null;

    @Override
    public final boolean equals(Object o) {
        return o != null && this.code != null && (o instanceof ItemKey) && this.code.equalsIgnoreCase(((ItemKey) o).code);
    }
}
