/*
 * Multiplies two doubles exactly in decimal and returns the product as plain text with two
 * decimals.
 */
package com.quataren.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Money arithmetic in decimal, free of the rounding errors of double. */
public class Arith {

	/** a × b rounded half up to fen (two decimals), e.g. 0.006 × 100 = "0.60". */
	public static String mulString(double a, double b) {
		// Double.toString keeps the short decimal form of each value, whereas new
		// BigDecimal(double) would carry the full binary expansion into the product.
		return new BigDecimal(Double.toString(a)).multiply(new BigDecimal(Double.toString(b)))
				.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}
}
