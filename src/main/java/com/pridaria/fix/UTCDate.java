package com.pridaria.fix;

import com.pridaria.util.DateTimeFormatter;
import com.pridaria.util.IDateTimeFormatter;

import java.text.ParseException;
import java.util.Date;

public class UTCDate extends UTCTimestamp {
	
	protected static IDateTimeFormatter mDateFormater;
	
	static {
		try {
			// A failure here is swallowed and leaves mDateFormater null.
			mDateFormater = new DateTimeFormatter(2);
		}  catch (Exception e) {}
	}
	
	public UTCDate() {
		super();
	}

	/**
	 * Constructs UTCDate object using the specified string representation of date.
	 * 
	 * @param theStringDate uses this string representation of date to initiate object
	 *  
	 */
	public UTCDate(String theStringDate) {
		// A null or unparseable string falls through to setDate(null), which stamps the current
		// time instead of failing.
		Date aDate = null;
		try {
			if (theStringDate != null) aDate = getFormater().parseUTC(theStringDate);
		} catch (ParseException e) {}
		if (aDate == null) {
			setDate(null);
		} else {
			setDate(aDate);
		}
	}
	
	public UTCDate(long theLong) {
		super(theLong);
	}
	
	public UTCDate(UTCTimestamp theTimeStamp) {
		super(theTimeStamp);
	}
	
	/**
	 * Overrides the inherited formatter, so toString and parsing in this class use mDateFormater.
	 */
	public IDateTimeFormatter getFormater() {
		return mDateFormater;
	}
	
	/**
	 * @param date The date to set.
	 */
	public UTCDate(Date date) {
		super(date);
	}
}
