package com.belbeza.lucid.mobile.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belbeza.lucid.mobile.app.database.dao.NormalScoreDaoImpl;

import app.util.text.builder.BundleUtils;

/**
 * An implementation of the {@link Score} class that defines an instance of a score.
 */
@DatabaseTable(daoClass = NormalScoreDaoImpl.class, tableName = "normal_score")
public class NormalScore extends Score {

	/**
	 * These values are the column names used by the annotations below. The feature and state
	 * columns share names with DependencyScore but belong to a separate table.
	 */
	public static final String STATE_ID_FIELD = "state_id";
	public static final String FEATURE_ID_FIELD = "feature_id";

	/**
	 * Creates a new instance of NormalScore.
	 */
	public NormalScore() {
	}

	/**
	 * The identifiers are boxed so a row without a feature or state keeps null. Unboxing such a
	 * value to int throws NullPointerException, and toString prints it as "null".
	 */
	@DatabaseField(columnName = FEATURE_ID_FIELD)
	public Integer featureId;

	@DatabaseField(columnName = STATE_ID_FIELD)
	public Integer stateId;

	/**
	 * Returns the feature identifier the score refers to.
	 * @return the feature identifier value.
	 */
	public Integer getFeatureId() {
		return featureId;
	}

	/**
	 * Returns the state identifier the score refers to.
	 * @return the state identifier value.
	 */
	public Integer getStateId() {
		return stateId;
	}

	/**
	 * Sets the feature identifier used to link the score with a specific feature.
	 * @param featureId the feature identifier value.
	 */
	public void setFeatureId(final Integer featureId) {
		this.featureId = featureId;
	}

	/**
	 * Sets the state identifier used to link the score with a specific state.
	 * @param stateId the state identifier value.
	 */
	public void setStateId(final Integer stateId) {
		this.stateId = stateId;
	}

	@Override
	public String toString() {
		final StringBuilder b = new StringBuilder("NormalScore[");
		b.append(BundleUtils.startField("id=").append(getId()).toString());
		b.append(",value=").append(getValue());
		b.append(",entityId=").append(getEntityId());
		b.append(",featureId=").append(featureId);
		b.append(",stateId=").append(stateId);
		b.append("]");
		return b.toString();
	}

}
