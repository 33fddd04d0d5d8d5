/*
 * Maps one row of the state table through ORMLite. A state points to its feature through the plain
 * integer featureId rather than a foreign field, so loading a state never loads the feature. The
 * three flags tell whether the state has a fact sheet, images and a thumbnail, and the two paths
 * say where the fact sheet and thumbnail are. The getters only read these fields back, and
 * toString gives a short form for logs.
 */
package com.belbeza.lucid.mobile.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belbeza.lucid.mobile.app.database.dao.StateDaoImpl;

/**
 * Concrete implementation of the {@link Item} interface for the states of a feature.
 */
@DatabaseTable(daoClass = StateDaoImpl.class, tableName = "state")
public class State extends BaseItem {

	public static final String FEATURE_ID_FIELD = "feature_id";
	public static final String HAS_FACT_SHEET_FIELD = "has_fact_sheet";
	public static final String HAS_IMAGES_FIELD = "has_images";
	public static final String HAS_THUMBNAIL_FIELD = "has_thumbnail";
	public static final String THUMBNAIL_PATH_FIELD = "thumbnail_path";
	public static final String FACT_SHEET_PATH_FIELD = "fact_sheet_path";

	/**
	 * ORMLite needs this no-argument constructor. Every State hands the same byte 2 to BaseItem,
	 * so that value is fixed for the whole table and is never read from a column declared here.
	 */
	public State() {
		super((byte) 2);
	}

	/**
	 * This is a bare id: nothing here checks that a feature with this id exists.
	 */
	@DatabaseField(columnName = FEATURE_ID_FIELD)
	public int featureId;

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

	public int getFeatureId() {
		return featureId;
	}

	public String getFactSheetPath() {
		return factSheetPath;
	}

	public boolean getHasFactSheet() {
		return hasFactSheet;
	}

	public boolean getHasImages() {
		return hasImages;
	}

	public boolean getHasThumbnail() {
		return hasThumbnail;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	@Override
	public String toString() {
		// Only the id, the name and the feature id appear here; the flags and paths are left out.
		// getId and getName come from the base class.
		return "State[id=" + getId() + ",name=" + getName() + ",featureId=" + featureId + "]";
	}

}
