/*
 * Time-window check on Dates.
 */
package com.dalvotix.radio.utils;

import java.util.Date;

public class DateTimeUtils {

	/** Whether now lies from from up to the given seconds after it. */
	public static boolean isAvailableDate(Date from, Date now, int seconds) {
		// Both ends count; the 1000L keeps large second counts from overflowing int.
		return from.getTime() <= now.getTime()
				&& now.getTime() <= from.getTime() + seconds * 1000L;
	}
}
