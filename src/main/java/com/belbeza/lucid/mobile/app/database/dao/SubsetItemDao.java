/*
 * Declares the ORMLite DAO for SubsetItem rows, with one query that lists the item ids of a
 * subset.
 */
package com.belbeza.lucid.mobile.app.database.dao;

import com.j256.ormlite.dao.Dao;
import com.belbeza.lucid.mobile.core.model.SubsetItem;

import java.util.List;
import java.sql.SQLException;

/** Data access for the items of the subsets. */
public interface SubsetItemDao extends Dao<SubsetItem, Integer> {

    List<Integer> getItemIds(int subsetId) throws SQLException;
}
