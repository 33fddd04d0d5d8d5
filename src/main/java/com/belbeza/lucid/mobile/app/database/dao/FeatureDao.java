/*
 * Declares ORMLite lookups on features: id lists filtered by the best flag, type, group or fact
 * sheet path; single-field reads by id; and batch reads over id sets, one of them limited to one
 * group.
 */
package com.belbeza.lucid.mobile.app.database.dao;

import com.j256.ormlite.dao.Dao;
import com.belbeza.lucid.mobile.core.model.Feature;

import java.util.List;
import java.util.Set;
import java.sql.SQLException;

/** Data access for the features of a key. */
public interface FeatureDao extends Dao<Feature, Integer> {

    /**
     * Ids of the features whose include-in-best column is true, in ascending order.
     */
    List<Integer> getBestFeatureIds() throws SQLException;

    /**
     * The implementation returns 0 when no feature has this id.
     */
    byte getFeatureType(int featureId) throws SQLException;

    List<Integer> getFeatureIds() throws SQLException;

    List<Integer> getFeatureIdsByType(byte featureType) throws SQLException;

    List<Integer> getFeatureIdsByGroupId(int groupId) throws SQLException;

    /**
     * The implementation returns -1 when no feature has this id.
     */
    int getGroupId(int featureId) throws SQLException;

    byte getMatchType(int featureId) throws SQLException;

    Feature getFeature(int featureId) throws SQLException;

    List<Feature> getFeatures(Set<Integer> featureIds) throws SQLException;

    /** The features among featureIds whose group is parentId (-1: the top level). */
    List<Feature> getFeatures(int parentId, Set<Integer> featureIds) throws SQLException;

    String getFeatureName(int featureId) throws SQLException;

    boolean hasImages(int featureId) throws SQLException;

    List<Integer> getFeatureIdsByFactSheetPath(String factSheetPath) throws SQLException;
}
