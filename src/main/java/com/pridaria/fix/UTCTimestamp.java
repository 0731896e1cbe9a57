/*
 * Stores a UTC instant as one millisecond long and keeps a plain and a millisecond formatter as
 * statics. Constructors accept a count, a Date, another timestamp, a string parsed with the
 * millisecond formatter, or a time-and-date pair. A null or unparsable input falls back through
 * setDate(null) to the current time. Subclasses override getFormater to change what toString
 * produces, and equals, hashCode and compareTo all compare getTime.
 */
package com.pridaria.fix;

import com.pridaria.util.DateTimeFormatter;
import com.pridaria.util.DateTimeFormatterMs;
import com.pridaria.util.IDateTimeFormatter;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class UTCTimestamp implements Comparable, Serializable {

	protected long mlTimestamp;
	protected static IDateTimeFormatter cFormater;
	protected static IDateTimeFormatter cFormaterMs;
	
	static {
		try {
			cFormater = new DateTimeFormatter(3);
			cFormaterMs = new DateTimeFormatterMs(3);
		}  catch (Exception e) {}
	}
		
	public UTCTimestamp() {
		setDate(null);
	}

	public Date toDate() {
		return new Date(mlTimestamp);
	}
	
	public Date toDate(int theTimeZone) {
		return toDate();
	}
	
	/**
	 * Formats the timestamp in the given GMT hour offset.
	 */
	public String toString(int theTimeZone) {
		// Builds a custom zone ID from whole hours: 3 gives "GMT+3:00" and -5 gives "GMT-5:00",
		// because the minus sign comes from the number itself.
		String zone = "GMT";
		if ( theTimeZone > 0) {
			zone += "+";
		}
		zone += "" + theTimeZone + ":00";
		// Takes getFormater's pattern text but builds a fresh SimpleDateFormat, so the zone can be
		// set for this call alone.
		DateFormat formatter = new SimpleDateFormat (getFormater().getFormatAsString());
		formatter.setTimeZone(TimeZone.getTimeZone(zone));
		return formatter.format(toDate());
	}
	
	public String toString() {
		String aRet = null;
		try {
			aRet = getFormater().formatUTC(toDate());
		} catch (ParseException e) {}
		return aRet;
	}
	
	public UTCTimestamp(UTCTimestamp theTimeStamp) {
		mlTimestamp = theTimeStamp.mlTimestamp;
	}
	
	public UTCTimestamp(long theLong) {
		mlTimestamp = theLong;
	}

	/**
	 * Combines the day of the first timestamp with the time of day of the second.
	 */
	public UTCTimestamp(UTCTimestamp theTime, UTCTimestamp theDate) {
		if (theTime != null) {
			// For example, theTime of 100,000,000 ms truncates to the day start 86,400,000, and
			// theDate of 3,600,000 adds one hour, giving 90,000,000. A null theDate leaves
			// midnight of theTime's day.
			mlTimestamp = ((theTime.mlTimestamp / 86400000) * 86400000) + (theDate != null ? (theDate.mlTimestamp % 86400000) : 0);
		} else {
			setDate(null);
		}
	}	
	
	/**
	 * Constructs UTCTimestamp object using the specified string representation of date.
	 * 
	 * @param theStringDate uses this string representation of date to initiate object
	 *  
	 */
	public UTCTimestamp(String theStringDate) {
		Date aDate = null;
		try {
			if (theStringDate != null) aDate = cFormaterMs.parseUTC(theStringDate);
		} catch (ParseException e) {}
		if (aDate == null) {
			setDate(null);
		} else {
			setDate(aDate);
		}
	}
	
	/**
	 * @param date The date to set.
	 */
	public UTCTimestamp(Date date) {
		setDate(date);
	}
	
	public String toStringMs() {
		String aRet = null;
		try {
			aRet = cFormaterMs.formatUTC(toDate());
		} catch (ParseException e) {}
		return aRet;
	}	
		
	public boolean equals(Object theObject) {
		return theObject != null && theObject instanceof UTCTimestamp && getTime() ==  ((UTCTimestamp)theObject).getTime();
	}
	
	public int hashCode() {
		long aTime = getTime();
		// Folds the high 32 bits into the low ones, so equal getTime values, which equals
		// compares, always hash alike.
		return (int) (aTime ^ (aTime >>> 32));
	}
	
	public IDateTimeFormatter getFormater() { 
		return cFormater;
	}

	public Date getLocalDate() {
		return toDate();
	}	
	
	public long getTime() { 
		return mlTimestamp;
	}
	
	public void setDate(Date theDate) { 
		if (theDate != null) {
			mlTimestamp = theDate.getTime();
		} else {
			// Null stands for "now", so the no-argument and failed-parse constructors get the
			// current time.
			mlTimestamp =  new Date().getTime();
		}
	}	
	
	public void setLocalDate(Date theDate) {
		setDate(theDate);
	}	

	public Date toDateRef() {
		return toDate();
	}
	
	
	/**
	 * @return the local time zone offset from GMT in whole hours, including daylight saving
	 */
	public static int getLocalTimeZone() {
		Calendar now = Calendar.getInstance();
		// Offsets are in milliseconds and the division truncates, so a 5.5-hour zone gives
		// 19,800,000 / 3,600,000 = 5.
		return (now.get(Calendar.DST_OFFSET) + now.get(Calendar.ZONE_OFFSET))/(60*60*1000);
	}

	/**
	 * Mutates this instance and returns it for chaining; addDuration(1000) moves it one second
	 * later.
	 */
	public UTCTimestamp addDuration(long theDuration) {
		mlTimestamp += theDuration;
		return this;
	}

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object theObject) {
		// A null or non-UTCTimestamp argument falls through to -1, so this sorts before it.
		if (theObject != null && theObject instanceof UTCTimestamp) {
			if (this.getTime() == ((UTCTimestamp)theObject).getTime()) {
				return 0;
			} else {
				if (this.getTime() > ((UTCTimestamp)theObject).getTime()) return 1;
			}
		}
		return -1;
	}
}
