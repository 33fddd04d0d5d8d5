/*
 * Wraps a SparseBooleanArray so it can be written into a Parcel and read back. writeToParcel
 * writes the one array, and CREATOR reads it back in a single matching step, so both sides must
 * change together if a field is added.
 */
package com.belbeza.lucid.mobile.app.state.parcels;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseBooleanArray;

/** Carries the expanded/collapsed flags of a list across a saved instance state. */
public class ExpandedStateParcelable implements Parcelable {

    /**
     * The reference is final, but anyone holding the array can still change its contents.
     */
    public final SparseBooleanArray values;

    /**
     * Parcel finds this public static field by the name CREATOR to rebuild the object.
     */
    public static final Creator<ExpandedStateParcelable> CREATOR = new Creator<ExpandedStateParcelable>() {
        public ExpandedStateParcelable createFromParcel(Parcel parcel) {
            return new ExpandedStateParcelable(parcel.readSparseBooleanArray());
        }

        public ExpandedStateParcelable[] newArray(int size) {
            return new ExpandedStateParcelable[size];
        }
    };

    public ExpandedStateParcelable(SparseBooleanArray values) {
        this.values = values;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSparseBooleanArray(values);
    }

    @Override
    public int describeContents() {
        // 0 because the object holds no file descriptors.
        return 0;
    }
}
