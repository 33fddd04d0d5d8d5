package com.belbeza.lucid.mobile.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belbeza.lucid.mobile.app.database.dao.DependencyScoreDaoImpl;

import app.util.text.builder.BundleUtils;

/**
 * An implementation of the {@link BaseModel} class that defines an instance of a dependency score.
 */
@DatabaseTable(daoClass = DependencyScoreDaoImpl.class, tableName = "dependency_score")
public class DependencyScore extends BaseModel {

    /** Constant that defines the dependency score values. */
    public interface DependencyScoreValue {

        /**
         * These are the codes stored in the value column. A score built with the no-argument
         * constructor holds ABSENT until setValue or a database load changes it.
         */
        byte ABSENT = 0;
        byte NEGATIVE = 1;
        byte POSITIVE = 2;

    } // End of the interface DependencyScoreValue.

    public static final String FEATURE_ID_FIELD = "feature_id";
    public static final String STATE_ID_FIELD = "state_id";
    public static final String VALUE_FIELD = "value";

    /**
     * The identifiers are boxed so a missing feature or state reference stays null. A null prints
     * as "null" in toString and throws NullPointerException if unboxed to int.
     */
    @DatabaseField(columnName = FEATURE_ID_FIELD)
    public Integer featureId;

    @DatabaseField(columnName = STATE_ID_FIELD)
    public Integer stateId;

    @DatabaseField(columnName = VALUE_FIELD)
    public byte value = DependencyScoreValue.ABSENT;

    /** Creates a new instance of DependencyScore. */
    public DependencyScore() {}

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
     * Returns the numeric value that defines the score level.
     * @return the score value level.
     */
    public byte getValue() {
        return value;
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

    /**
     * Sets the numeric value defining the score level.
     * @param value the score level.
     */
    public void setValue(final byte value) {
        // Any byte is accepted here; nothing limits the value to the three codes above.
        this.value = value;
    }

    @Override
    public String toString() {
        final StringBuilder b = new StringBuilder("DependencyScore[");
        b.append(BundleUtils.startField("id=").append(getId()).toString());
        b.append(",stateId=").append(stateId);
        b.append(",featureId=").append(featureId);
        b.append(",value=").append(value);
        b.append("]");
        return b.toString();
    }

} // End of the DependencyScore class.
