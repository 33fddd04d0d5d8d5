/*
 * Declares ORMLite lookups on numeric scores: the scores of one feature for a set of entities or
 * for one entity, and the combined normal range over a set of entities.
 */
package com.belbeza.lucid.mobile.app.database.dao;

import com.j256.ormlite.dao.Dao;
import com.belbeza.lucid.mobile.core.model.NumericScore;

import androidx.core.util.Pair;

import java.util.List;
import java.util.Set;
import java.sql.SQLException;

/** Data access for the numeric scores of the entities. */
public interface NumericScoreDao extends Dao<NumericScore, Integer> {

    /**
     * Scores of one feature for every entity in the set.
     */
    List<NumericScore> getScores(int featureId, Set<Integer> entityIds) throws SQLException;

    List<NumericScore> getScores(int featureId, int entityId) throws SQLException;

    /** The lowest normal minimum and the highest normal maximum of the entities' scores. */
    Pair<Double, Double> getScoreRange(int featureId, Set<Integer> entityIds) throws SQLException;
}
