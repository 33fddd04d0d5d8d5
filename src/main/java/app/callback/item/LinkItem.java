/*
 * Parcelable result item carrying a page id, title, URL and visited flag. The public constructor
 * fixes the type to 3. The parcel constructor reads the fields back in the order writeToParcel
 * writes them.
 */
package app.callback.item;

import android.os.Parcel;

public class LinkItem extends ResultItem {
    public final int pageId;
    public boolean visited;
    public String title;
    public String url;

    public static final Creator<LinkItem> CREATOR = new Creator<LinkItem>() {
        public LinkItem createFromParcel(Parcel parcel) {
            return new LinkItem(parcel);
        }

        public LinkItem[] newArray(int size) {
            return new LinkItem[size];
        }
    };

    private LinkItem(Parcel parcel) {
        super(parcel);
        pageId = parcel.readInt();
        title = parcel.readString();
        url = parcel.readString();
        // Any stored value other than 1 reads back as false.
        visited = parcel.readInt() == 1;
    }

    /**
     * The order is type, pageId, title, url, visited. The private constructor reads in this same
     * order, so the two must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(pageId);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeInt(visited ? 1 : 0);
    }

    public LinkItem(int pageId) {
        super(3);
        this.pageId = pageId;
    }

    public int describeContents() {
        return 0;
    }
}
