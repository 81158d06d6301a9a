/*
 * Rounds a double to a set count of significant figures through BigDecimal. Zero, and magnitudes
 * from 0.001 up to but not including 1e6, are written plainly; other values are written as a
 * mantissa, "E" and a power of ten. NaN and infinities are passed through as Double gives them.
 */
package org.dalmevia.onr.netattack.util;

import java.math.BigDecimal;
import java.math.MathContext;

/** Writes a number rounded to a number of significant figures: plainly for
 * ordinary magnitudes, in E notation for very small or very large ones. */
public class ScientificFormat {
	public static final ScientificFormat SHORT_INSTANCE = new ScientificFormat(3);
	public static final ScientificFormat LONG_INSTANCE = new ScientificFormat(6);

	private static final double SMALLEST_PLAIN = 1e-3;
	private static final double LARGEST_PLAIN = 1e6;

	private final int figures;

	private ScientificFormat(int figures) {
		this.figures = figures;
	}

	public static double roundSigFigs(double value, int figures) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return value;
		}
		return round(value, figures).doubleValue();
	}

	public String format(double value) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return Double.toString(value);
		}
		final BigDecimal rounded = round(value, this.figures);
		final double magnitude = Math.abs(rounded.doubleValue());
		// The range is tested after rounding, so with 6 figures 999999.7 becomes 1E+6 and is
		// written as "1E6", not plainly.
		if (magnitude == 0 || (magnitude >= SMALLEST_PLAIN && magnitude < LARGEST_PLAIN)) {
			return rounded.toPlainString();
		}
		// With 3 figures 1234567 rounds to unscaled 123 at scale -4, so precision 3 minus scale -4
		// minus 1 gives exponent 6 and the result is "1.23E6".
		final int exponent = rounded.precision() - rounded.scale() - 1;
		return rounded.movePointLeft(exponent).toPlainString() + "E" + exponent;
	}

	private static BigDecimal round(double value, int figures) {
		// new BigDecimal(double) takes the exact binary value, not its decimal printout;
		// stripTrailingZeros turns 2.50 into 2.5 so precision counts only the digits that matter.
		return new BigDecimal(value).round(new MathContext(figures)).stripTrailingZeros();
	}
}
