/*
 * Immutable pair of bounds; the constructor does not check that min is at most max.
 */
package com.belbeza.lucid.mobile.core.model;

/**
 * A closed numeric interval [min, max].
 */
public class NumericRange {

    public final double min;
    public final double max;

    public NumericRange(final double min, final double max) {
        this.min = min;
        this.max = max;
    }

}
