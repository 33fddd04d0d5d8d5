/*
 * Implements the entity lookups with ORMLite. Id lists come from the shared ids() builder, which
 * selects only the id column in ascending order, and DaoIds turns them into integers. The
 * single-field getters read the row by primary key and return a fallback when the row is absent.
 */
package com.belbeza.lucid.mobile.app.database.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.belbeza.lucid.mobile.core.model.BaseModel;
import com.belbeza.lucid.mobile.core.model.Entity;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

public class EntityDaoImpl extends BaseDaoImpl<Entity, Integer> implements EntityDao {

    public EntityDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Entity.class);
    }

    /**
     * Each call returns a fresh builder, so a where clause added by one method never carries over
     * to another.
     */
    private QueryBuilder<Entity, Integer> ids() {
        return queryBuilder().selectColumns(BaseModel.ID_FIELD).orderBy(BaseModel.ID_FIELD, true);
    }

    @Override
    public List<Integer> getEntityIds() throws SQLException {
        return DaoIds.of(ids().query());
    }

    @Override
    public List<Integer> getEntityIdsByType(byte entityType) throws SQLException {
        return DaoIds.of(ids().where().eq(Entity.ENTITY_TYPE_FIELD, entityType).query());
    }

    @Override
    public int getParentId(int entityId) throws SQLException {
        Entity entity = queryForId(entityId);
        // Returns -1 when no row has this id.
        return entity == null ? -1 : entity.getParentId();
    }

    @Override
    public Entity getEntity(int entityId) throws SQLException {
        return queryForId(entityId);
    }

    @Override
    public List<Entity> getEntities(Set<Integer> entityIds) throws SQLException {
        // Ascending id order; ids that have no row are left out of the result.
        return queryBuilder().orderBy(BaseModel.ID_FIELD, true)
                .where().in(BaseModel.ID_FIELD, entityIds).query();
    }

    @Override
    public List<Entity> getEntities(Set<Integer> entityIds, byte entityType) throws SQLException {
        // Same as the one-argument form, with an added filter on the type column.
        return queryBuilder().orderBy(BaseModel.ID_FIELD, true)
                .where().in(BaseModel.ID_FIELD, entityIds).and().eq(Entity.ENTITY_TYPE_FIELD, entityType).query();
    }

    @Override
    public List<Integer> getEntityIdsByFactSheetPath(String factSheetPath) throws SQLException {
        // SelectArg sends the path as a bound parameter rather than writing it into the SQL text,
        // so quotes in a path can't break the query.
        return DaoIds.of(ids().where().eq(Entity.FACT_SHEET_PATH_FIELD, new SelectArg(factSheetPath)).query());
    }

    @Override
    public String getEntityName(int entityId) throws SQLException {
        Entity entity = queryForId(entityId);
        // Returns null when no row has this id.
        return entity == null ? null : entity.getName();
    }
}
