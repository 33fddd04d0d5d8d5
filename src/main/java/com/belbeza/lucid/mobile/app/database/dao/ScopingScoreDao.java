/*
 * Declares ORMLite lookups on scoping scores: the features that have any scoping rows, and the
 * entities marked as not scoped for a given feature.
 */
package com.belbeza.lucid.mobile.app.database.dao;

import com.j256.ormlite.dao.Dao;
import com.belbeza.lucid.mobile.core.model.ScopingScore;

import java.util.List;
import java.sql.SQLException;

/** Data access for the scoping of features by entities. */
public interface ScopingScoreDao extends Dao<ScopingScore, Integer> {

    List<Integer> getScopedFeatureIds() throws SQLException;

    List<Integer> getNotScopedEntityIds(int featureId) throws SQLException;
}
