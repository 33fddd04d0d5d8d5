/*
 * Implements the entity image lookup with one ORMLite query: the rows for the entity id, sorted
 * ascending by their position column, so element 0 of the list has the lowest position.
 */
package com.belbeza.lucid.mobile.app.database.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.belbeza.lucid.mobile.core.model.BaseImage;
import com.belbeza.lucid.mobile.core.model.EntityImage;

import java.sql.SQLException;
import java.util.List;

public class EntityImageDaoImpl extends BaseDaoImpl<EntityImage, Integer> implements EntityImageDao {

    public EntityImageDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, EntityImage.class);
    }

    @Override
    public List<EntityImage> getImagesForEntity(int entityId) throws SQLException {
        return queryBuilder().orderBy(BaseImage.POSITION_FIELD, true)
                .where().eq(EntityImage.ENTITY_ID_FIELD, entityId).query();
    }
}
