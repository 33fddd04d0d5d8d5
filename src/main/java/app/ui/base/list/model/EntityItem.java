/*
 * Copies the fields the list screens need from an Entity into a flat model, all in the
 * constructor. Later changes to the Entity are not reflected here. The two has checks decide
 * whether a fact sheet or thumbnail exists only from whether the stored path has text.
 */
package app.ui.base.list.model;

import com.belbeza.lucid.mobile.core.model.Entity;

import app.input.util.AppUtils;

/**
 * Stores the entity fields used by the lists in a single 'view' model.
 */
public class EntityItem {


    public int id;
    public String name;
    public String otherName;
    public int parentId;
    public byte type;
    public String factSheetPath;
    public String thumbnailPath;

    public EntityItem(Entity entity) {
        this.id = entity.getId();
        this.type = entity.getEntityType();
        this.parentId = entity.getParentId();

        this.name = entity.getName();
        this.otherName = entity.getOtherName();
        this.factSheetPath = entity.getFactSheetPath();
        this.thumbnailPath = entity.getThumbnailPath();
    }


    public boolean hasFactSheet() {
        return AppUtils.hasText(factSheetPath);
    }

    public boolean hasThumbnail() {
        return AppUtils.hasText(thumbnailPath);
    }

}
