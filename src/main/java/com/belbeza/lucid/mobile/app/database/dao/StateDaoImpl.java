/*
 * Runs the State queries on ORMLite's BaseDaoImpl. Every list query starts from ordered(), so ids
 * and states always come back sorted by ascending id. Single-state lookups use queryForId and turn
 * a missing row into -1 or null rather than an exception.
 */
package com.belbeza.lucid.mobile.app.database.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.belbeza.lucid.mobile.core.model.BaseModel;
import com.belbeza.lucid.mobile.core.model.State;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

public class StateDaoImpl extends BaseDaoImpl<State, Integer> implements StateDao {

    public StateDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, State.class);
    }

    /**
     * Builds a new builder on each call, and keeps the id ordering in one place so every list
     * query sorts the same way.
     */
    private QueryBuilder<State, Integer> ordered() {
        return queryBuilder().orderBy(BaseModel.ID_FIELD, true);
    }

    @Override
    public List<Integer> getStateIds() throws SQLException {
        // Only the id column is selected, so the State objects handed to DaoIds.of hold just their
        // ids.
        return DaoIds.of(ordered().selectColumns(BaseModel.ID_FIELD).query());
    }

    @Override
    public List<Integer> getStateIdsForFeature(int featureId) throws SQLException {
        return DaoIds.of(ordered().selectColumns(BaseModel.ID_FIELD).where().eq(State.FEATURE_ID_FIELD, featureId).query());
    }

    @Override
    public int getFeatureId(int stateId) throws SQLException {
        State state = queryForId(stateId);
        // -1 marks a missing state, so a caller must check for it before using the result as a
        // feature id.
        return state == null ? -1 : state.getFeatureId();
    }

    @Override
    public State getState(int stateId) throws SQLException {
        return queryForId(stateId);
    }

    @Override
    public String getStateName(int stateId) throws SQLException {
        State state = queryForId(stateId);
        // Null when no row has this id.
        return state == null ? null : state.getName();
    }

    @Override
    public List<State> getStatesForFeature(int featureId) throws SQLException {
        return ordered().where().eq(State.FEATURE_ID_FIELD, featureId).query();
    }

    @Override
    public List<State> getStatesForFeature(int featureId, Set<Integer> stateIds) throws SQLException {
        // Both conditions must hold: the state belongs to the feature, and its id is in stateIds.
        // For example, feature 2 with stateIds {5, 9}, where only state 5 is in feature 2, gives
        // just state 5.
        return ordered().where().eq(State.FEATURE_ID_FIELD, featureId).and().in(BaseModel.ID_FIELD, stateIds).query();
    }
}
