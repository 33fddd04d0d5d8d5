package com.belbeza.lucid.mobile.app.database.dao;

import com.j256.ormlite.dao.Dao;
import com.belbeza.lucid.mobile.core.model.EntityImage;

import java.util.List;
import java.sql.SQLException;

/** Data access for the images of the entities. */
public interface EntityImageDao extends Dao<EntityImage, Integer> {

    /** The images of the entity, by position. */
    List<EntityImage> getImagesForEntity(int entityId) throws SQLException;
}
