package com.belbeza.lucid.mobile.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belbeza.lucid.mobile.app.database.dao.EntityDaoImpl;

import app.util.text.builder.BundleUtils;
import app.input.util.AppUtils;

/**
 * Concrete implementation of the {@link Item} interface for entities.
 */
@DatabaseTable(daoClass = EntityDaoImpl.class, tableName = "entity")
public class Entity extends BaseItem {

	/**
	 * Column names for the entity table. Several match Feature's names but belong to a separate
	 * table. Changing a value redirects its field to another column.
	 */
	public static final String ENTITY_TYPE_FIELD = "entity_type";
	public static final String PARENT_ID_FIELD = "parent_id";
	public static final String OTHER_NAME_FIELD = "other_name";
	public static final String HAS_FACT_SHEET_FIELD = "has_fact_sheet";
	public static final String HAS_IMAGES_FIELD = "has_images";
	public static final String HAS_THUMBNAIL_FIELD = "has_thumbnail";
	public static final String THUMBNAIL_PATH_FIELD = "thumbnail_path";
	public static final String FACT_SHEET_PATH_FIELD = "fact_sheet_path";
	public static final String COMMENTS_FIELD = "comments";

	/**
	 * Creates a new Entity instance.
	 */
	public Entity() {
		// The item type passed to BaseItem is fixed for every entity and is not persisted.
		super((byte) 3);
	}

	/**
	 * Creates a new Entity instance.
	 * @param name the entity name.
	 */
	public Entity(final String name) {
		super((byte) 3);
		this.setName(name);
	}

	/**
	 * Defaults to 0 for new entities. The value is stored as given, with no range check.
	 */
	@DatabaseField(columnName = ENTITY_TYPE_FIELD)
	public byte entityType = 0;

	/**
	 * Stays -1 until a parent identifier is set or loaded from parent_id.
	 */
	@DatabaseField(columnName = PARENT_ID_FIELD)
	public int parentId = -1;

	@DatabaseField(columnName = OTHER_NAME_FIELD)
	public String otherName;

	/**
	 * The has* flags are stored separately from the path fields. Setting thumbnailPath or
	 * factSheetPath leaves the matching flag unchanged, and the reverse.
	 */
	@DatabaseField(columnName = HAS_FACT_SHEET_FIELD)
	public boolean hasFactSheet;

	@DatabaseField(columnName = HAS_IMAGES_FIELD)
	public boolean hasImages;

	@DatabaseField(columnName = HAS_THUMBNAIL_FIELD)
	public boolean hasThumbnail;

	@DatabaseField(columnName = THUMBNAIL_PATH_FIELD)
	public String thumbnailPath;

	@DatabaseField(columnName = FACT_SHEET_PATH_FIELD)
	public String factSheetPath;

	@DatabaseField(columnName = COMMENTS_FIELD)
	public String comments;

	/**
	 * Gets the entity's comments.
	 * @return a string.
	 */
	public String getComments() {
		return comments;
	}

	/**
	 * Gets the entity type.
	 * @return the entity type value.
	 */
	public byte getEntityType() {
		return entityType;
	}

	/**
	 * Gets the entity fact sheet path.
	 * @return a string.
	 */
	public String getFactSheetPath() {
		return factSheetPath;
	}

	/**
	 * Check if the entity has a fact sheet associated.
	 * @return a boolean: {@code true}, if the entity has a fact sheet associated; {@code false}, otherwise.
	 */
	public boolean getHasFactSheet() {
		return hasFactSheet;
	}

	/**
	 * Check if the entity has images associated.
	 * @return a boolean: {@code true}, if the entity has images associated; {@code false}, otherwise.
	 */
	public boolean getHasImages() {
		return hasImages;
	}

	/**
	 * Check if the entity has a thumbnail associated.
	 * @return a boolean: {@code true}, if the entity has a thumbnail associated; {@code false}, otherwise.
	 */
	public boolean getHasThumbnail() {
		return hasThumbnail;
	}

	/**
	 * Gets the entity's other name.
	 * @return a string.
	 */
	public String getOtherName() {
		return otherName;
	}

	/**
	 * Gets the numeric identification for the parent entity.
	 * @return an integer value.
	 */
	public int getParentId() {
		return parentId;
	}

	/**
	 * Gets the entity thumbnail path.
	 * @return a string.
	 */
	public String getThumbnailPath() {
		return thumbnailPath;
	}

	/**
	 * Check if the entity has comments.
	 * @return a boolean: {@code true}, if the entity has comments; {@code false}, otherwise.
	 */
	public boolean hasComments() {
		// The text test is delegated to AppUtils.hasText, so what counts as present follows that
		// helper.
		return AppUtils.hasText(comments);
	}

	/**
	 * Check if the entity has other name.
	 * @return a boolean: {@code true}, if the entity has other name; {@code false}, otherwise.
	 */
	public boolean hasOtherName() {
		return AppUtils.hasText(otherName);
	}

	/**
	 * Sets the entity's comments.
	 * @param text the new text value.
	 */
	public void setComments(final String text) {
		comments = text;
	}

	/**
	 * Sets the entity type value.
	 * @param value the new entity type value.
	 */
	public void setEntityType(final byte value) {
		entityType = value;
	}

	/**
	 * Sets the entity's fact sheet path.
	 * @param sheet the new fact sheet path value.
	 */
	public void setFactSheetPath(final String sheet) {
		factSheetPath = sheet;
	}

	/**
	 * Sets whether the entity has fact sheet associated or not.
	 * @param has the new boolean value.
	 */
	public void setHasFactSheet(final boolean has) {
		hasFactSheet = has;
	}

	/**
	 * Sets whether the entity has images associated or not.
	 * @param has the new boolean value.
	 */
	public void setHasImages(final boolean has) {
		hasImages = has;
	}

	/**
	 * Sets whether the entity has thumbnail associated or not.
	 * @param has the new boolean value.
	 */
	public void setHasThumbnail(final boolean has) {
		hasThumbnail = has;
	}

	/**
	 * Sets the entity's other name.
	 * @param value the new other name.
	 */
	public void setOtherName(final String value) {
		otherName = value;
	}

	/**
	 * Sets the numeric identification for the parent entity.
	 * @param identifier the new parent identifier value.
	 */
	public void setParentId(final int identifier) {
		parentId = identifier;
	}

	/**
	 * Sets the entity's thumbnail path.
	 * @param thumbnail the new thumbnail path value.
	 */
	public void setThumbnailPath(final String thumbnail) {
		thumbnailPath = thumbnail;
	}

	@Override
	public String toString() {
		final StringBuilder b = new StringBuilder("Entity[");
		b.append(BundleUtils.startField("id=").append(getId()).toString());
		b.append(",name=").append(getName());

		b.append(",entityType=").append(entityType);
		// Each call in the chain receives the pending label with its value: appendField for
		// strings and appendFlag for booleans. It returns the builder the next value is added to.
		// The final part takes parentId directly. Moving a line without its label mislabels the
		// output.
		StringBuilder part = new StringBuilder().append(",otherName=");
		part = BundleUtils.appendField(part, otherName, b, ",comments=");
		part = BundleUtils.appendField(part, comments, b, ",hasFactSheet=");
		part = BundleUtils.appendFlag(part, hasFactSheet, b, ",hasImages=");
		part = BundleUtils.appendFlag(part, hasImages, b, ",hasThumbnail=");
		part = BundleUtils.appendFlag(part, hasThumbnail, b, ",parentId=");
		b.append(part.append(parentId).toString());
		b.append("]");
		return b.toString();
	}

}
