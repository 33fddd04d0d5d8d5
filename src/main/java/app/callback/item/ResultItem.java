/*
 * Base for result items: each has an int type, set by a subclass constructor or read as a parcel's
 * first int, which every subclass writes first.
 */
package app.callback.item;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public abstract class ResultItem implements Serializable, Parcelable {
    public final int type;

    public ResultItem(int type) {
        this.type = type;
    }

    public ResultItem(Parcel parcel) {
        this.type = parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
    }
}
