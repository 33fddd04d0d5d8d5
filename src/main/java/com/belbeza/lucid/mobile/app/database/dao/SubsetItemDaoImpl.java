/*
 * Lists the item ids of one subset by querying its SubsetItem rows through ORMLite and copying
 * each row's itemId into a new list.
 */
package com.belbeza.lucid.mobile.app.database.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.belbeza.lucid.mobile.core.model.SubsetItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SubsetItemDaoImpl extends BaseDaoImpl<SubsetItem, Integer> implements SubsetItemDao {

    public SubsetItemDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, SubsetItem.class);
    }

    @Override
    public List<Integer> getItemIds(int subsetId) throws SQLException {
        List<Integer> itemIds = new ArrayList<>();
        // No order is set, so ids come in database order. Repeated rows are kept, and an unknown
        // subset id gives an empty list.
        for (SubsetItem item : queryBuilder().where().eq(SubsetItem.SUBSET_ID_FIELD, subsetId).query()) {
            itemIds.add(item.itemId);
        }
        return itemIds;
    }
}
