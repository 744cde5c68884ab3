/*
 * Formats durations for display.
 */
package com.tortemex.framework.util;

import java.util.Locale;

public class StringUtils {

	/**
	 * 毫秒转为 "mm:ss"，超过一小时为 "hh:mm:ss"。例如 65000 为 "01:05"，3723000 为 "01:02:03"。
	 */
	public static String generateTime(long ms) {
		// Integer division drops the sub-second part, so 1999 ms shows as 00:01.
		long totalSeconds = ms / 1000;
		long seconds = totalSeconds % 60;
		long minutes = (totalSeconds / 60) % 60;
		long hours = totalSeconds / 3600;
		if (hours > 0) {
			// Locale.US keeps the digits ASCII on any device locale.
			return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}
}
