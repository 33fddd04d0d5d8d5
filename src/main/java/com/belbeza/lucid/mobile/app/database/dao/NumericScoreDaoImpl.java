/*
 * Implements the numeric-score lookups with ORMLite builders that filter on the feature and entity
 * columns. getScoreRange reuses the batch query and then folds the normal bounds in Java, skipping
 * null bounds, into the widest range.
 */
package com.belbeza.lucid.mobile.app.database.dao;

import androidx.core.util.Pair;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.belbeza.lucid.mobile.core.model.NumericScore;
import com.belbeza.lucid.mobile.core.model.Score;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

public class NumericScoreDaoImpl extends BaseDaoImpl<NumericScore, Integer> implements NumericScoreDao {

    public NumericScoreDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, NumericScore.class);
    }

    @Override
    public List<NumericScore> getScores(int featureId, Set<Integer> entityIds) throws SQLException {
        return queryBuilder().where().eq(NumericScore.FEATURE_ID_FIELD, featureId)
                .and().in(Score.ENTITY_ID_FIELD, entityIds).query();
    }

    @Override
    public List<NumericScore> getScores(int featureId, int entityId) throws SQLException {
        return queryBuilder().where().eq(NumericScore.FEATURE_ID_FIELD, featureId)
                .and().eq(Score.ENTITY_ID_FIELD, entityId).query();
    }

    @Override
    public Pair<Double, Double> getScoreRange(int featureId, Set<Integer> entityIds) throws SQLException {
        Double min = null;
        Double max = null;
        // Reuses getScores, so every matching row is loaded and scanned in memory.
        for (NumericScore score : getScores(featureId, entityIds)) {
            // Null bounds are skipped; for example, normal ranges [2, 5], [null, 8] and [1, null]
            // give a minimum of 1 and a maximum of 8.
            if (score.getNormalMin() != null && (min == null || score.getNormalMin() < min)) {
                min = score.getNormalMin();
            }
            if (score.getNormalMax() != null && (max == null || score.getNormalMax() > max)) {
                max = score.getNormalMax();
            }
        }
        // Either side is null when no score had that bound, which includes the case of no scores
        // at all.
        return new Pair<>(min, max);
    }
}
