package com.pridaria.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * This class provides a number of static methods to perform date operations. It
 * also allows you to format and parse Dates according to patterns defined in
 * the constructor.
 *
 */
public class DateTimeFormatterMs implements IDateTimeFormatter {



  /**
   * Empty date string without milliseconds
   */
  private static final String EMPTY_DATE_CH = "00000000000000";
  /**
   * Empty date string with milliseconds
   */
  private static final String EMPTY_DATE_PH = "00000000000000000";

  /**
   * Format number for use with FIX format. In this constant format, only the
   * Time is used. <br>
   * This format is in the pattern: <b>HH:mm:ss.SSS </b>
   */
  public static final int FIX_TIMEONLY_FORMAT = 1;

  /**
   * Format number for use with FIX format. In this constant format, only the
   * Date is used. <br>
   * This format is in the pattern: <b>yyyyMMdd </b>
   */
  public static final int FIX_DATEONLY_FORMAT = 2;

  /**
   * Format number for use with FIX format. In this constant format, only a full
   * timestamp is used. <br>
   * This format is in the pattern: <b>yyyyMMdd-HH:mm:ss.SSS </b>
   */
  public static final int FIX_TIMESTAMP_FORMAT = 3;

  /**
   * Format number for use with custom formatting specified as a String in the
   * constructor.
   */
  public static final int FIX_OTHER_FORMAT = 0;

  /**
   * Represents the String equivalent of 0. Used in forced time padding
   *
   */
  public static final String ZERO = "0";

  private final String FIX_TIMEONLY_PATTERN = "HH:mm:ss.SSS";

  private final String FIX_DATEONLY_PATTERN = "yyyyMMdd";

  private final String FIX_TIMESTAMP_PATTERN = FIX_DATEONLY_PATTERN + "-" + FIX_TIMEONLY_PATTERN;

  private int mSelectedFormat;

  private String mSelectedPattern;

  private static TimeZone cUTCTimeZone = TimeZone.getTimeZone("UTC");
  /**
   * These shared Calendars are mutable, so every method clones one before calling setTime or set.
   * Writing to them directly would carry state from one call, or thread, into the next.
   */
  private static Calendar cUTCCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
  /**
   * Calendar.getInstance() takes the JVM default time zone when the class loads, so later changes
   * to the default zone do not reach the non-UTC methods.
   */
  private static Calendar cDefaultCalendar = Calendar.getInstance();

  /**
   * Creates a DateTimeFormatterMs for use with formatting and parsing dates in
   * one of the constant formats.
   *
   * @param pTimeStampFormat
   *          The format this DateTimeFormatterMs will operate in. An example of
   *          one the constant format numbers is FIX_TIMESTAMP_FORMAT
   * @throws Exception
   *           If the format number specified is invalid an Exception will be
   *           thrown
   *
   *           (see FIX_TIMEONLY_FORMAT, FIX_DATEONLY_FORMAT and
   *           FIX_TIMESTAMP_FORMAT)
   */
  public DateTimeFormatterMs(int pTimeStampFormat) throws Exception {
    switch (pTimeStampFormat) {
    case FIX_TIMEONLY_FORMAT:
      mSelectedFormat = pTimeStampFormat;
      mSelectedPattern = FIX_TIMEONLY_PATTERN;
      break;
    case FIX_DATEONLY_FORMAT:
      mSelectedFormat = pTimeStampFormat;
      mSelectedPattern = FIX_DATEONLY_PATTERN;
      break;
    case FIX_TIMESTAMP_FORMAT:
      mSelectedFormat = pTimeStampFormat;
      mSelectedPattern = FIX_TIMESTAMP_PATTERN;
      break;
    default:
      // FIX_OTHER_FORMAT (0) is rejected here; only the String constructor can select it.
      throw new Exception("Invalid format.  To specify custom format use init (String pattern)");
    }
  }

  /**
   * Method used to convert a Date object to a string in the db format
   *
   * @param pDate
   *          The Date to convert to String
   * @param pMillisOn
   *          if true, milliseconds will be appended to the string
   * @return A string that looks like: YYYYMMDDHHMMSSmmm <br>
   *         where Y = year, M = month, D = day, H = hour, M = minute, S =
   *         second, m = millisecond
   */
  public static String convertDBDateToString(Date pDate, boolean pMillisOn) {
    // Uses the default time zone captured at class load; convertDBDateToStringUTC formats in UTC
    // instead.
    return convertDBDateToString(pDate, pMillisOn, cDefaultCalendar);
  }

