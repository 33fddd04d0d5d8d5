/*
 * Implements the dependency-score queries with fresh ORMLite query builders; every query requires
 * both the state id and the value column to match. Results come straight from the database, with
 * no ordering requested.
 */
package com.belbeza.lucid.mobile.app.database.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.belbeza.lucid.mobile.core.model.DependencyScore;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DependencyScoreDaoImpl extends BaseDaoImpl<DependencyScore, Integer> implements DependencyScoreDao {

    public DependencyScoreDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, DependencyScore.class);
    }

    @Override
    public long countByStateId(int stateId, byte value) throws SQLException {
        // countOf runs a SELECT COUNT over both conditions, so no rows are loaded.
        return queryBuilder().where().eq(DependencyScore.STATE_ID_FIELD, stateId)
                .and().eq(DependencyScore.VALUE_FIELD, value).countOf();
    }

    @Override
    public List<DependencyScore> getByStateIds(Set<Integer> stateIds, byte value) throws SQLException {
        // Rows for all the given states come back from one query with the IN clause, in no
        // requested order.
        return queryBuilder().where().in(DependencyScore.STATE_ID_FIELD, stateIds)
                .and().eq(DependencyScore.VALUE_FIELD, value).query();
    }

    @Override
    public List<Integer> getFeatureIds(int stateId, byte value) throws SQLException {
        List<Integer> featureIds = new ArrayList<>();
        // Loads whole rows and keeps only their feature ids in result order; a feature that
        // matches in two rows appears twice.
        for (DependencyScore score : queryBuilder().where().eq(DependencyScore.STATE_ID_FIELD, stateId)
                .and().eq(DependencyScore.VALUE_FIELD, value).query()) {
            featureIds.add(score.getFeatureId());
        }
        return featureIds;
    }
}
