package com.belbeza.lucid.mobile.app.database.dao;

import com.j256.ormlite.dao.Dao;
import com.belbeza.lucid.mobile.core.model.FeatureImage;

import java.util.List;
import java.sql.SQLException;

/** Data access for the images of the features. */
public interface FeatureImageDao extends Dao<FeatureImage, Integer> {

    /** The images of the feature, by position. */
    List<FeatureImage> getImagesForFeature(int featureId) throws SQLException;
}
