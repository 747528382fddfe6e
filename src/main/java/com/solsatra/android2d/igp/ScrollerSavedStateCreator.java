/*
 * Parcelable.Creator that rebuilds ScrollerSavedState from a parcel and allocates typed arrays of
 * it.
 */
package com.solsatra.android2d.igp;

import android.os.Parcel;
import android.os.Parcelable;

final class ScrollerSavedStateCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new ScrollerSavedState(parcel, (byte) 0);
    }

    @Override
    public final Object[] newArray(int i) {
        return new ScrollerSavedState[i];
    }
}
