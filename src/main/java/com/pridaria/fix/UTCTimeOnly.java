package com.pridaria.fix;

import com.pridaria.util.DateTimeFormatter;
import com.pridaria.util.DateTimeFormatterMs;
import com.pridaria.util.IDateTimeFormatter;

import java.text.ParseException;
import java.util.Date;

public class UTCTimeOnly extends UTCTimestamp {
	
	/**
	 * When true, getFormater selects the millisecond formatter.
	 */
	protected boolean mIsTick = false;
	protected static IDateTimeFormatter mTimeFormatter;
	protected static IDateTimeFormatter mTickTimeFormatter;
	
	static {
		try {
			// A failure here is swallowed and leaves the failing formatter null.
			mTimeFormatter = new DateTimeFormatter(1);
			mTickTimeFormatter = new DateTimeFormatterMs(1);
		}  catch (Exception e) {}
	}

	public UTCTimeOnly() {
		super();
	}

	public UTCTimeOnly(long theLong) {
		super(theLong);
	}
	
	public UTCTimeOnly(long theLong, boolean theIsTick) {
		super(theLong);
		mIsTick = theIsTick;
		}	
	

	/**
	 * Constructs UTCTimeOnly object using the specified string representation of time.
	 * 
	 * @param theStringTime uses this string representation of time to initiate object
	 *  
	 */
	public UTCTimeOnly(String theStringTime) {
		Date aDate = null;
		try {
			// mIsTick is still false here, so the plain time formatter parses the string.
			if (theStringTime != null) aDate = getFormater().parseUTC(theStringTime);
		} catch (ParseException e) {}
		if (aDate == null) {
			setDate(null);
		} else {
			setDate(aDate);
		}
	}

	/**
	 * Constructs UTCTimeOnly object using the specified string representation of time.
	 * 
	 * @param theStringTime uses this string representation of time to initiate object
	 * 
	 * @param theIsTick indicates if it is the tick time precision
	 *  
	 */
	public UTCTimeOnly(String theStringTime, boolean theIsTick) {
		// Must be set before parsing, because getFormater chooses the formatter from this flag.
		mIsTick = theIsTick;
		Date aDate = null;
		try {
			if (theStringTime != null) aDate = getFormater().parseUTC(theStringTime);
		} catch (ParseException e) {}
		
		// A null date from a null or unparseable string makes setDate use the current time.
		setDate(aDate);
		
	}

	public UTCTimeOnly(Date date) {
		super(date);
	}

	public UTCTimeOnly(UTCTimestamp theTimeStamp) {
		super(theTimeStamp);
	}

	public UTCTimeOnly(UTCTimestamp theTimeStamp, boolean theIsTick) {
		super(theTimeStamp);
		mIsTick = theIsTick;
	}		
	
	public IDateTimeFormatter getFormater() {
		return mIsTick? mTickTimeFormatter: mTimeFormatter;
	}
	
	
}
