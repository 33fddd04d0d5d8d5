/*
 * Two read-only accessors; the type code is returned as a byte.
 */
package com.belbeza.lucid.mobile.core.model;

/**
 * A named item of a key: a feature (type 1), a state (type 2) or an entity (type 3).
 */
public interface Item {

    byte getItemType();

    String getName();

}
