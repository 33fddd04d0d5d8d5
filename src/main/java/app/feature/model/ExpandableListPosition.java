/*
 * Mutable value type that identifies one row of an expandable list and can be compared or used as
 * a hash key.
 */
package app.feature.model;

/**
 * A row of the feature list: the group index, the child index (-1 for a group row), the flat list
 * position (-1, not filled in) and the type (1 for a child row, 2 for a group row).
 */
public class ExpandableListPosition {

    /**
     * All fields start at 0 from the no-arg constructor; nothing in this class sets the -1 values.
     */
    public int groupPos;
    public int childPos;
    public int flatListPos;
    public int type;

    // no-arg constructor
    public ExpandableListPosition() { super(); }

    /**
     * Two positions are equal only when all four fields match, and hashCode folds the same four
     * fields with multiplier 31, so equal positions always hash alike.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // instanceof also admits subclasses.
        if ((obj == null) || !(obj instanceof ExpandableListPosition)) return false;
        ExpandableListPosition that = (ExpandableListPosition)obj;

        if (this.groupPos != that.groupPos) return false;
        if (this.childPos != that.childPos) return false;
        if (this.flatListPos != that.flatListPos) return false;
        return this.type == that.type;
    }

    /**
     * equals and hashCode read these mutable fields, so a position changed while stored in a hash
     * set or map is no longer found.
     */
    @Override
    public int hashCode() {
        // Example: group 2, child -1, flat -1, type 2 gives 2, then 61, then 1890, then 58592.
        int result = this.groupPos;
        result = 31 * result + this.childPos;
        result = 31 * result + this.flatListPos;
        return 31 * result + this.type;
    }
}
