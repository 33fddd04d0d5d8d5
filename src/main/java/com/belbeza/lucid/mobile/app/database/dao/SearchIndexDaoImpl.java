/*
 * Implements SearchIndexDao on ORMLite's BaseDaoImpl, which maps SearchIndex to its table through
 * the connection source given to the constructor.
 */
package com.belbeza.lucid.mobile.app.database.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.belbeza.lucid.mobile.core.model.SearchIndex;

import java.sql.SQLException;
import java.util.List;

public class SearchIndexDaoImpl extends BaseDaoImpl<SearchIndex, Integer> implements SearchIndexDao {

    public SearchIndexDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, SearchIndex.class);
    }

    @Override
    public List<SearchIndex> getSearchIndices() throws SQLException {
        // queryForAll sets no order, so rows come back in the database's order. An empty table
        // gives an empty list.
        return queryForAll();
    }
}
