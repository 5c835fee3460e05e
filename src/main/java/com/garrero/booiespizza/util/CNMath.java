package com.garrero.booiespizza.util;

public class CNMath {

	/**
	 * Reads a price or amount string, ignoring what is not part of the number ("$12.50" is 12.5).
	 */
	public static float toFloatTruncateString(String value) {
		// Keeps digits, dots and minus signs only, so "1,234.50" reads as 1234.5.
		return Float.parseFloat(value.replaceAll("[^0-9.\\-]", ""));
	}

	public static Double toDouble(String value) {
		// Null gives null; other text that is not a number throws NumberFormatException.
		return value == null ? null : Double.valueOf(value);
	}

	public static int toInt(String value) {
		return Integer.parseInt(value);
	}

	public static float inverse(float value) {
		return -value;
	}

	public static float modulo(float value, float divisor) {
		return value % divisor;
	}

	/**
	 * Moves current by percentage of the range from start to end, without leaving the range.
	 */
	public static float addPerecentageOfRange(float current, float start, float end, float percentage) {
		float result = current + (end - start) * percentage;
		// Clamps to the range whichever way it runs; e.g. current 8, start 0, end 10, percentage
		// 0.5 gives 10, not 13.
		return Math.max(Math.min(start, end), Math.min(Math.max(start, end), result));
	}

	/**
	 * @return the value at percentage of the way from start to end
	 */
	public static float getTarget(float start, float end, float percentage) {
		return start + (end - start) * percentage;
	}
}
