package com.veldefen.trade.commons.util;

/**
 * comparisons of doubles with a tolerance.
 */
public class DoubleUtils {


	/**
	 * 1e-8, used by the two-argument overloads.
	 */
	public static final double DEFAULT_EPSILON = Math.pow(10, -8);

	/**
	 * Returns the boolean indicating whether two doubles were equal to a
	 * certain limited precision. If they were, they were consider to be equal.
	 * 
	 * @param a
	 *            First number.
	 * @param b
	 *            Second number.
	 * @param epsilon
	 *            The acceptable margin of error.
	 * @return True if equal. False otherwise.
	 */

	public static boolean isEquals(double a, double b, double epsilon) {
		// The comparison is strict: a difference of exactly epsilon is not equal. NaN is never
		// equal to anything.
		return Math.abs(a - b) < epsilon;
	}

	public static boolean isSmaller(double a, double b) {
		return isSmaller(a, b, DEFAULT_EPSILON);
	}

	public static boolean isEquals(double a, double b) {
		return isEquals(a, b, DEFAULT_EPSILON);
	}

	public static boolean isSmaller(double a, double b, double epsilon) {
		double d = a - b;
		// a counts as smaller only when it is below b by more than epsilon. With a=1 and b=1+5e-9,
		// isSmaller is false and isEquals is true.
		return d < 0 && Math.abs(d) > epsilon;
	}
}
