/*
 * Formats Date values and epoch milliseconds with a fixed set of SimpleDateFormat patterns, and
 * holds a table from weekday name to number. Each thread lazily builds its own array of
 * formatters, one per DatePattern in ordinal order. formatDate picks the array slot by the
 * pattern's stored ordinal, so enum order and array order always line up.
 */
package cfh.trading.commons.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class DateUtils {
	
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
		private int index;
		
		private DatePattern(String pattern) {
			this.pattern  = pattern;
			// index is the ordinal, which is also where this pattern's formatter sits in each
			// thread's array.
			this.index = ordinal();
		}
		
		public static int getIndex(DatePattern datePattern) {
			return datePattern.index;
		}
		
		public static String getPattern(DatePattern datePattern) {
			return datePattern.pattern;
		}		
		
	}
	
	// one set of formatters per thread, since SimpleDateFormat is not thread-safe
	public static ThreadLocal dateFormats = new ThreadLocal() {		
		@Override
		public SimpleDateFormat[] initialValue() {
			SimpleDateFormat[] dateFormats = new SimpleDateFormat[DatePattern.values().length];
			for (int i = 0; i < DatePattern.values().length; i++) {
				dateFormats[i] = new SimpleDateFormat(DatePattern.getPattern(DatePattern.values()[i]));
			}
			return dateFormats;
		}
		
	};
	
	
	/**
	 * Wrapping the timestamp in a Date means the null check in formatDate never triggers on this
	 * path.
	 */
	public static String formatMillis(long timestamp, DatePattern pattern) {
		return formatDate(new Date(timestamp), pattern);
	}		
	
	/**
	 * A null date returns null, but a null pattern throws NullPointerException in getIndex.
	 */
	public static String formatDate(Date date, DatePattern pattern) {
		if (date == null) {
			return null;
		}
		return ((SimpleDateFormat[]) dateFormats.get())[DatePattern.getIndex(pattern)].format(date);
	}	
	
	/**
	 * Numbers weekdays from SUNDAY = 1 to SATURDAY = 7, keyed by upper-case English names, the
	 * same numbering as java.util.Calendar's DAY_OF_WEEK constants.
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
	
	
}