  /**
   * Method used to convert a String in the db format to a Date object
   *
   * @param pDate
   *          The String to convert to Date, looking like: YYYYMMDDHHMMSSmmm <br>
   *          where Y = year, M = month, D = day, H = hour, M = minute, S =
   *          second, m = millisecond
   * @param pMillisOn
   *          if true, milliseconds are read from the string
   * @return The Date, or null if pDate is the empty date
   */
  public static Date convertDBStringToDate(String pDate, boolean pMillisOn) {
    return convertDBStringToDate(pDate, pMillisOn, cDefaultCalendar);
  }

  /**
   * Converts a date into a string in the UTC timezone
   * 
   * Method used to convert a Date object to a string in the db format
   *
   * @param pDate
   *          The Date to convert to String
   * @param pMillisOn
   *          if true, milliseconds will be appended to the string
   * @return A string that looks like: YYYYMMDDHHMMSSmmm <br>
   *         where Y = year, M = month, D = day, H = hour, M = minute, S =
   *         second, m = millisecond
   */
  public static String convertDBDateToStringUTC(Date pDate, boolean pMillisOn) {
    return convertDBDateToString(pDate, pMillisOn, cUTCCalendar);
  }

  /**
   * Converts a String date into a date assuming the string is in UTC timezone
   * 
   * Method used to convert a String in the db format to a Date object
   *
   * @param pDate
   *          The String to convert to Date, looking like: YYYYMMDDHHMMSSmmm <br>
   *          where Y = year, M = month, D = day, H = hour, M = minute, S =
   *          second, m = millisecond
   * @param pMillisOn
   *          if true, milliseconds are read from the string
   * @return The Date, or null if pDate is the empty date
   */
  public static Date convertDBStringToDateUTC(String pDate, boolean pMillisOn) {
    return convertDBStringToDate(pDate, pMillisOn, cUTCCalendar);
  }

  /**
   * Method used to convert a Date object to a string in the format: <br>
   * MMddyyyyHHmmssmmm
   *
   * @param pDate
   *          The Date to convert to String. The timestamp
   * @return A String that looks like: MMddyyyyHHmmssmmm <br>
   *         where M = month, d = day, y = year, H = hour, m = minute, s =
   *         second
   */
  public static String formatDASDate(Date pDate) {
    return formatDASDate(pDate, null);
  }

  /**
   * This method reads in a String that is in the MMddyyyyHHmmss format,
   * optionally followed by milliseconds, and returns the corresponding Date.
   *
   *
   * @param pString
   *          A String containing a date in MMddyyyyHHmmss format
   * @return a Date object created from the information specified in pString or
   *         null if the String is null or shorter than 14 characters
   */
  public static Date parseDasDate(String pString) {
    return parseDasDate(pString, null);
  }

  /**
   * Method used to convert a Date object to a string in the db format
   *
   * @param pDate
   *          The Date to convert to String
   * @param pMillisOn
   *          if true, milliseconds will be appended to the string
   * @param pCalendar
   *          The Calendar to use
   * @return A string that looks like: YYYYMMDDHHMMSSFFF
   *         <p>
   *         where Y = year, M = month, D = day, H = hour, M = minute, S =
   *         second, F = millisecond
   *         </p>
   */
  public static String convertDBDateToString(Date pDate, boolean pMillisOn, Calendar pCalendar) {
    // A null Date yields the all-zero placeholder of the matching length, which
    // convertDBStringToDate maps back to null.
    String retVal = pMillisOn ? EMPTY_DATE_PH : EMPTY_DATE_CH;
    if (pDate != null) {
      // Cloning first leaves the caller's Calendar and the shared static ones unchanged; only the
      // copy's time zone and settings are used.
      Calendar c = (Calendar) pCalendar.clone();

      c.setTime(pDate);
      String y = Integer.toString(c.get(java.util.Calendar.YEAR));
      String m = Integer.toString(c.get(java.util.Calendar.MONTH) + 1);
      String d = Integer.toString(c.get(java.util.Calendar.DAY_OF_MONTH));
      String h = Integer.toString(c.get(java.util.Calendar.HOUR_OF_DAY));
      String min = Integer.toString(c.get(java.util.Calendar.MINUTE));
      String s = Integer.toString(c.get(java.util.Calendar.SECOND));
      int ms = c.get(java.util.Calendar.MILLISECOND);
      // Every field except the year is left-padded to two digits, so month 3 becomes "03". The
      // year is written unpadded, so the result is 14 characters (17 with milliseconds) only for
      // four-digit years.
      if (m.length() == 1) {
        m = new StringBuffer().append(ZERO).append(m).toString();
      }
      if (d.length() == 1) {
        d = new StringBuffer().append(ZERO).append(d).toString();
      }
      if (h.length() == 1) {
        h = new StringBuffer().append(ZERO).append(h).toString();
      }
      if (min.length() == 1) {
        min = new StringBuffer().append(ZERO).append(min).toString();
      }
      if (s.length() == 1) {
        s = new StringBuffer().append(ZERO).append(s).toString();
      }
      retVal = new StringBuffer().append(y).append(m).append(d).append(h).append(min).append(s).toString();

      if (pMillisOn) {
        String ms_s;
        // Milliseconds are padded to three digits: 7 becomes "007", 45 becomes "045", and 123
        // stays "123".
        if (ms < 10) {
          ms_s = new StringBuffer().append("00").append(ms).toString();
        } else if (ms < 100) {
          ms_s = new StringBuffer().append(ZERO).append(ms).toString();
        } else {
          ms_s = String.valueOf(ms);
        }
        retVal = new StringBuffer().append(retVal).append(ms_s).toString();
      }
    }
    return retVal;
  }

