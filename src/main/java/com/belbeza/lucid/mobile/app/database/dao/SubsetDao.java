/*
 * Declares the ORMLite DAO for Subset rows keyed by Integer, with lookups by id and by subset
 * type.
 */
package com.belbeza.lucid.mobile.app.database.dao;

import com.j256.ormlite.dao.Dao;
import com.belbeza.lucid.mobile.core.model.Subset;

import java.util.List;
import java.sql.SQLException;

/** Data access for the feature and entity subsets. */
public interface SubsetDao extends Dao<Subset, Integer> {

    /** The subset, or null. */
    Subset getSubset(int subsetId) throws SQLException;

    /**
     * The byte is compared with the stored subset type, and results come back ordered by id.
     */
    List<Subset> getSubsets(byte subsetType) throws SQLException;

    List<Integer> getSubsetIdsByType(byte subsetType) throws SQLException;

    String getSubsetName(int subsetId) throws SQLException;
}
