/*
 * Holds the display data of one feature, copied from the core Feature model, plus a state list
 * that is filled in later. The copying constructor takes every field except states, and the has*
 * checks test the text fields through AppUtils.hasText.
 */
package app.feature.model;

import app.input.util.AppUtils;

import com.belbeza.lucid.mobile.core.model.Feature;
import com.belbeza.lucid.mobile.core.model.State;

import java.util.List;

public class FeatureModel {

    public int id;
    public int groupId;
    public byte featureType;
    public String name;
    public String comments;
    public String units;
    public String factSheetPath;
    public String thumbnailPath;
    public List<State> states;

    public FeatureModel() { super(); }

    public FeatureModel(com.belbeza.lucid.mobile.core.model.Feature feature)
    {
        this.id = feature.getId();
        this.featureType = feature.getFeatureType();
        this.groupId = feature.getGroupId();
        this.comments = feature.getComments();
        this.name = feature.getName();
        this.units = feature.getUnits();
        this.factSheetPath = feature.getFactSheetPath();
        this.thumbnailPath = feature.getThumbnailPath();
    }

    public boolean hasComments() {
        return AppUtils.hasText(comments);
    }

    public boolean hasFactSheet() {
        return AppUtils.hasText(factSheetPath);
    }

    public boolean hasThumbnail() {
        return AppUtils.hasText(thumbnailPath);
    }

    public int getDetailCount() {
        // Example: with comments present and type 1 with three states, the count is 1 + 3 = 4.
        // Type 2 adds exactly one, and null states count as zero.
        int count = 0;
        if (hasComments()) count++;
        if (2 == featureType) count++;
        else if (1 == featureType)
            count += states != null ? states.size() : 0;
        return count;
    }
}
