/*
 * Maps one row of the subset table: a name and the raw subsetType byte. The byte says whether the
 * members are features (1) or entities (2). Nothing here checks it, so any other byte value is
 * stored as it is.
 */
package com.belbeza.lucid.mobile.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belbeza.lucid.mobile.app.database.dao.SubsetDaoImpl;

/**
 * A named subset of the key: of features (type 1) or of entities (type 2).
 */
@DatabaseTable(daoClass = SubsetDaoImpl.class, tableName = "subset")
public class Subset extends BaseModel {

    public static final String NAME_FIELD = "name";
    public static final String SUBSET_TYPE_FIELD = "subset_type";

    @DatabaseField(columnName = NAME_FIELD)
    public String name;

    @DatabaseField(columnName = SUBSET_TYPE_FIELD)
    public byte subsetType;

    public Subset() {}

    public String getName() {
        return name;
    }

    public byte getSubsetType() {
        return subsetType;
    }

}
