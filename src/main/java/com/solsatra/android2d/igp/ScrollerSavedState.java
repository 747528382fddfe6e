/*
 * Parcelable view state for IGPTextViewScroller that carries needsScroll and the scroll position
 * on top of the TextView's own state.
 */
package com.solsatra.android2d.igp;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public final class ScrollerSavedState extends View.BaseSavedState {
    public boolean needsScroll = false;
    public float position = 0;

    public static final Parcelable.Creator CREATOR;

    static {
        CREATOR = new ScrollerSavedStateCreator();
    }

    private ScrollerSavedState(Parcel parcel) {
        super(parcel);
        boolean[] flags = new boolean[1];
        // Fields are read in the order writeToParcel writes them: after the super state comes a
        // one-element boolean array, then the float.
        parcel.readBooleanArray(flags);
        needsScroll = flags[0];
        position = parcel.readFloat();
    }

    ScrollerSavedState(Parcel parcel, byte b) {
        this(parcel);
    }

    ScrollerSavedState(Parcelable parcelable) {
        super(parcelable);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeBooleanArray(new boolean[]{needsScroll});
        parcel.writeFloat(position);
    }
}
