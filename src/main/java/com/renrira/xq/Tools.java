package com.renrira.xq;

public class Tools {

	/**
	 * Throws NumberFormatException when value is not a whole number.
	 */
	static int StringToInt(String value) {
		return Integer.parseInt(value);
	}
}
