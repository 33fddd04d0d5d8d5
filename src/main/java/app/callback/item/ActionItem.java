/*
 * Parcelable menu entry that carries an action id and its display data through a Parcel. It is
 * built from just an action id, and everything else is set through the public fields.
 * writeToParcel and the private parcel constructor must keep the same field order, and CREATOR is
 * what Android calls to rebuild it.
 */
package app.callback.item;

import android.os.Parcel;

/**
 * A bottom-menu action (type 1): the action id the host acts on, an optional item id, the title,
 * the hint shown under it and an icon resource (-1: none).
 */
public class ActionItem extends ResultItem {
    public final int actionId;
    public int itemId = -1;
    public String title;
    public String hint;
    public int icon = -1;

    public static final Creator<ActionItem> CREATOR = new Creator<ActionItem>() {
        public ActionItem createFromParcel(Parcel parcel) {
            return new ActionItem(parcel);
        }

        public ActionItem[] newArray(int size) {
            return new ActionItem[size];
        }
    };

    /**
     * Read order must match writeToParcel: type, actionId, itemId, title, hint, icon.
     */
    private ActionItem(Parcel parcel) {
        super(parcel);
        actionId = parcel.readInt();
        itemId = parcel.readInt();
        title = parcel.readString();
        hint = parcel.readString();
        icon = parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adding a field means writing it here and reading it in the parcel constructor at the
        // same position.
        dest.writeInt(type);
        dest.writeInt(actionId);
        dest.writeInt(itemId);
        dest.writeString(title);
        dest.writeString(hint);
        dest.writeInt(icon);
    }

    public ActionItem(int actionId) {
        // Passes type 1 up; writeToParcel writes it first.
        super(1);
        this.actionId = actionId;
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }
}
