package com.belbeza.lucid.mobile.app.database.dao;

import com.j256.ormlite.dao.Dao;
import com.belbeza.lucid.mobile.core.model.StateImage;

import java.util.List;
import java.sql.SQLException;

/** Data access for the images of the states. */
public interface StateImageDao extends Dao<StateImage, Integer> {

    /** The images of the state, by position. */
    List<StateImage> getImagesForState(int stateId) throws SQLException;
}
