package com.fenvoza;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Utility class to format timestamps in a UTC time format.
 * The output is in the format yyyyMMddHHmmss where year, month and day of month are
 * taken from the UTC time and HH mm ss specify the hours, minutes and seconds of the
 * date.
 *
 */
public final class UtcTimestampFormatter
{
	public static NumberFormat twoDigitFormat;
	public static NumberFormat fourDigitFormat;

	static
	{
		// Grouping stays on for two-digit fields; values never reach 1000, so no separator
		// appears.
		twoDigitFormat = new DecimalFormat();
		twoDigitFormat.setMinimumIntegerDigits(2);
		fourDigitFormat = new DecimalFormat();
		fourDigitFormat.setMinimumIntegerDigits(4);
		// Grouping is turned off so a year prints as 2024, not 2,024.
		fourDigitFormat.setGroupingUsed(false);
	}

	/**
	 * Format a UTC time into a timestamp format.
	 * @param date Date to format
	 * @return Timestamp string
	 */
	public static String format(Date date)
	{
		// Create a UTC timestamp.
		Calendar utcCalendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));

		StringBuffer buf = new StringBuffer();

		// Set the date/time in UTC
		utcCalendar.setTime(date);

		buf.append(fourDigitFormat.format(utcCalendar.get(Calendar.YEAR)))
		   .append(twoDigitFormat.format(utcCalendar.get(Calendar.MONTH)+1))
		   .append(twoDigitFormat.format(utcCalendar.get(Calendar.DAY_OF_MONTH)))
		   .append(twoDigitFormat.format(utcCalendar.get(Calendar.HOUR_OF_DAY)))
		   .append(twoDigitFormat.format(utcCalendar.get(Calendar.MINUTE)))
		   .append(twoDigitFormat.format(utcCalendar.get(Calendar.SECOND)));

		return buf.toString();
	}
}
