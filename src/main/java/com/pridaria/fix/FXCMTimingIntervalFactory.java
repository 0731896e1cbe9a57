package com.pridaria.fix;

import com.pridaria.entity.ACode;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * The FXCM timing intervals (bar periods), by storage code. The storage code is the int code of
 * IFixDefs.FXCMTIMINGINTERVAL_STORAGE_*; in a message the interval is written as a unit code (tag 9011) and,
 * for the 2 to 8 hour bars, an hour step (tag 9075, IFixDefs.FXCMTIMINGINTERVAL_AUX_HOUR*).
 */
public class FXCMTimingIntervalFactory implements IFixDefs {

	private final static Map cIntervals = new HashMap();

	private final static long SECOND = 1000L;
	private final static long MINUTE = 60 * SECOND;
	private final static long HOUR = 60 * MINUTE;
	private final static long DAY = 24 * HOUR;

	public final static IFXCMTimingInterval TICK = new Adaptor(FXCMTIMINGINTERVAL_STORAGE_TICK, "Tick", 0, "");
	public final static IFXCMTimingInterval SEC10 = new Adaptor(FXCMTIMINGINTERVAL_STORAGE_SEC10, "10 Seconds", 10 * SECOND, "");
	public final static IFXCMTimingInterval MIN1 = new Adaptor(FXCMTIMINGINTERVAL_STORAGE_MIN1, "1 Minute", MINUTE, "");
	public final static IFXCMTimingInterval MIN5 = new Adaptor(FXCMTIMINGINTERVAL_STORAGE_MIN5, "5 Minutes", 5 * MINUTE, "");
	public final static IFXCMTimingInterval MIN15 = new Adaptor(FXCMTIMINGINTERVAL_STORAGE_MIN15, "15 Minutes", 15 * MINUTE, "");
	public final static IFXCMTimingInterval MIN30 = new Adaptor(FXCMTIMINGINTERVAL_STORAGE_MIN30, "30 Minutes", 30 * MINUTE, "");
	public final static IFXCMTimingInterval HOUR1 = new Adaptor(FXCMTIMINGINTERVAL_STORAGE_HOUR1, "1 Hour", HOUR, FXCMTIMINGINTERVAL_AUX_HOUR1);
	public final static IFXCMTimingInterval HOUR2 = new Adaptor(FXCMTIMINGINTERVAL_STORAGE_HOUR2, "2 Hours", 2 * HOUR, FXCMTIMINGINTERVAL_AUX_HOUR2);
	public final static IFXCMTimingInterval HOUR3 = new Adaptor(FXCMTIMINGINTERVAL_STORAGE_HOUR3, "3 Hours", 3 * HOUR, FXCMTIMINGINTERVAL_AUX_HOUR3);
	public final static IFXCMTimingInterval HOUR4 = new Adaptor(FXCMTIMINGINTERVAL_STORAGE_HOUR4, "4 Hours", 4 * HOUR, FXCMTIMINGINTERVAL_AUX_HOUR4);
	public final static IFXCMTimingInterval HOUR6 = new Adaptor(FXCMTIMINGINTERVAL_STORAGE_HOUR6, "6 Hours", 6 * HOUR, FXCMTIMINGINTERVAL_AUX_HOUR6);
	public final static IFXCMTimingInterval HOUR8 = new Adaptor(FXCMTIMINGINTERVAL_STORAGE_HOUR8, "8 Hours", 8 * HOUR, FXCMTIMINGINTERVAL_AUX_HOUR8);
	public final static IFXCMTimingInterval DAY1 = new Adaptor(FXCMTIMINGINTERVAL_STORAGE_DAY1, "1 Day", DAY, "");
	public final static IFXCMTimingInterval WEEK1 = new Adaptor(FXCMTIMINGINTERVAL_STORAGE_WEEK1, "1 Week", 7 * DAY, "");
	public final static IFXCMTimingInterval MONTH1 = new Adaptor(FXCMTIMINGINTERVAL_STORAGE_MONTH1, "1 Month", -1, "");

	public static IFXCMTimingInterval toCode(String theStorageCode) {
		return (IFXCMTimingInterval)cIntervals.get(theStorageCode);
	}

	public static IFXCMTimingInterval toCode(int theStorageCode) {
		return toCode(String.valueOf(theStorageCode));
	}

	/**
	 * The storage code of the interval that a message writes as unit code (9011) and hour step (9075): an hour
	 * step names one of the hour bars, else the unit code is the storage code itself.
	 */
	public static String messageToStorageIntervalCode(int theMessageCode, String theStep) {
		if (theMessageCode == FXCMTIMINGINTERVAL_STORAGE_HOUR1 && theStep != null && theStep.length() > 0) {
			for (int i = 0; i < HOURS.length; i++) {
				if (((Adaptor)HOURS[i]).mStep.equals(theStep)) {
					return HOURS[i].getCode();
				}
			}
		}
		return String.valueOf(theMessageCode);
	}

	/**
	 * The message form of a storage code: [unit code for 9011, hour step for 9075 ("" when none)].
	 */
	public static String[] storageToMessageIntervalCodes(String theStorageCode) {
		IFXCMTimingInterval interval = toCode(theStorageCode);
		if (interval != null && ((Adaptor)interval).mStep.length() > 0 && interval != HOUR1) {
			return new String[] { String.valueOf(FXCMTIMINGINTERVAL_STORAGE_HOUR1), ((Adaptor)interval).mStep };
		}
		return new String[] { theStorageCode, "" };
	}

	private final static IFXCMTimingInterval[] HOURS = { HOUR1, HOUR2, HOUR3, HOUR4, HOUR6, HOUR8 };

	public static class Adaptor extends ACode implements IFXCMTimingInterval {
		final int mIntCode;
		/** length in ms; 0 for ticks, -1 for the calendar month */
		final long mLength;
		final String mStep;

		public Adaptor(int theCode, String theLabel, long theLength, String theStep) {
			super(String.valueOf(theCode), theLabel, theLabel);
			mIntCode = theCode;
			mLength = theLength;
			mStep = theStep;
			cIntervals.put(String.valueOf(theCode), this);
		}

		public boolean equals(Object theObject) {
			return this == theObject;
		}

		public int getIntCode() {
			return mIntCode;
		}

		/**
		 * The length of the bar that starts at the given time (a month bar lasts until the same day of the next
		 * month).
		 */
		public long getDuration(UTCTimestamp pTimestamp) {
			if (mLength >= 0) {
				return mLength;
			}
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			calendar.setTimeInMillis(pTimestamp.getTime());
			calendar.add(Calendar.MONTH, 1);
			return calendar.getTimeInMillis() - pTimestamp.getTime();
		}

		/**
		 * The start (UTC) of the bar that holds the given time; ticks are not truncated, weeks start on Sunday.
		 */
		public UTCTimestamp truncate(UTCTimestamp pTimestamp) {
			long time = pTimestamp.getTime();
			if (mLength == 0) {
				return new UTCTimestamp(time);
			}
			if (mLength > 0 && mLength <= DAY) {
				return new UTCTimestamp(time - Math.floorMod(time, mLength));
			}
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			calendar.setFirstDayOfWeek(Calendar.SUNDAY);
			calendar.setTimeInMillis(time);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			if (mLength < 0) {
				calendar.set(Calendar.DAY_OF_MONTH, 1);
			} else {
				calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			}
			return new UTCTimestamp(calendar.getTimeInMillis());
		}

		public String toString(){
			return new StringBuffer()
				.append("FXCMTimingInterval:")
				.append(getLabel())
				.append(" (")
				.append(getCode())
				.append(")").toString();
		}
	}
}
