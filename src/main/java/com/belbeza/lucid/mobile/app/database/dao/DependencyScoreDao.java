/*
 * Declares ORMLite queries on dependency scores filtered by state id and a value byte: a count, a
 * batch lookup over a set of states, and the feature ids for one state.
 */
package com.belbeza.lucid.mobile.app.database.dao;

import com.j256.ormlite.dao.Dao;
import com.belbeza.lucid.mobile.core.model.DependencyScore;

import java.util.List;
import java.util.Set;
import java.sql.SQLException;

/** Data access for the dependencies of features on states. */
public interface DependencyScoreDao extends Dao<DependencyScore, Integer> {

    long countByStateId(int stateId, byte value) throws SQLException;

    List<DependencyScore> getByStateIds(Set<Integer> stateIds, byte value) throws SQLException;

    List<Integer> getFeatureIds(int stateId, byte value) throws SQLException;
}
