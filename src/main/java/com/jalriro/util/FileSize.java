package com.jalriro.util;

import java.util.Locale;

/**
 * Byte counts for display, in units of 1024 as elsewhere in the app.
 */
public class FileSize
{
	private static final String UNITS = "KMGTPE";

	/**
	 * Below 1024 the count is shown whole ("1023 B"); above, with one decimal in the largest unit
	 * that keeps it at least 1 ("1.0 KB" for 1024, "1.5 MB" for 1572864).
	 */
	public static String humanReadableByteCount(long bytes)
	{
		if (bytes < 1024) {
			return bytes + " B";
		}
		// Each unit is 10 more bits, so the unit comes from the index of the highest set bit.
		int exp = (63 - Long.numberOfLeadingZeros(bytes)) / 10;
		// For 1572864 the highest set bit is bit 20, so exp is 2, the divisor 1048576, and value
		// 1.5.
		double value = bytes / (double) (1L << (10 * exp));
		// A value that would round up to "1024.0" is shown in the next unit, as "1.0".
		if (value >= 1023.95 && exp < UNITS.length()) {
			exp++;
			value /= 1024;
		}
		// exp is at least 1 here, since bytes is at least 1024, so exp - 1 picks 'K' for
		// kilobytes.
		return String.format(Locale.US, "%.1f %cB", value, UNITS.charAt(exp - 1));
	}
}
