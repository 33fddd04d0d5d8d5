/*
 * Runs the Subset queries on ORMLite's BaseDaoImpl. getSubsetIdsByType reuses getSubsets, so both
 * use the same type filter and ascending id order. Id lookups return null for a missing row.
 */
package com.belbeza.lucid.mobile.app.database.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.belbeza.lucid.mobile.core.model.BaseModel;
import com.belbeza.lucid.mobile.core.model.Subset;

import java.sql.SQLException;
import java.util.List;

public class SubsetDaoImpl extends BaseDaoImpl<Subset, Integer> implements SubsetDao {

    public SubsetDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Subset.class);
    }

    @Override
    public Subset getSubset(int subsetId) throws SQLException {
        return queryForId(subsetId);
    }

    @Override
    public List<Subset> getSubsets(byte subsetType) throws SQLException {
        // Sorting by id keeps the order the same from one call to the next.
        return queryBuilder().orderBy(BaseModel.ID_FIELD, true)
                .where().eq(Subset.SUBSET_TYPE_FIELD, subsetType).query();
    }

    @Override
    public List<Integer> getSubsetIdsByType(byte subsetType) throws SQLException {
        // Loads full Subset rows and passes them to DaoIds.of, so the order follows getSubsets.
        return DaoIds.of(getSubsets(subsetType));
    }

    @Override
    public String getSubsetName(int subsetId) throws SQLException {
        Subset subset = queryForId(subsetId);
        // Null when no subset has this id.
        return subset == null ? null : subset.getName();
    }
}
