/*
 * Maps one row of subset_item. Both ids are plain ints rather than foreign fields, so ORMLite
 * loads neither the subset nor the item. Whether itemId names a feature or an entity is read from
 * the owning subset's type.
 */
package com.belbeza.lucid.mobile.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belbeza.lucid.mobile.app.database.dao.SubsetItemDaoImpl;

/**
 * Membership of one item (a feature or an entity id) in a subset.
 */
@DatabaseTable(daoClass = SubsetItemDaoImpl.class, tableName = "subset_item")
public class SubsetItem extends BaseModel {

    public static final String SUBSET_ID_FIELD = "subset_id";
    public static final String ITEM_ID_FIELD = "item_id";

    @DatabaseField(columnName = SUBSET_ID_FIELD)
    public int subsetId;

    @DatabaseField(columnName = ITEM_ID_FIELD)
    public int itemId;

    public SubsetItem() {}

}
