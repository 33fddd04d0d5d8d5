/*
 * Declares ORMLite lookups on entities: lists of ids (all, by type, by fact sheet path),
 * single-field reads of parent and name, and ordered batch reads over sets of ids.
 */
package com.belbeza.lucid.mobile.app.database.dao;

import com.j256.ormlite.dao.Dao;
import com.belbeza.lucid.mobile.core.model.Entity;

import java.util.List;
import java.util.Set;
import java.sql.SQLException;

/** Data access for the entities of a key. */
public interface EntityDao extends Dao<Entity, Integer> {

    List<Integer> getEntityIds() throws SQLException;

    List<Integer> getEntityIdsByType(byte entityType) throws SQLException;

    /**
     * The implementation returns -1 when no entity has this id.
     */
    int getParentId(int entityId) throws SQLException;

    Entity getEntity(int entityId) throws SQLException;

    List<Entity> getEntities(Set<Integer> entityIds) throws SQLException;

    List<Entity> getEntities(Set<Integer> entityIds, byte entityType) throws SQLException;

    List<Integer> getEntityIdsByFactSheetPath(String factSheetPath) throws SQLException;

    String getEntityName(int entityId) throws SQLException;
}
