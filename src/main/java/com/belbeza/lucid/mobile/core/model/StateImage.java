/*
 * Maps one row of state_image, which ties an image to a state. Because the field is foreign, only
 * the state's id is stored in state_id, and a loaded State starts with little more than that id
 * set.
 */
package com.belbeza.lucid.mobile.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belbeza.lucid.mobile.app.database.dao.StateImageDaoImpl;

/**
 * An implementation of the {@link BaseImage} class that defines an instance of a state image.
 */
@DatabaseTable(daoClass = StateImageDaoImpl.class, tableName = "state_image")
public class StateImage extends BaseImage {

    public static final String STATE_ID_FIELD = "state_id";

    public StateImage() {}

    @DatabaseField(columnName = STATE_ID_FIELD, foreign = true)
    public State state;

}
