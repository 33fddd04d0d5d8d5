/*
 * Parcelable result item holding a page id, an index and a title. The only constructor shown is
 * the private one used by CREATOR, which reads type, pageId, index and title in the order
 * writeToParcel writes them.
 */
package app.callback.item;

import android.os.Parcel;

public class PageItem extends ResultItem {
    public final int pageId;
    public final int index;
    public String title;

    public static final Creator<PageItem> CREATOR = new Creator<PageItem>() {
        public PageItem createFromParcel(Parcel parcel) {
            return new PageItem(parcel);
        }

        public PageItem[] newArray(int size) {
            return new PageItem[size];
        }
    };

    private PageItem(Parcel parcel) {
        super(parcel);
        pageId = parcel.readInt();
        index = parcel.readInt();
        title = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(pageId);
        dest.writeInt(index);
        dest.writeString(title);
    }

    public int describeContents() {
        return 0;
    }
}
