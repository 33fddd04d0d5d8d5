package com.belbeza.lucid.mobile.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belbeza.lucid.mobile.app.database.dao.FeatureDaoImpl;

import app.util.text.builder.BundleUtils;
import app.input.util.AppUtils;

/**
 * Concrete implementation of the {@link Item} interface for features.
 */
@DatabaseTable(daoClass = FeatureDaoImpl.class, tableName = "feature")
public class Feature extends BaseItem {

	/**
	 * Column names for the feature table. Several match Entity's names but belong to a separate
	 * table. Changing a value redirects its field to another column.
	 */
	public static final String UNITS_FIELD = "units";
	public static final String HAS_FACT_SHEET_FIELD = "has_fact_sheet";
	public static final String HAS_IMAGES_FIELD = "has_images";
	public static final String HAS_THUMBNAIL_FIELD = "has_thumbnail";
	public static final String THUMBNAIL_PATH_FIELD = "thumbnail_path";
	public static final String FACT_SHEET_PATH_FIELD = "fact_sheet_path";
	public static final String COMMENTS_FIELD = "comments";
	public static final String LIST_NAME_FIELD = "list_name";
	public static final String FEATURE_TYPE_FIELD = "feature_type";
	public static final String INCLUDE_IN_BEST_FIELD = "include_in_best";
	public static final String MATCH_TYPE_FIELD = "match_type";
	public static final String GROUP_ID_FIELD = "group_id";

	/**
	 * Creates a new Feature instance.
	 */
	public Feature() {
		// The item type passed to BaseItem is fixed for every feature and is never persisted.
		super((byte) 1);
	}

	@DatabaseField(columnName = UNITS_FIELD)
	public String units;

	@DatabaseField(columnName = INCLUDE_IN_BEST_FIELD)
	public boolean includeInBest;

	/**
	 * matchType and featureType start at 0 and accept any byte; nothing here checks the range.
	 */
	@DatabaseField(columnName = MATCH_TYPE_FIELD)
	public byte matchType = 0;

	/**
	 * The has* flags are stored separately from the path fields. Setting thumbnailPath or
	 * factSheetPath leaves the matching flag unchanged.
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
	 * listName is kept apart from the inherited name, and hasListName tests only listName.
	 */
	@DatabaseField(columnName = LIST_NAME_FIELD)
	public String listName;

	@DatabaseField(columnName = FEATURE_TYPE_FIELD)
	public byte featureType = 0;

	/**
	 * Stays -1 until a group is set or loaded from group_id.
	 */
	@DatabaseField(columnName = GROUP_ID_FIELD)
	public int groupId = -1;

	/**
	 * Gets the feature's comments.
	 * @return a string value.
	 */
	public String getComments() {
		return comments;
	}

	/**
	 * Gets the feature fact sheet path.
	 * @return a string.
	 */
	public String getFactSheetPath() {
		return factSheetPath;
	}

	/**
	 * Gets the feature type.
	 * @return the feature type value.
	 */
	public byte getFeatureType() {
		return featureType;
	}

	/**
	 * Gets the feature group identifier.
	 * @return a numeric identifier.
	 */
	public int getGroupId() {
		return groupId;
	}

	/**
	 * Check if the feature has a fact sheet associated.
	 * @return a boolean: {@code true}, if the feature has a fact sheet associated; {@code false}, otherwise.
	 */
	public boolean getHasFactSheet() {
		return hasFactSheet;
	}

	/**
	 * Check if the feature has images associated.
	 * @return a boolean: {@code true}, if the feature has images associated; {@code false}, otherwise.
	 */
	public boolean getHasImages() {
		return hasImages;
	}

	/**
	 * Check if the feature has a thumbnail associated.
	 * @return a boolean: {@code true}, if the feature has a thumbnail associated; {@code false}, otherwise.
	 */
	public boolean getHasThumbnail() {
		return hasThumbnail;
	}

	/**
	 * Gets the flag for determining if the feature should be included in the best fit list or not.
	 * @return a boolean: {@code true}, if the feature should be included in the best fit list; {@code false}, otherwise.
	 */
	public boolean getIncludeInBest() {
		return includeInBest;
	}

	/**
	 * Gets the feature's name used to be displayed in the lists.
	 * @return a string.
	 */
	public String getListName() {
		return listName;
	}

