package com.belratix.base.util;

import java.util.Locale;

public class StringUtil {
	/** An amount with thousands separators: 12500 gives "12,500". */
	public static String stringWithAmount(long amount) {
		return String.format(Locale.US, "%,d", amount);
	}

	/** A duration as hours, minutes and seconds: "1:05:09", or "5:09" under an hour. */
	public static String stringWithTimeFormat(long seconds) {
		seconds = Math.max(0, seconds);
		long h = seconds / 3600, m = (seconds % 3600) / 60, s = seconds % 60;
		return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%d:%02d", m, s);
	}

	/** The time left in its largest unit or two: "2d 3h", "4h 10m", "12m", "40s". */
	public static String shortTimeRemainingString(long seconds) {
		seconds = Math.max(0, seconds);
		long d = seconds / 86400, h = (seconds % 86400) / 3600, m = (seconds % 3600) / 60;
		if (d > 0) {
			return h > 0 ? d + "d " + h + "h" : d + "d";
		}
		if (h > 0) {
			return m > 0 ? h + "h " + m + "m" : h + "h";
		}
		return m > 0 ? m + "m" : seconds + "s";
	}
}
