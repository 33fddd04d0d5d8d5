/*
 * Result item of type 0 wrapping a CharSequence. Parceling writes the type and then the text
 * through TextUtils, so supported styling spans travel with it. The parcel constructor reads both
 * back in that order.
 */
package app.callback.item;

import android.os.Parcel;
import android.text.TextUtils;

public class TextItem extends ResultItem {
    public final CharSequence text;

    public static final Creator<TextItem> CREATOR = new Creator<TextItem>() {
        public TextItem createFromParcel(Parcel parcel) {
            return new TextItem(parcel);
        }

        public TextItem[] newArray(int size) {
            return new TextItem[size];
        }
    };

    private TextItem(Parcel parcel) {
        super(parcel);
        text = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        TextUtils.writeToParcel(text, dest, flags);
    }

    public TextItem(CharSequence text) {
        super(0);
        this.text = text;
    }

    public int describeContents() {
        return 0;
    }
}
