/*
 * Implements the feature lookups with ORMLite. Id lists come from the shared ids() builder, which
 * selects only the id column in ascending order, and DaoIds turns them into integers. The
 * single-field getters read the whole row by primary key and return a fixed fallback when it is
 * absent: 0 for the byte fields, -1 for the group, null for the name and false for images. The
 * batch reads sort by id and filter with IN clauses.
 */
package com.belbeza.lucid.mobile.app.database.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.belbeza.lucid.mobile.core.model.BaseModel;
import com.belbeza.lucid.mobile.core.model.Feature;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

public class FeatureDaoImpl extends BaseDaoImpl<Feature, Integer> implements FeatureDao {

    public FeatureDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Feature.class);
    }

    /**
     * A fresh builder on every call, so filters added by one query never leak into the next.
     */
    private QueryBuilder<Feature, Integer> ids() {
        return queryBuilder().selectColumns(BaseModel.ID_FIELD).orderBy(BaseModel.ID_FIELD, true);
    }

    @Override
    public List<Integer> getBestFeatureIds() throws SQLException {
        // Only rows whose best flag is true; ids come back ascending.
        return DaoIds.of(ids().where().eq(Feature.INCLUDE_IN_BEST_FIELD, true).query());
    }

    @Override
    public byte getFeatureType(int featureId) throws SQLException {
        Feature feature = queryForId(featureId);
        // Returns 0 when no row exists, the same byte that a stored type of 0 would give.
        return feature == null ? 0 : feature.getFeatureType();
    }

    @Override
    public List<Integer> getFeatureIds() throws SQLException {
        return DaoIds.of(ids().query());
    }

    @Override
    public List<Integer> getFeatureIdsByType(byte featureType) throws SQLException {
        return DaoIds.of(ids().where().eq(Feature.FEATURE_TYPE_FIELD, featureType).query());
    }

    @Override
    public List<Integer> getFeatureIdsByGroupId(int groupId) throws SQLException {
        // Features of one group in ascending id order; a groupId of -1 matches the rows stored
        // with group -1, the top level.
        return DaoIds.of(ids().where().eq(Feature.GROUP_ID_FIELD, groupId).query());
    }

    @Override
    public int getGroupId(int featureId) throws SQLException {
        Feature feature = queryForId(featureId);
        // Returns -1 when no row has this id.
        return feature == null ? -1 : feature.getGroupId();
    }

    @Override
    public byte getMatchType(int featureId) throws SQLException {
        Feature feature = queryForId(featureId);
        return feature == null ? 0 : feature.getMatchType();
    }

    @Override
    public Feature getFeature(int featureId) throws SQLException {
        return queryForId(featureId);
    }

    @Override
    public List<Feature> getFeatures(Set<Integer> featureIds) throws SQLException {
        return queryBuilder().orderBy(BaseModel.ID_FIELD, true)
                .where().in(BaseModel.ID_FIELD, featureIds).query();
    }

    @Override
    public List<Feature> getFeatures(int parentId, Set<Integer> featureIds) throws SQLException {
        // Both conditions must hold; for example, parentId 3 with ids {4, 7, 9} returns only those
        // of 4, 7 and 9 whose group is 3.
        return queryBuilder().orderBy(BaseModel.ID_FIELD, true)
                .where().eq(Feature.GROUP_ID_FIELD, parentId).and().in(BaseModel.ID_FIELD, featureIds).query();
    }

    @Override
    public String getFeatureName(int featureId) throws SQLException {
        Feature feature = queryForId(featureId);
        return feature == null ? null : feature.getName();
    }

    @Override
    public boolean hasImages(int featureId) throws SQLException {
        Feature feature = queryForId(featureId);
        // False both for an unknown feature and for one whose images flag is false.
        return feature != null && feature.getHasImages();
    }

    @Override
    public List<Integer> getFeatureIdsByFactSheetPath(String factSheetPath) throws SQLException {
        // SelectArg binds the path as a parameter, so characters in it are not read as SQL.
        return DaoIds.of(ids().where().eq(Feature.FACT_SHEET_PATH_FIELD, new SelectArg(factSheetPath)).query());
    }
}
