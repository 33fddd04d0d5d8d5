/*
 * Implements the scoping-score lookups with ORMLite. One query reads the distinct feature ids in
 * ascending order; the other filters one feature's rows by the NOT_SCOPED value and collects their
 * entity ids.
 */
package com.belbeza.lucid.mobile.app.database.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.belbeza.lucid.mobile.core.model.ScopingScore;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ScopingScoreDaoImpl extends BaseDaoImpl<ScopingScore, Integer> implements ScopingScoreDao {

    public ScopingScoreDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, ScopingScore.class);
    }

    @Override
    public List<Integer> getScopedFeatureIds() throws SQLException {
        List<Integer> featureIds = new ArrayList<>();
        // distinct over the single selected feature id column yields each scoped feature once, in
        // ascending order.
        for (ScopingScore score : queryBuilder().distinct().selectColumns(ScopingScore.FEATURE_ID_FIELD)
                .orderBy(ScopingScore.FEATURE_ID_FIELD, true).query()) {
            featureIds.add(score.getFeatureId());
        }
        return featureIds;
    }

    @Override
    public List<Integer> getNotScopedEntityIds(int featureId) throws SQLException {
        List<Integer> entityIds = new ArrayList<>();
        // Entities whose score for this feature holds the NOT_SCOPED value, in query order; a
        // feature without such rows gives an empty list.
        for (ScopingScore score : queryBuilder().where().eq(ScopingScore.FEATURE_ID_FIELD, featureId)
                .and().eq(ScopingScore.VALUE_FIELD, ScopingScore.NOT_SCOPED).query()) {
            entityIds.add(score.getEntityId());
        }
        return entityIds;
    }
}
