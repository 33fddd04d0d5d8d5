package com.belbeza.lucid.mobile.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belbeza.lucid.mobile.app.database.dao.ScopingScoreDaoImpl;

import app.util.text.builder.BundleUtils;

/**
 * An implementation of the {@link BaseModel} class that defines an instance of a scoping score.
 */
@DatabaseTable(daoClass = ScopingScoreDaoImpl.class, tableName = "scoping_score")
public class ScopingScore extends BaseModel {

	/**
	 * These are the codes for the value column. New scores hold ABSENT until setValue or a
	 * database load changes it, and setValue accepts any byte.
	 */
	public static final byte ABSENT = 0;
	public static final byte NOT_SCOPED = 1;
	/**
	 * These values are the column names used by the annotations below. Changing one redirects its
	 * field to another column in existing databases.
	 */
	public static final String VALUE_FIELD = "value";
	public static final String FEATURE_ID_FIELD = "feature_id";
	public static final String ENTITY_ID_FIELD = "entity_id";

	@DatabaseField(columnName = VALUE_FIELD)
	public byte value = ABSENT;

	/**
	 * The identifiers are boxed so a score with no entity or feature keeps null. Unboxing such a
	 * value to int throws NullPointerException, and toString prints it as "null".
	 */
	@DatabaseField(columnName = ENTITY_ID_FIELD)
	public Integer entityId;

	@DatabaseField(columnName = FEATURE_ID_FIELD)
	public Integer featureId;

	/**
	 * Creates a new instance of ScopingScore.
	 */
	public ScopingScore() {
	}

	/**
	 * Returns the entity identifier the score refers to.
	 * @return the entity identifier value.
	 */
	public Integer getEntityId() {
		return entityId;
	}

	/**
	 * Returns the feature identifier the score refers to.
	 * @return the feature identifier value.
	 */
	public Integer getFeatureId() {
		return featureId;
	}

	/**
	 * Returns the numeric value that defines the score level.
	 * @return the score value level.
	 */
	public byte getValue() {
		return value;
	}

	/**
	 * Sets the entity identifier used to link the score with a specific entity.
	 * @param entityId the entity identifier value.
	 */
	public void setEntityId(final Integer entityId) {
		this.entityId = entityId;
	}

	/**
	 * Sets the feature identifier used to link the score with a specific feature.
	 * @param featureId the feature identifier value.
	 */
	public void setFeatureId(final Integer featureId) {
		this.featureId = featureId;
	}

	/**
	 * Sets the numeric value defining the score level.
	 * @param value the score level.
	 */
	public void setValue(final byte value) {
		this.value = value;
	}

	@Override
	public String toString() {
		final StringBuilder b = new StringBuilder("ScopingScore[");
		b.append(BundleUtils.startField("id=").append(getId()).toString());
		b.append(",entityId=").append(entityId);
		b.append(",featureId=").append(featureId);
		b.append(",value=").append(value);
		b.append("]");
		return b.toString();
	}

}
