/*
 * Extends BaseModel's _id with a byte value and a nullable entity id, mapped to the value and
 * entity_id columns, and exposes them through getters.
 */
package com.belbeza.lucid.mobile.core.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * Base class of the scores that link an entity to a feature or state with a value.
 */
public abstract class Score extends BaseModel {

    public static final String VALUE_FIELD = "value";
    public static final String ENTITY_ID_FIELD = "entity_id";

    /**
     * As a byte this holds -128 to 127. The codes compared in WhyDiscardedFragment (0, 2, 4, 8,
     * 16, 32) fit in that range.
     */
    @DatabaseField(columnName = VALUE_FIELD)
    public byte value;

    /**
     * Boxed Integer, so a null column value is kept as null rather than 0.
     */
    @DatabaseField(columnName = ENTITY_ID_FIELD)
    public Integer entityId;

    public byte getValue() {
        return value;
    }

    public Integer getEntityId() {
        return entityId;
    }

}
