package com.belbeza.lucid.mobile.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belbeza.lucid.mobile.app.database.dao.NumericScoreDaoImpl;

import app.util.text.builder.BundleUtils;

/**
 * An implementation of the {@link Score} class that defines an instance of a numeric score.
 */
@DatabaseTable(daoClass = NumericScoreDaoImpl.class, tableName = "numeric_score")
public class NumericScore extends Score {

	public static final String FEATURE_ID_FIELD = "feature_id";
	/**
	 * These are the column names; the n_ and o_ prefixes map to the normal and outside bounds
	 * below. Changing a value redirects its field to another column.
	 */
	public static final String N_MAX_FIELD = "n_max";
	public static final String N_MIN_FIELD = "n_min";
	public static final String O_MAX_FIELD = "o_max";
	public static final String O_MIN_FIELD = "o_min";

	/**
	 * The feature identifier is boxed, so a row without one keeps null. Unboxing it to int then
	 * throws NullPointerException.
	 */
	@DatabaseField(columnName = FEATURE_ID_FIELD)
	public Integer featureId;

	/**
	 * The bounds are boxed Doubles so a missing bound stays null instead of 0.0. Unboxing a null
	 * bound throws NullPointerException, and toString prints it as "null".
	 */
	@DatabaseField(columnName = N_MAX_FIELD)
	public Double normalMax;

	@DatabaseField(columnName = N_MIN_FIELD)
	public Double normalMin;

	@DatabaseField(columnName = O_MAX_FIELD)
	public Double outsideMax;

	@DatabaseField(columnName = O_MIN_FIELD)
	public Double outsideMin;

	/**
	 * Creates a new instance of NumericScore.
	 */
	public NumericScore() {
	}

	/**
	 * Returns the feature identifier the score refers to.
	 * @return the feature identifier value.
	 */
	public Integer getFeatureId() {
		return featureId;
	}

	/**
	 * Returns the normal max numeric value.
	 * @return the numeric value.
	 */
	public Double getNormalMax() {
		return normalMax;
	}

	/**
	 * Returns the normal min numeric value.
	 * @return the numeric value.
	 */
	public Double getNormalMin() {
		return normalMin;
	}

	/**
	 * Returns the outside max numeric value.
	 * @return the numeric value.
	 */
	public Double getOutsideMax() {
		return outsideMax;
	}

	/**
	 * Returns the outside min numeric value.
	 * @return the numeric value.
	 */
	public Double getOutsideMin() {
		return outsideMin;
	}

	@Override
	public String toString() {
		final StringBuilder b = new StringBuilder("NumericScore[");
		b.append(BundleUtils.startField("id=").append(getId()).toString());
		b.append(",value=").append(getValue());
		b.append(",entityId=").append(getEntityId());
		b.append(",featureId=").append(featureId);
		b.append(",oMin=").append(outsideMin);
		b.append(",nMin=").append(normalMin);
		b.append(",nMax=").append(normalMax);
		b.append(",oMax=").append(outsideMax);
		b.append("]");
		return b.toString();
	}

}
