package com.belbeza.lucid.mobile.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belbeza.lucid.mobile.app.database.dao.FeatureImageDaoImpl;

import app.util.text.builder.BundleUtils;

/**
 * An implementation of the {@link BaseImage} class that defines an instance of a feature image.
 */
@DatabaseTable(daoClass = FeatureImageDaoImpl.class, tableName = "feature_image")
public class FeatureImage extends BaseImage {

    public static final String FEATURE_ID_FIELD = "feature_id";

    /** Creates a new instance of FeatureImage. */
    public FeatureImage() {}

    /**
     * With foreign set, ORMLite keeps only the feature's id in feature_id. A queried image holds a
     * Feature carrying just that id unless it is refreshed.
     */
    @DatabaseField(columnName = FEATURE_ID_FIELD, foreign = true)
    public Feature feature;

    /**
     * Returns the feature this image belongs to.
     * @return a {@link Feature} value.
     */
    public Feature getFeature() {
        return feature;
    }

    /**
     * Sets the feature this image belongs to.
     * @param feature the new feature value.
     */
    public void setFeature(final Feature feature) {
        this.feature = feature;
    }

    @Override
    public String toString() {
        final StringBuilder b = new StringBuilder("FeatureImage[");
        b.append(BundleUtils.startField("id=").append(getId()).toString());
        // The chain works as in BaseImage: each call's label belongs to the value passed in the
        // next call.
        final StringBuilder captionPart = new StringBuilder().append(",caption=");
        final StringBuilder filenamePart = BundleUtils.appendField(captionPart, caption, b, ",filename=");
        final StringBuilder positionPart = BundleUtils.appendField(filenamePart, filename, b, ",position=");
        b.append(positionPart.append(position).toString());

        // A missing feature prints as feature_id=-1 instead of throwing.
        b.append(",feature_id=").append(feature != null ? feature.getId() : -1);
        b.append("]");
        return b.toString();
    }

} // End of the FeatureImage class.
