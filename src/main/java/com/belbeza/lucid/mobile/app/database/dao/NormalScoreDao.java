/*
 * Declares ORMLite lookups on the normal scores that link entities to states: by state (optionally
 * limited to a set of entities or to one entity), by feature and entity, and a masked grouping of
 * entities by state.
 */
package com.belbeza.lucid.mobile.app.database.dao;

import com.j256.ormlite.dao.Dao;
import com.belbeza.lucid.mobile.core.model.NormalScore;

import app.keyselect.scores.NormalScoreResult;

import java.util.List;
import java.util.Set;
import java.sql.SQLException;

/** Data access for the scores linking entities to states. */
public interface NormalScoreDao extends Dao<NormalScore, Integer> {

    List<NormalScore> getByStateId(int stateId) throws SQLException;

    List<NormalScore> getByStateId(int stateId, Set<Integer> entityIds) throws SQLException;

    /** The score of the entity for the state, or null. */
    NormalScore getByStateId(int stateId, int entityId) throws SQLException;

    /**
     * All score rows that link one entity to the states of one feature.
     */
    List<NormalScore> getByFeatureIdEntityId(int featureId, int entityId) throws SQLException;

    /** State id to the ids of the entities among entityIds whose score value has a bit of mask. */
    NormalScoreResult<Integer, Integer> getByFeatureIdWithMask(int featureId, int mask, Set<Integer> entityIds) throws SQLException;
}
