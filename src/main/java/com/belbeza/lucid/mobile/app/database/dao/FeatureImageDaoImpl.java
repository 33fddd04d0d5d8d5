/*
 * Implements the feature image lookup with one ORMLite query: the rows for the feature id, sorted
 * ascending by their position column, so the first element has the lowest position.
 */
package com.belbeza.lucid.mobile.app.database.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.belbeza.lucid.mobile.core.model.BaseImage;
import com.belbeza.lucid.mobile.core.model.FeatureImage;

import java.sql.SQLException;
import java.util.List;

public class FeatureImageDaoImpl extends BaseDaoImpl<FeatureImage, Integer> implements FeatureImageDao {

    public FeatureImageDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, FeatureImage.class);
    }

    @Override
    public List<FeatureImage> getImagesForFeature(int featureId) throws SQLException {
        return queryBuilder().orderBy(BaseImage.POSITION_FIELD, true)
                .where().eq(FeatureImage.FEATURE_ID_FIELD, featureId).query();
    }
}
