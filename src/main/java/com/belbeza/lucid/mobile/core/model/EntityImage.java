package com.belbeza.lucid.mobile.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belbeza.lucid.mobile.app.database.dao.EntityImageDaoImpl;

import app.util.text.builder.BundleUtils;

/**
 * An implementation of the {@link BaseImage} class that defines an instance of an entity image.
 */
@DatabaseTable(daoClass = EntityImageDaoImpl.class, tableName = "entity_image")
public class EntityImage extends BaseImage {

    public static final String ENTITY_ID_FIELD = "entity_id";

    /** Creates a new instance of EntityImage. */
    public EntityImage() {}

    /**
     * With foreign set, ORMLite stores only the entity's id in entity_id. A queried image holds an
     * Entity carrying just that id unless it is refreshed.
     */
    @DatabaseField(columnName = ENTITY_ID_FIELD, foreign = true)
    public Entity entity;

    /**
     * Returns the entity this image belongs to.
     * @return a {@link Entity} value.
     */
    public Entity getEntity() {
        return entity;
    }

    /**
     * Sets the entity this image belongs to.
     * @param entity the new entity value.
     */
    public void setEntity(final Entity entity) {
        this.entity = entity;
    }

    @Override
    public String toString() {
        final StringBuilder b = new StringBuilder("EntityImage[");
        b.append(BundleUtils.startField("id=").append(getId()).toString());
        // The chain works as in BaseImage: the label passed in each call belongs to the value
        // passed in the next call.
        final StringBuilder captionPart = new StringBuilder().append(",caption=");
        final StringBuilder filenamePart = BundleUtils.appendField(captionPart, caption, b, ",filename=");
        final StringBuilder positionPart = BundleUtils.appendField(filenamePart, filename, b, ",position=");
        b.append(positionPart.append(position).toString());

        b.append(",size=").append(size);
        // A missing entity prints as entity_id=-1 instead of throwing.
        b.append(",entity_id=").append(entity != null ? entity.getId() : -1);
        b.append("]");
        return b.toString();
    }

} // End of the EntityImage class.
