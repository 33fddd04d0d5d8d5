/*
 * Declares the ORMLite DAO for SearchIndex rows keyed by Integer, with one extra query that
 * returns every row.
 */
package com.belbeza.lucid.mobile.app.database.dao;

import com.j256.ormlite.dao.Dao;
import com.belbeza.lucid.mobile.core.model.SearchIndex;

import java.util.List;
import java.sql.SQLException;

/** Data access for the search words. */
public interface SearchIndexDao extends Dao<SearchIndex, Integer> {

    List<SearchIndex> getSearchIndices() throws SQLException;
}