  /**
   * Method used to convert a String in the db format to a Date object
   *
   * @param pDate
   *          The String to convert to Date, looking like: YYYYMMDDHHMMSSFFF
   *          <p>
   *          where Y = year, M = month, D = day, H = hour, M = minute, S =
   *          second, F = millisecond
   *          </p>
   * @param pMillisOn
   *          if true, milliseconds are read from the string
   * @param pCalendar
   *          The Calendar to use
   * @return The Date, or null if pDate is the empty date
   */
  public static Date convertDBStringToDate(String pDate, boolean pMillisOn, Calendar pCalendar) {
    Date retVal = null;
    // pDate must not be null, since equals is called on it. Only an exact match of the placeholder
    // for the chosen length returns null; any other text is parsed by fixed offsets.
    if (!pDate.equals(pMillisOn ? EMPTY_DATE_PH : EMPTY_DATE_CH)) {
      int ms = 0;
      // Fields sit at fixed offsets: yyyy at 0..3, MM at 4..5, dd at 6..7, HH at 8..9, mm at
      // 10..11 and ss at 12..13. Non-digits or a string shorter than 14 characters throw an
      // unchecked exception out of this method.
      int y = Integer.parseInt(pDate.substring(0, 4));
      int m = Integer.parseInt(pDate.substring(4, 6));
      int d = Integer.parseInt(pDate.substring(6, 8));
      int h = Integer.parseInt(pDate.substring(8, 10));
      int min = Integer.parseInt(pDate.substring(10, 12));
      int s = Integer.parseInt(pDate.substring(12, 14));
      if (pMillisOn) {
        // Missing or non-numeric milliseconds fall back to 0 instead of failing, so a 14-character
        // string is accepted even with pMillisOn true.
        try {
          ms = Integer.parseInt(pDate.substring(14, 17));
        } catch (Exception ex) {
          ms = 0;
        }
      }
      Calendar c = (Calendar) pCalendar.clone();

      // Calendar months are zero-based, hence m - 1. All six fields plus milliseconds are set, so
      // nothing of the clone's current time survives.
      c.set(y, m - 1, d, h, min, s);
      c.set(java.util.Calendar.MILLISECOND, ms);
      retVal = c.getTime();
    }
    return retVal;
  }

  /**
   * Method used to convert a Date object to a string in the format: <br>
   * MMddyyyyHHmmssmmm
   *
   * @param pDate
   *          The Date to convert to String. The timestamp
   * @param pCalendar
   *          The Calendar to use
   * @return A String that looks like: MMddyyyyHHmmssFFF <br>
   *         where M = month, d = day, y = year, H = hour, m = minute, s =
   *         second, and F is milliseconds
   */
  public static String formatDASDate(Date pDate, Calendar pCalendar) {

    // A null Date gives the 14-character placeholder, while a non-null Date with a four-digit year
    // yields 17 characters here.
    String retVal = EMPTY_DATE_CH;

    if (pDate != null) {
      Calendar cal = pCalendar == null ? cDefaultCalendar : pCalendar;

      Calendar c = (Calendar) cal.clone();

      c.setTime(pDate);
      String y = Integer.toString(c.get(java.util.Calendar.YEAR));
      String m = Integer.toString(c.get(java.util.Calendar.MONTH) + 1);
      String d = Integer.toString(c.get(java.util.Calendar.DAY_OF_MONTH));
      String h = Integer.toString(c.get(Calendar.HOUR_OF_DAY));
      String min = Integer.toString(c.get(java.util.Calendar.MINUTE));
      String s = Integer.toString(c.get(java.util.Calendar.SECOND));
      String ms = Integer.toString(c.get(java.util.Calendar.MILLISECOND));
      if (m.length() == 1) {
        m = new StringBuffer().append(ZERO).append(m).toString();
      }
      if (d.length() == 1) {
        d = new StringBuffer().append(ZERO).append(d).toString();
      }
      if (h.length() == 1) {
        h = new StringBuffer().append(ZERO).append(h).toString();
      }
      if (min.length() == 1) {
        min = new StringBuffer().append(ZERO).append(min).toString();
      }
      if (s.length() == 1) {
        s = new StringBuffer().append(ZERO).append(s).toString();
      }
      if (ms.length() == 1) {
        ms = new StringBuffer().append("00").append(ms).toString();
      } else if (ms.length() == 2) {
        ms = new StringBuffer().append(ZERO).append(ms).toString();
      }
      // The field order differs from the db format: month, day and year come first, then the time.
      // For example, month 3, day 5, hour 7, minute 8, second 9 and 45 ms give "0305" + year +
      // "070809045".
      retVal = new StringBuffer().append(m).append(d).append(y).append(h).append(min).append(s).append(ms).toString();
    }

    return retVal;
  }

