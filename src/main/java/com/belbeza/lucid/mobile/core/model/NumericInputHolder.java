package com.belbeza.lucid.mobile.core.model;

import app.input.util.AppUtils;

/**
 * Holds the numeric inputs together with the method used to match them.
 */
public class NumericInputHolder {

	/**
	 * The method codes are 0 equal, 1 <, 2 <=, 3 >, 4 >= and 5 range, matching getMethodString
	 * below.
	 */
	public static NumericInputHolder eq(final String str) {
		return new NumericInputHolder((byte) 0, str);
	}

	public static NumericInputHolder gt(final String str) {
		return new NumericInputHolder((byte) 3, str);
	}

	public static NumericInputHolder gte(final String str) {
		return new NumericInputHolder((byte) 4, str);
	}

	public static NumericInputHolder lt(final String str) {
		return new NumericInputHolder((byte) 1, str);
	}

	public static NumericInputHolder lte(final String str) {
		return new NumericInputHolder((byte) 2, str);
	}

	/**
	 * Only range fills lower. Every other factory leaves lower null and puts its value in upper.
	 */
	public static NumericInputHolder range(final String lower, final String upper) {
		return new NumericInputHolder((byte) 5, lower, upper);
	}

	public final byte method;
	public final String lower;
	public final String upper;

	/**
	 * Creates a new instance of NumericInputHolder.
	 * @param method the matching method associated to the input.
	 * @param upper the string holding the upper value.
	 */
	public NumericInputHolder(final byte method, final String upper) {
		this(method, null, upper);
	}

	/**
	 * Creates a new instance of NumericInputHolder.
	 * @param matchMethod the matching method associated to the inputs.
	 * @param lowerBound the string holding the lower value.
	 * @param upperBound the string holding the upper value.
	 */
	public NumericInputHolder(final byte matchMethod, final String lowerBound, final String upperBound) {
		method = matchMethod;
		lower = lowerBound;
		upper = upperBound;
	}

	@Override
	public boolean equals(final Object o) {
		if(this == o) {
			return true;
		}
		if(o == null || !(o instanceof NumericInputHolder)) {
			return false;
		}

		final NumericInputHolder holder = (NumericInputHolder) o;

		if(method != holder.method) {
			return false;
		}

		// Strings compare null-safely: two nulls match, and a null on one side against a non-null
		// fails.
		if(upper == null && holder.upper != null) {
			return false;
		}

		if(upper != null) {
			if(!upper.equals(holder.upper)) {
				return false;
			}
		}

		if(lower == null && holder.lower != null) {
			return false;
		}

		if(lower != null) {
			if(!lower.equals(holder.lower)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(method, lower, upper);
	}

	/**
	 * Gets the lower boundary input value.
	 */
	public String getLower() {
		return lower;
	}

	/**
	 * Gets the method used to match the input.
	 */
	public byte getMethod() {
		return method;
	}

	/**
	 * Gets the upper boundary input value.
	 */
	public String getUpper() {
		return upper;
	}

	/**
	 * Gets a string representation of this instance.
	 */
	@Override
	public String toString() {
		final StringBuilder b = new StringBuilder();
		if(lower != null) {
			b.append(lower).append(" ");
		}

		// Method 0 adds no symbol, so eq("3") prints "3 " and range("2", "5") prints "2 - 5 ". The
		// output ends in a space whenever any part is set.
		if(method != 0) {
			b.append(getMethodString(method)).append(" ");
		}

		if(upper != null) {
			b.append(upper).append(" ");
		}
		return b.toString();
	}

	/**
	 * Returns the method as string.
	 * @param method the integer code for the method to return.
	 * @return a string.
	 */
	private String getMethodString(final int method) {
		// The byte argument widens to int, and any code outside 1 to 5 yields an empty string.
		switch(method) {

			// less than
			case 1:
				return "<";

			// less than or equal
			case 2:
				return "<=";

			// greater than
			case 3:
				return ">";

			// greater than or equal
			case 4:
				return ">=";

			// range
			case 5:
				return "-";

		}
		return "";
	}

	/**
	 * Check if the inputs are empty.
	 * @return a boolean: {@code true}, if the upper input is blank; {@code false}, otherwise.
	 */
	public boolean isEmpty() {
		// Only upper is tested, because single-value holders keep their value there. A range
		// therefore counts as empty when its upper bound is blank.
		return AppUtils.isBlank(upper);
	}

}