	/**
	 * Gets the feature's match type.
	 * @return a Feature match type value.
	 */
	public byte getMatchType() {
		return matchType;
	}

	/**
	 * Gets the feature thumbnail path.
	 * @return a string.
	 */
	public String getThumbnailPath() {
		return thumbnailPath;
	}

	/**
	 * Gets the feature's units value.
	 * @return a string.
	 */
	public String getUnits() {
		return units;
	}

	/**
	 * Check if the feature has comments.
	 * @return a boolean: {@code true}, if the feature has comments; {@code false}, otherwise.
	 */
	public boolean hasComments() {
		return AppUtils.hasText(comments);
	}

	/**
	 * Check if the feature has a list name associated.
	 * @return a boolean: {@code true}, if the feature has a list name associated; {@code false}, otherwise.
	 */
	public boolean hasListName() {
		// The text test is delegated to AppUtils.hasText, so what counts as present follows that
		// helper.
		return AppUtils.hasText(listName);
	}

	/**
	 * Sets the feature's comments.
	 * @param text the new text value.
	 */
	public void setComments(final String text) {
		comments = text;
	}

	/**
	 * Sets the feature's fact sheet path.
	 * @param sheet the new fact sheet path.
	 */
	public void setFactSheetPath(final String sheet) {
		factSheetPath = sheet;
	}

	/**
	 * Sets the feature type value.
	 * @param value the Feature type value.
	 */
	public void setFeatureType(final byte value) {
		featureType = value;
	}

	/**
	 * Sets the feature's group identifier used for grouping features together.
	 * @param groupId the group identifier.
	 */
	public void setGroupId(final int groupId) {
		this.groupId = groupId;
	}

	/**
	 * Sets whether the feature has fact sheet associated or not.
	 * @param has the new boolean value.
	 */
	public void setHasFactSheet(final boolean has) {
		hasFactSheet = has;
	}

	/**
	 * Sets whether the feature has images associated or not.
	 * @param has the new boolean value.
	 */
	public void setHasImages(final boolean has) {
		hasImages = has;
	}

	/**
	 * Sets whether the feature has thumbnail associated or not.
	 * @param has the new boolean value.
	 */
	public void setHasThumbnail(final boolean has) {
		hasThumbnail = has;
	}

	/**
	 * Sets the flag for determining whether the feature should be included in the best fit list or not.
	 * @param include the new boolean value.
	 */
	public void setIncludeInBest(final boolean include) {
		includeInBest = include;
	}

	/**
	 * Sets the feature's name used to be displayed in the lists.
	 * @param name the new name value.
	 */
	public void setListName(final String name) {
		listName = name;
	}

	/**
	 * Sets the feature's match type.
	 * @param type the new match type value.
	 */
	public void setMatchType(final byte type) {
		matchType = type;
	}

	/**
	 * Sets the feature's thumbnail path.
	 * @param thumbnail the new thumbnail path value.
	 */
	public void setThumbnailPath(final String thumbnail) {
		thumbnailPath = thumbnail;
	}

	/**
	 * Sets the feature's units value.
	 * @param value the new units value.
	 */
	public void setUnits(final String value) {
		units = value;
	}

	@Override
	public String toString() {
		final StringBuilder b = new StringBuilder("Feature[");
		b.append(BundleUtils.startField("id=").append(getId()).toString());
		b.append(",name=").append(getName());

		b.append(",featureType=").append(featureType);
		// Each appendFlag or appendField call receives the pending label with its value. It
		// returns the builder for the next one. The final part takes groupId directly. Keep labels
		// and values in the same order.
		StringBuilder part = new StringBuilder().append(",includeInBest=");
		part = BundleUtils.appendFlag(part, includeInBest, b, ",listName=");
		part = BundleUtils.appendField(part, listName, b, ",comments=");
		part = BundleUtils.appendField(part, comments, b, ",units=");
		part = BundleUtils.appendField(part, units, b, ",hasFactSheet=");
		part = BundleUtils.appendFlag(part, hasFactSheet, b, ",hasImages=");
		part = BundleUtils.appendFlag(part, hasImages, b, ",hasThumbnail=");
		part = BundleUtils.appendFlag(part, hasThumbnail, b, ",groupId=");
		b.append(part.append(groupId).toString());
		b.append("]");
		return b.toString();
	}

}
