/*
 * Loads the images of one state through ORMLite, filtered by state id and sorted by ascending
 * position.
 */
package com.belbeza.lucid.mobile.app.database.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.belbeza.lucid.mobile.core.model.BaseImage;
import com.belbeza.lucid.mobile.core.model.StateImage;

import java.sql.SQLException;
import java.util.List;

public class StateImageDaoImpl extends BaseDaoImpl<StateImage, Integer> implements StateImageDao {

    public StateImageDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, StateImage.class);
    }

    @Override
    public List<StateImage> getImagesForState(int stateId) throws SQLException {
        // The filter and the sort run in the database. A state with no images gives an empty list.
        return queryBuilder().orderBy(BaseImage.POSITION_FIELD, true)
                .where().eq(StateImage.STATE_ID_FIELD, stateId).query();
    }
}
