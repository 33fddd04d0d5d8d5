/*
 * Declares the ORMLite DAO for State rows keyed by Integer, with lookups by state id and by
 * feature id. Single-state lookups return one state or one of its values, and feature lookups
 * return lists.
 */
package com.belbeza.lucid.mobile.app.database.dao;

import com.j256.ormlite.dao.Dao;
import com.belbeza.lucid.mobile.core.model.State;

import java.util.List;
import java.util.Set;
import java.sql.SQLException;

/** Data access for the states of the features. */
public interface StateDao extends Dao<State, Integer> {

    List<Integer> getStateIds() throws SQLException;

    List<Integer> getStateIdsForFeature(int featureId) throws SQLException;

    /**
     * Gives -1 instead of throwing when no state has this id.
     */
    int getFeatureId(int stateId) throws SQLException;

    State getState(int stateId) throws SQLException;

    String getStateName(int stateId) throws SQLException;

    List<State> getStatesForFeature(int featureId) throws SQLException;

    List<State> getStatesForFeature(int featureId, Set<Integer> stateIds) throws SQLException;
}
