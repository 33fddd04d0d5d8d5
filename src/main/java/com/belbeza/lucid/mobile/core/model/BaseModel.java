/*
 * Gives every ORMLite model an int primary key in the _id column, with an accessor pair.
 */
package com.belbeza.lucid.mobile.core.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * Base class of the database models: the row identifier in the _id column.
 */
public abstract class BaseModel {

    public static final String ID_FIELD = "_id";

    /**
     * id = true makes this the primary key with the value supplied by the code, not generated by
     * the database.
     */
    @DatabaseField(columnName = ID_FIELD, id = true)
    public int id;

    public int getId() {
        return id;
    }

    public void setId(final int id) {
        this.id = id;
    }

}
