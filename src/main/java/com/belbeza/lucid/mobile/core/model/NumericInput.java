package com.belbeza.lucid.mobile.core.model;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * An implementation of the {@link BaseModel} class that defines an instance of a numeric input.
 */
public class NumericInput extends BaseModel {

    public int scale = 0;
    public double value = Double.NaN;

    /**
     * Creates a new instance of NumericInput.
     * @param rawValue the numeric input value.
     * @param scale the input scale value.
     */
    public NumericInput(final double rawValue, final int scale) {
        value = rawValue;
        this.scale = scale;
    }

    @Override
    public boolean equals(final Object o) {
        if(this == o) {
            return true;
        }
        if((o == null) || !(o instanceof NumericInput)) {
            return false;
        }

        final NumericInput input = (NumericInput)o;
        // Double.compare makes NaN equal to NaN and 0.0 unequal to -0.0, unlike ==.
        if(Double.compare(input.getValue(), value) != 0) {
            return false;
        }
        if(input.getScale() != scale) {
            return false;
        }
        return true;
    }

    /**
     * Returns the input scale value.
     * @return an integer value.
     */
    public int getScale() {
        return scale;
    }

    /**
     * Returns the numeric input value.
     * @return a double value.
     */
    public double getValue() {
        return value;
    }

    @Override
    public String toString() {
        // BigDecimal cannot hold NaN and its constructor would throw, so NaN is printed directly.
        if(Double.isNaN(value)) {
            return Double.toString(value);
        }

        // valueOf takes the double's shortest decimal form, so 2.675 at scale 2 gives "2.68". A
        // scale of -2 turns 1234.5 into "1.2E+3".
        final BigDecimal b = BigDecimal.valueOf(value);
        return b.setScale(scale, RoundingMode.HALF_UP).toString();
    }

}