  /**
   * This method reads in a String that is in the MMddyyyyHHmmss format,
   * optionally followed by milliseconds, and returns the corresponding Date.
   *
   *
   * @param pString
   *          A String containing a date in MMddyyyyHHmmss format
   * @param pCalendar
   *          The Calendar to use
   * @return a Date object created from the information specified in pString or
   *         null if the String is null or shorter than 14 characters
   */
  public static Date parseDasDate(String pString, Calendar pCalendar) {
    Date ret = null;
    // Input with fewer than 14 non-blank characters returns null rather than throwing. Longer
    // input is split by the fixed offsets of MMddyyyyHHmmss.
    if ((pString != null) && (pString.trim().length() > 13)) {
      String smonth = pString.substring(0, 2);
      String sday = pString.substring(2, 4);
      String syear = pString.substring(4, 8);
      String shour = pString.substring(8, 10);
      String sminute = pString.substring(10, 12);
      String ssecond = pString.substring(12, 14);
      String sms;
      // Milliseconds come from offsets 14..16 when present and are 0 otherwise.
      if (pString.length() >= 17) {
        sms = pString.substring(14, 17);
      } else {
        sms = ZERO;
      }

      Calendar cal = pCalendar == null ? cDefaultCalendar : pCalendar;

      Calendar c = (Calendar) cal.clone();

      // clear() resets every field, so no field left unset below can carry the clone's current
      // time. Out-of-range values roll over because the Calendar stays lenient; month 13, for
      // example, becomes January of the next year.
      c.clear();
      c.set(java.util.Calendar.MONTH, Integer.parseInt(smonth) - 1);
      c.set(java.util.Calendar.DAY_OF_MONTH, Integer.parseInt(sday));
      c.set(java.util.Calendar.YEAR, Integer.parseInt(syear));
      c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(shour));
      c.set(java.util.Calendar.MINUTE, Integer.parseInt(sminute));
      c.set(java.util.Calendar.SECOND, Integer.parseInt(ssecond));
      c.set(java.util.Calendar.MILLISECOND, Integer.parseInt(sms));
      ret = c.getTime();

    }
    return ret;
  }

  /**
   * Creates a DateTimeFormatterMs for use with formatting and parsing dates
   * according to a pattern.
   *
   * @param pTimeStampFormat
   *          The format String this DateTimeFormatterMs will operate in.
   * @throws Exception
   *           If the pattern specified is invalid an Exception will be thrown
   */
  public DateTimeFormatterMs(String pTimeStampFormat) throws Exception {
    // pTimeStampFormat must not be null. The three FIX patterns map to their int formats, so they
    // use the hand-written code paths instead of SimpleDateFormat. Any other valid pattern becomes
    // FIX_OTHER_FORMAT.
    if (pTimeStampFormat.equals(FIX_TIMEONLY_PATTERN)) {
      mSelectedFormat = FIX_TIMEONLY_FORMAT;
      mSelectedPattern = FIX_TIMEONLY_PATTERN;
    } else if (pTimeStampFormat.equals(FIX_DATEONLY_PATTERN)) {
      mSelectedFormat = FIX_DATEONLY_FORMAT;
      mSelectedPattern = FIX_DATEONLY_PATTERN;
    } else if (pTimeStampFormat.equals(FIX_TIMESTAMP_PATTERN)) {
      mSelectedFormat = FIX_TIMESTAMP_FORMAT;
      mSelectedPattern = FIX_TIMESTAMP_PATTERN;
    } else {
      // The SimpleDateFormat built here only checks the pattern, because its constructor throws
      // IllegalArgumentException on a bad one. formatOther and parseOther build a new instance on
      // each call, so no instance is shared between threads.
      try {
        // test if initializing pTimeStampFormat throws an exception
        SimpleDateFormat sdf = new SimpleDateFormat(pTimeStampFormat);
        mSelectedFormat = FIX_OTHER_FORMAT;
        mSelectedPattern = pTimeStampFormat;
      } catch (Exception ex) {
        throw new Exception("Invalid pattern specified: " + pTimeStampFormat);
      }
    }
  }

  private String formatDate(Date pDate, boolean pUtc) {
    String retVal = null;
    // The cloned Calendar decides the zone: UTC for the UTC methods, otherwise the default zone
    // captured at class load.
    Calendar cal = pUtc ? cUTCCalendar : cDefaultCalendar;
    Calendar c = (Calendar) cal.clone();
    c.setTime(pDate);
    String year = Integer.toString(c.get(Calendar.YEAR));
    String month = Integer.toString(c.get(Calendar.MONTH) + 1);
    String day = Integer.toString(c.get(Calendar.DATE));
    if (month.length() == 1) {
      month = new StringBuffer().append(ZERO).append(month).toString();
    }
    if (day.length() == 1) {
      day = new StringBuffer().append(ZERO).append(day).toString();
    }
    String retDate = new StringBuffer().append(year).append(month).append(day).toString();
    retVal = retDate;
    return retVal;
  }

  private String formatDateTime(Date pDate, boolean pUtc) {
    String retVal = null;
    Calendar cal = pUtc ? cUTCCalendar : cDefaultCalendar;
    Calendar c = (Calendar) cal.clone();

    c.setTime(pDate);
    String year = Integer.toString(c.get(Calendar.YEAR));
    String month = Integer.toString(c.get(Calendar.MONTH) + 1);
    String day = Integer.toString(c.get(Calendar.DATE));
    String hour = Integer.toString(c.get(Calendar.HOUR_OF_DAY));
    String minute = Integer.toString(c.get(Calendar.MINUTE));
    String second = Integer.toString(c.get(Calendar.SECOND));
    int ms = c.get(java.util.Calendar.MILLISECOND);
    if (month.length() == 1) {
      month = new StringBuffer().append(ZERO).append(month).toString();
    }
    if (day.length() == 1) {
      day = new StringBuffer().append(ZERO).append(day).toString();
    }
    if (hour.length() == 1) {
      hour = new StringBuffer().append(ZERO).append(hour).toString();
    }
    if (minute.length() == 1) {
      minute = new StringBuffer().append(ZERO).append(minute).toString();
    }
    if (second.length() == 1) {
      second = new StringBuffer().append(ZERO).append(second).toString();
    }
    String date = new StringBuffer().append(year).append(month).append(day).toString();
    String time = new StringBuffer().append(hour).append(":").append(minute).append(":").append(second).toString();
    String ms_s = null;
    // Milliseconds are appended only when non-zero. A whole second gives "yyyyMMdd-HH:mm:ss",
    // while 45 ms adds ".045". parseDateTime accepts both forms.
    if (ms > 0) {
      if (ms < 10) {
        ms_s = new StringBuffer().append("00").append(ms).toString();
      } else if (ms < 100) {
        ms_s = new StringBuffer().append(ZERO).append(ms).toString();
      } else {
        ms_s = String.valueOf(ms);
      }
    }
    String dateTime = new StringBuffer().append(date).append("-").append(time).toString();
    if (ms_s != null) {
      dateTime = new StringBuffer().append(dateTime).append(".").append(ms_s).toString();
    }
    retVal = dateTime;
    return retVal;
  }

  /**
   * Method used to format a java.util.Date in to a String in the format
   * MM/dd/yyyy HH:mm:ss.SSS in the given time zone.
   *
   * @param pDate
   *          The Date object to Format
   * @param pTimeZoneId
   *          The id of the time zone to format in
   * @return A String representing the pDate
   */
  public static String formatDefault(Date pDate, String pTimeZoneId) {
    // TimeZone.getTimeZone returns GMT for an unknown id rather than failing. A fresh Calendar is
    // built here, so no shared state is touched.
    Calendar c = Calendar.getInstance(TimeZone.getTimeZone(pTimeZoneId));
    c.setTime(pDate);
    String y = Integer.toString(c.get(java.util.Calendar.YEAR));
    String m = Integer.toString(c.get(java.util.Calendar.MONTH) + 1);
    String d = Integer.toString(c.get(java.util.Calendar.DAY_OF_MONTH));
    String h = Integer.toString(c.get(Calendar.HOUR_OF_DAY));
    String min = Integer.toString(c.get(java.util.Calendar.MINUTE));
    String s = Integer.toString(c.get(java.util.Calendar.SECOND));
    String ms = Integer.toString(c.get(java.util.Calendar.MILLISECOND));
    if (m.length() == 1) {
      m = new StringBuffer().append(ZERO).append(m).toString();
    }
    if (d.length() == 1) {
      d = new StringBuffer().append(ZERO).append(d).toString();
    }
    if (h.length() == 1) {
      h = new StringBuffer().append(ZERO).append(h).toString();
    }
    if (min.length() == 1) {
      min = new StringBuffer().append(ZERO).append(min).toString();
    }
    if (s.length() == 1) {
      s = new StringBuffer().append(ZERO).append(s).toString();
    }
    // Milliseconds are left-padded to three digits, so 7 becomes "007" and 45 becomes "045".
    if (ms.length() == 1) {
      ms = new StringBuffer().append("00").append(ms).toString();
    } else if (ms.length() == 2) {
      ms = new StringBuffer().append(ZERO).append(ms).toString();
    }
    String retDate = new StringBuffer().append(m).append("/").append(d).append("/").append(y).toString();
    String retTime = new StringBuffer().append(h).append(":").append(min).append(":").append(s).append(".").append(ms)
        .toString();
    return new StringBuffer().append(retDate).append(" ").append(retTime).toString();
  }

  private String formatOther(Date pDate, boolean pUtc) throws ParseException {
    DateFormat df = new SimpleDateFormat(mSelectedPattern);
    // Without pUtc the formatter keeps the JVM default time zone.
    if (pUtc) {
      df.setTimeZone(cUTCTimeZone);
    }

    try {
      return df.format(pDate);
    } catch (Exception ex) {
      // Any formatting failure is reported as a ParseException with offset 0, matching the parse
      // methods.
      throw new ParseException("Unable to format date: " + pDate, 0);
    }
  }

  private String formatTime(Date pDate, boolean pUtc) {
    String retVal = null;
    Calendar cal = pUtc ? cUTCCalendar : cDefaultCalendar;
    Calendar c = (Calendar) cal.clone();

    c.setTime(pDate);
    String hour = Integer.toString(c.get(Calendar.HOUR_OF_DAY));
    String minute = Integer.toString(c.get(Calendar.MINUTE));
    String second = Integer.toString(c.get(Calendar.SECOND));
    int ms = c.get(java.util.Calendar.MILLISECOND);
    if (hour.length() == 1) {
      hour = new StringBuffer().append(ZERO).append(hour).toString();
    }
    if (minute.length() == 1) {
      minute = new StringBuffer().append(ZERO).append(minute).toString();
    }
    if (second.length() == 1) {
      second = new StringBuffer().append(ZERO).append(second).toString();
    }
    String ms_s = null;
    // As in formatDateTime, a zero millisecond part is omitted: "HH:mm:ss" versus "HH:mm:ss.007".
    if (ms > 0) {
      if (ms < 10) {
        ms_s = new StringBuffer().append("00").append(ms).toString();
      } else if (ms < 100) {
        ms_s = new StringBuffer().append(ZERO).append(ms).toString();
      } else {
        ms_s = String.valueOf(ms);
      }
    }
    String retTime = new StringBuffer().append(hour).append(":").append(minute).append(":").append(second).toString();
    retVal = retTime;
    if (ms_s != null) {
      retVal = new StringBuffer().append(retVal).append(".").append(ms_s).toString();
    }
    return retVal;
  }

  private Date parseDate(String pString, boolean pUtc) throws ParseException {
    Date retVal;
    int y, m, d;
    try {
      y = Integer.parseInt(pString.substring(0, 4));
      String m_s = pString.substring(4, 6);
      // A leading space is dropped because Integer.parseInt rejects whitespace, so " 5" is read as
      // 5.
      if (m_s.charAt(0) == ' ') {
        m_s = String.valueOf(m_s.charAt(1));
      }
      m = Integer.parseInt(m_s);
      m -= 1;
      String d_s = pString.substring(6, 8);
      if (d_s.charAt(0) == ' ') {
        d_s = String.valueOf(d_s.charAt(1));
      }
      d = Integer.parseInt(d_s);
    } catch (Exception ex) {
      throw new ParseException("Unable to parse Date: " + pString, 0);
    }
    Calendar cal = pUtc ? cUTCCalendar : cDefaultCalendar;
    Calendar c = (Calendar) cal.clone();

    // clear() puts the result at midnight in the chosen zone instead of at the clone's current
    // time of day.
    c.clear();
    c.set(Calendar.YEAR, y);
    c.set(Calendar.MONTH, m);
    c.set(Calendar.DATE, d);
    retVal = c.getTime();
    return retVal;
  }

  private Date parseDateTime(String pString, boolean pUtc) throws ParseException {
    int ms = 0;
    int y, m, d, h, min, s;
    try {
      y = Integer.parseInt(pString.substring(0, 4));
      String m_s = pString.substring(4, 6);
      if (m_s.charAt(0) == ' ') {
        m_s = String.valueOf(m_s.charAt(1));
      }
      m = Integer.parseInt(m_s);
      String d_s = pString.substring(6, 8);
      if (d_s.charAt(0) == ' ') {
        d_s = String.valueOf(d_s.charAt(1));
      }
      d = Integer.parseInt(d_s);
      // The offsets skip the separators of yyyyMMdd-HH:mm:ss.SSS: hour at 9..10, minute at 12..13,
      // second at 15..16 and milliseconds at 18..20.
      String h_s = pString.substring(9, 11);
      if (h_s.charAt(0) == ' ') {
        h_s = String.valueOf(h_s.charAt(1));
      }
      h = Integer.parseInt(h_s);
      String min_s = pString.substring(12, 14);
      if (min_s.charAt(0) == ' ') {
        min_s = String.valueOf(min_s.charAt(1));
      }
      min = Integer.parseInt(min_s);
      String s_s = pString.substring(15, 17);
      if (s_s.charAt(0) == ' ') {
        s_s = String.valueOf(s_s.charAt(1));
      }
      s = Integer.parseInt(s_s);
      // A 17-character string has no millisecond part and keeps ms at 0.
      if (pString.length() >= 18) {
        ms = Integer.parseInt(pString.substring(18, 21));
      }
    } catch (Exception ex) {
      // Any substring or number error is rethrown as a ParseException with error offset 0, so
      // callers handle one checked exception type.
      throw new ParseException("Unable to parse Date: " + pString, 0);
    }
    Calendar cal = pUtc ? cUTCCalendar : cDefaultCalendar;
    Calendar c = (Calendar) cal.clone();

    c.clear();
    c.set(y, m - 1, d, h, min, s);
    c.set(Calendar.MILLISECOND, ms);
    return c.getTime();
  }

  private Date parseOther(String pString, boolean pUtc) throws ParseException {
    DateFormat df = new SimpleDateFormat(mSelectedPattern);
    // Without pUtc the text is read in the JVM default time zone.
    if (pUtc) {
      df.setTimeZone(cUTCTimeZone);
    }

    try {
      return df.parse(pString);
    } catch (Exception ex) {
      throw new ParseException("Unable to format date: " + pString, 0);
    }
  }

  private Date parseTime(String pString, boolean pUtc) throws ParseException {
    Date retVal;
    int ms = 0;
    int h, min, s;
    try {
      String h_s = pString.substring(0, 2);
      if (h_s.charAt(0) == ' ') {
        h_s = String.valueOf(h_s.charAt(1));
      }
      h = Integer.parseInt(h_s);
      String min_s = pString.substring(3, 5);
      if (min_s.charAt(0) == ' ') {
        min_s = String.valueOf(min_s.charAt(1));
      }
      min = Integer.parseInt(min_s);
      String s_s = pString.substring(6, 8);
      if (s_s.charAt(0) == ' ') {
        s_s = String.valueOf(s_s.charAt(1));
      }
      s = Integer.parseInt(s_s);
      // Milliseconds at 9..11 are read only when the ".SSS" part is present; "HH:mm:ss" alone
      // yields 0.
      if (pString.length() >= 12) {
        ms = Integer.parseInt(pString.substring(9, 12));
      }
    } catch (Exception ex) {
      throw new ParseException("Undable to parse Time: " + pString, 0);
    }
    Calendar cal = pUtc ? cUTCCalendar : cDefaultCalendar;
    Calendar c = (Calendar) cal.clone();

    // the time is applied to the current date
    c.setTime(new Date());
    // The date comes from the current moment in the chosen zone, so the same input gives different
    // Dates on different days.
    c.set(Calendar.HOUR_OF_DAY, h);
    c.set(Calendar.MINUTE, min);
    c.set(Calendar.SECOND, s);
    c.set(Calendar.MILLISECOND, ms);
    retVal = c.getTime();
    return retVal;
  }

  /**
   * Method used to format a java.util.Date by this DateTimeFormatterMs in to a
   * String based on the format to which this DateTimeFormatterMs was
   * initialized.
   *
   * @param pDate
   *          The Date object to Format
   * @return A String representing the pDate
   * @throws ParseException
   *           If any formatting issues arise during execution of this method.
   */
  public String format(Date pDate) throws ParseException {
    String s = null;
    // The constructors only assign 0 to 3, so the default branch, which would return null, is not
    // reached.
    switch (getFormatAsInt()) {
    case FIX_OTHER_FORMAT:
      s = formatOther(pDate, false);
      break;
    case FIX_TIMEONLY_FORMAT:
      s = formatTime(pDate, false);
      break;
    case FIX_DATEONLY_FORMAT:
      s = formatDate(pDate, false);
      break;
    case FIX_TIMESTAMP_FORMAT:
      s = formatDateTime(pDate, false);
      break;
    default:
      break;
    }
    return s;
  }

  /**
   * Method used to format a java.util.Date by this DateTimeFormatterMs in to a
   * String based on the UTC format to which this DateTimeFormatterMs was
   * initialized.
   *
   * @param pDate
   *          The Date object to Format
   * @return A String representing the pDate
   * @throws ParseException
   *           If any formatting issues arise during execution of this method.
   */
  @Override
  public String formatUTC(Date pDate) throws ParseException {
    String s = null;
    switch (getFormatAsInt()) {
    case FIX_OTHER_FORMAT:
      s = formatOther(pDate, true);
      break;
    case FIX_TIMEONLY_FORMAT:
      s = formatTime(pDate, true);
      break;
    case FIX_DATEONLY_FORMAT:
      s = formatDate(pDate, true);
      break;
    case FIX_TIMESTAMP_FORMAT:
      s = formatDateTime(pDate, true);
      break;
    default:
      break;
    }
    return s;
  }

  /**
   * Allows you to query the current format to which this DateTimeFormatterMs is
   * set.
   *
   * @return The int value for the current set format. <br>
   *         An example of one the constant format fields is
   *         FIX_TIMEONLY_FORMAT.
   *
   *         (see FIX_TIMEONLY_FORMAT, FIX_DATEONLY_FORMAT and
   *         FIX_TIMESTAMP_FORMAT)
   */
  public int getFormatAsInt() {
    return mSelectedFormat;
  }

  /**
   * Allows you to query the time stamp format to which this DateTimeFormatterMs
   * is set.
   *
   * @return The String value for the current set format. <br>
   *         Example HH:mm:ss.SSS
   */
  @Override
  public String getFormatAsString() {
    return mSelectedPattern;
  }

  /**
   * Method used to parse a String by this DateTimeFormatterMs in to a
   * java.util.Date based on the format to which this DateTimeFormatterMs was
   * initialized.
   *
   * @param pString
   *          The String containing a Date string. This String must follow the
   *          format this DateTimeFormatterMs was created with.
   * @return The Date represented by pString.
   * @throws ParseException
   *           If any formatting issues arise during execution of this method.
   */
  public Date parse(String pString) throws ParseException {
    Date d = null;
    switch (getFormatAsInt()) {
    case FIX_OTHER_FORMAT:
      d = parseOther(pString, false);
      break;
    case FIX_TIMEONLY_FORMAT:
      d = parseTime(pString, false);
      break;
    case FIX_DATEONLY_FORMAT:
      d = parseDate(pString, false);
      break;
    case FIX_TIMESTAMP_FORMAT:
      d = parseDateTime(pString, false);
      break;
    default:
      break;
    }
    return d;
  }

  /**
   * Method used to parse a String by this DateTimeFormatterMs in to a
   * java.util.Date based on the UTC format to which this DateTimeFormatterMs
   * was initialized.
   *
   * @param pString
   *          The String containing a Date string. This String must follow the
   *          format this DateTimeFormatterMs was created with.
   * @return The Date represented by pString.
   * @throws ParseException
   *           If any formatting issues arise during execution of this method.
   */
  @Override
  public Date parseUTC(String pString) throws ParseException {
    Date d = null;
    switch (getFormatAsInt()) {
    case FIX_OTHER_FORMAT:
      d = parseOther(pString, true);
      break;
    case FIX_TIMEONLY_FORMAT:
      d = parseTime(pString, true);
      break;
    case FIX_DATEONLY_FORMAT:
      d = parseDate(pString, true);
      break;
    case FIX_TIMESTAMP_FORMAT:
      d = parseDateTime(pString, true);
      break;
    default:
      break;
    }
    return d;
  }

}
