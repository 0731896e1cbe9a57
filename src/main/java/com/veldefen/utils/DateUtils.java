/*
 * Provides date helpers: per-thread SimpleDateFormat instances built from DatePattern, a lookup
 * from upper-case weekday names to Calendar day numbers, and a field-by-field difference between
 * two instants. getDateDifference does the arithmetic, and formatDifference only lays out its
 * result as compact text.
 */
package com.veldefen.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public abstract class DateUtils {
	/**
	 * SimpleDateFormat is not thread-safe, so each thread gets its own array; the loop fills it in
	 * values() order, so an index equals the pattern's ordinal, and each format uses the default
	 * locale and time zone.
	 */
	public static ThreadLocal dateFormats = new ThreadLocal() {
		@Override
		public SimpleDateFormat[] initialValue() {
			SimpleDateFormat[] formats = new SimpleDateFormat[DatePattern.values().length];
			for (int i = 0; i < DatePattern.values().length; i++) {
				formats[i] = new SimpleDateFormat(
						DatePattern.getPattern(DatePattern.values()[i]));
			}
			return formats;
		}
	};

	/**
	 * The numbers follow Calendar.DAY_OF_WEEK, where SUNDAY is 1 and SATURDAY is 7; keys are
	 * upper-case only.
	 */
	public static Map weekdayNumbers = new HashMap();
	static {
		weekdayNumbers.put("SUNDAY", 1);
		weekdayNumbers.put("MONDAY", 2);
		weekdayNumbers.put("TUESDAY", 3);
		weekdayNumbers.put("WEDNESDAY", 4);
		weekdayNumbers.put("THURSDAY", 5);
		weekdayNumbers.put("FRIDAY", 6);
		weekdayNumbers.put("SATURDAY", 7);
	}

	public static enum DatePattern {
		yyyy_MM_dd("yyyy-MM-dd"), 
		dd_MM_yyyy("dd-MM-yyyy"), 
		yyyy_MM_dd_at_HH_mm_ss("yyyy-MM-dd@HH:mm:ss"), 
		dd_MM_yyyy_HH_mm_ss("dd-MM-yyyy HH:mm:ss"), 
		dd_MM_yyyy_HH_mm_ss_SSS("dd-MM-yyyy HH:mm:ss.SSS"), 
		yyyy_MM_dd_HH_mm_ss_SSS("yyyy-MM-dd HH:mm:ss.SSS"), 
		MMM_dd_HH_mm_ss("MMM dd HH:mm:ss"), 
		dd_MM_yy("dd/MM/yy");

		private String pattern;
		private DatePattern(String pattern) {
			this.pattern = pattern;
		}

		public static DatePattern[] allPatterns() {
			return new DatePattern[] { yyyy_MM_dd, dd_MM_yyyy,
					yyyy_MM_dd_at_HH_mm_ss, dd_MM_yyyy_HH_mm_ss,
					dd_MM_yyyy_HH_mm_ss_SSS, yyyy_MM_dd_HH_mm_ss_SSS,
					MMM_dd_HH_mm_ss, dd_MM_yy };
		}

		public static String getPattern(DatePattern date) {
			return date.pattern;
		}
	}

	/**
	 * Both instants are read in the default time zone. Each field is subtracted on its own, and a
	 * negative field borrows from the next larger one, smallest first; the result order is years,
	 * months, days, hours, minutes, seconds, milliseconds.
	 */
	public static int[] getDateDifference(long from, long to) {
		Calendar fromDate = Calendar.getInstance();
		fromDate.setTimeInMillis(from);

		Calendar toDate = Calendar.getInstance();
		toDate.setTimeInMillis(to);

		// Example: from 10:59:30.800 to 11:00:10.200 on one day, milliseconds -600 becomes 400 and
		// seconds -20 minus 1 becomes 39. Minutes -59 minus 1 becomes 0, and hours 1 minus 1
		// becomes 0, giving 39 s 400 ms.
		int milliseconds = toDate.get(Calendar.MILLISECOND)
				- fromDate.get(Calendar.MILLISECOND);
		int seconds = toDate.get(Calendar.SECOND)
				- fromDate.get(Calendar.SECOND);
		int minutes = toDate.get(Calendar.MINUTE)
				- fromDate.get(Calendar.MINUTE);
		int hours = toDate.get(Calendar.HOUR_OF_DAY)
				- fromDate.get(Calendar.HOUR_OF_DAY);
		int days = toDate.get(Calendar.DAY_OF_MONTH)
				- fromDate.get(Calendar.DAY_OF_MONTH);
		int months = toDate.get(Calendar.MONTH) - fromDate.get(Calendar.MONTH);
		int years = toDate.get(Calendar.YEAR) - fromDate.get(Calendar.YEAR);

		if (milliseconds < 0) {
			milliseconds += 1000;
			seconds--;
		}

		if (seconds < 0) {
			seconds += 60;
			minutes--;
		}

		if (minutes < 0) {
			minutes += 60;
			hours--;
		}

		if (hours < 0) {
			hours += 24;
			days--;
		}

		// A day borrow adds the length of the month before toDate's month; from Jan 20 to Mar 5 of
		// a non-leap year, days 5-20 = -15 plus February's 28 gives 13, and months 2-1 becomes 1.
		if (days < 0) {
			Calendar m = (Calendar) toDate.clone();
			m.add(Calendar.MONTH, -1);
			days += m.getActualMaximum(Calendar.DAY_OF_MONTH);
			months--;
		}

		if (months < 0) {
			months += 12;
			years--;
		}

		return new int[] { years, months, days, hours, minutes, seconds,
				milliseconds };
	}

	/**
	 * Only positive fields are written, with suffixes y, M, d, h, m and s, and milliseconds are
	 * dropped. Equal instants give an empty string, and 1 day 2 h 5 m 3 s gives "1d 2h5m3s", since
	 * minutes and seconds get no leading space.
	 */
	public static String formatDifference(long from, long to) {
		int[] diff = getDateDifference(from, to);
		StringBuilder v = new StringBuilder();

		if (diff[0] > 0) {
			if (v.length() > 0)
				v.append(" ");
			v.append(diff[0]);
			v.append("y");
		}

		if (diff[1] > 0) {
			if (v.length() > 0)
				v.append(" ");
			v.append(diff[1]);
			v.append("M");
		}

		if (diff[2] > 0) {
			if (v.length() > 0)
				v.append(" ");
			v.append(diff[2]);
			v.append("d");
		}

		if (diff[3] > 0) {
			if (v.length() > 0)
				v.append(" ");
			v.append(diff[3]);
			v.append("h");
		}

		if (diff[4] > 0) {
			v.append(diff[4]);
			v.append("m");
		}

		if (diff[5] > 0) {
			v.append(diff[5]);
			v.append("s");
		}

		return v.toString();
	}
}
