package app.subsets.ui;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseBooleanArray;

import app.keyselect.KeySelector;
import app.resources.KeysApplication;
import app.subsets.items.SubsetListItem;
import app.ui.base2.BasePresenter;

import com.belbeza.lucid.mobile.core.model.Subset;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Subsets presenter
 */
public class SubsetsPresenter extends BasePresenter<SubsetsView> implements SubsetsCallbacks {

    /**
     * Value holder used to maintain UI selection state.
     */
    public static class SavedSelections implements Parcelable {

        /**
         * This must read exactly what writeToParcel writes, a single SparseBooleanArray.
         */
        public static final Creator<SavedSelections> CREATOR = new Creator<SavedSelections>() {
            @Override
            public SavedSelections createFromParcel(final Parcel in) {
                return new SavedSelections(in.readSparseBooleanArray());
            }

            @Override
            public SavedSelections[] newArray(final int size) {
                return new SavedSelections[size];
            }
        };

        /**
         * Keyed by subset id, holding the selection state seen in the UI.
         */
        public final SparseBooleanArray selections;

        public SavedSelections(final SparseBooleanArray selections) {
            this.selections = selections;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel parcel, final int i) {
            parcel.writeSparseBooleanArray(this.selections);
        }
    }

    /**
     * Sparse array that holds the current subset selection state.
     */
    public SparseBooleanArray selections = new SparseBooleanArray();

    /**
     * Returns true if subset selection has changed, false otherwise
     */
    public boolean hasSelections() {
        // This is true once any id has an entry, whatever its value. An entry set to false still
        // counts.
        return this.selections.size() > 0;
    }

    /**
     * Returns true if subset with the specified id is selected, false otherwise
     */
    public boolean isSubsetSelected(final int id) {

        // Subset selection has changed in UI
        if (this.selections.indexOfKey(id) >= 0) {
            // An entry here overrides the stored config, even when false. An unchecked subset
            // therefore stays unchecked although the datastore has it checked.
            return this.selections.get(id);
        }

        // Subset selection has not changed in UI but is checked in the datastore
        if (isSubsetApplied(id)) {
            return true;
        }

        return false;
    }

    public static KeySelector getKeySelector() {
        return KeysApplication.getInstance().getKeySelector();
    }

    /**
     * Returns true if the subset with the specified id is checked, false otherwise.
     */
    public final boolean isSubsetApplied(final int id) {
        // BitSet.get returns false for ids with no entry.
        return getKeySelector().selectedSubsets.get(id);
    }

    /**
     * Loads all subsets with the specified type and checks their selection state.
     */
    public void loadSubsets(final byte type) {

        try {

            List<Subset> subsets = KeysApplication.getInstance().getDatabase().getSubsetDao().getSubsets(type);

            // Sorts the returned list in place by ascending id. For example, ids 7, 2, 5 become 2,
            // 5, 7.
            Collections.sort(subsets, new Comparator<Subset>() {
                @Override
                public int compare(Subset item1, Subset item2) {
                    return Integer.compare(item1.getId(), item2.getId());
                }
            });

            List<SubsetListItem> items = new ArrayList<>();

            for (Subset subset : subsets) {

                boolean isSelected;

                // Either return the in-memory state value if set, or the original value
                if (this.selections.indexOfKey(subset.getId()) >= 0) {
                    isSelected = this.selections.get(subset.getId());
                } else {
                    // Falls back to the stored checked state, because there is no UI entry for
                    // this id.
                    isSelected = isSubsetSelected(subset.getId());
                }

                // A new item starts unselected, so the state must be set explicitly.
                final SubsetListItem item = new SubsetListItem(subset);
                item.setSelected(isSelected);
                items.add(item);
            }

            this.view.onSubsetsLoaded(type, items);

        } catch (SQLException e) {
            // On a database error the view gets the error and onSubsetsLoaded is not called.
            this.view.showErrorWithThrowable(e.getMessage(), e);
        }
    }
}
