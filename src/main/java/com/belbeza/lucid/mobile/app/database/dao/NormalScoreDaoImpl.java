/*
 * Implements the normal-score lookups with ORMLite builders that filter on the state or feature
 * columns and the entity column. The masked variant filters by feature and by the set of entities
 * in SQL, then tests each row's value bits in Java and groups the matching entity ids under their
 * state ids.
 */
package com.belbeza.lucid.mobile.app.database.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.belbeza.lucid.mobile.core.model.NormalScore;
import com.belbeza.lucid.mobile.core.model.Score;

import app.keyselect.scores.NormalScoreMap;
import app.keyselect.scores.NormalScoreResult;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

public class NormalScoreDaoImpl extends BaseDaoImpl<NormalScore, Integer> implements NormalScoreDao {

    public NormalScoreDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, NormalScore.class);
    }

    @Override
    public List<NormalScore> getByStateId(int stateId) throws SQLException {
        return queryBuilder().where().eq(NormalScore.STATE_ID_FIELD, stateId).query();
    }

    @Override
    public List<NormalScore> getByStateId(int stateId, Set<Integer> entityIds) throws SQLException {
        return queryBuilder().where().eq(NormalScore.STATE_ID_FIELD, stateId)
                .and().in(Score.ENTITY_ID_FIELD, entityIds).query();
    }

    @Override
    public NormalScore getByStateId(int stateId, int entityId) throws SQLException {
        // queryForFirst returns only the first matching row, or null when there is none.
        return queryBuilder().where().eq(NormalScore.STATE_ID_FIELD, stateId)
                .and().eq(Score.ENTITY_ID_FIELD, entityId).queryForFirst();
    }

    @Override
    public List<NormalScore> getByFeatureIdEntityId(int featureId, int entityId) throws SQLException {
        return queryBuilder().where().eq(NormalScore.FEATURE_ID_FIELD, featureId)
                .and().eq(Score.ENTITY_ID_FIELD, entityId).query();
    }

    @Override
    public NormalScoreResult<Integer, Integer> getByFeatureIdWithMask(int featureId, int mask, Set<Integer> entityIds) throws SQLException {
        NormalScoreMap<Integer, Integer> result = new NormalScoreMap<>();
        // Feature and entity-set filtering happens in SQL; the bit test is done afterwards in Java
        // on each loaded row.
        List<NormalScore> scores = queryBuilder().where().eq(NormalScore.FEATURE_ID_FIELD, featureId)
                .and().in(Score.ENTITY_ID_FIELD, entityIds).query();
        for (NormalScore score : scores) {
            // Example: a value of 6 (binary 110) passes with mask 2, since 6 & 2 = 2, but fails
            // with mask 1, since 6 & 1 = 0.
            if ((score.getValue() & mask) != 0) {
                // Each matching row adds one entry: its state id as the key and its entity id as
                // the value.
                result.put(score.getStateId(), score.getEntityId());
            }
        }
        return result;
    }
}
