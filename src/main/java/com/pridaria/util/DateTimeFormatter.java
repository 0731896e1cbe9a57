/*
 * Converts between Date values and fixed-layout text in three built-in layouts (time only, date
 * only, date plus time) or any custom SimpleDateFormat pattern. Each instance fixes its layout in
 * the constructor, and format, formatUTC, parse and parseUTC dispatch on that format code to a
 * private helper that reads or builds the fields. The static helpers write the 14-digit
 * year-to-second text and the month-first variant, and read the 14-digit text back. Every
 * calendar-based path clones one of the shared static calendars before changing it, so those
 * calendars only act as zone templates.
 */
package com.pridaria.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Once built, an instance never changes its format code or pattern, so the same instance always
 * formats and parses the same layout.
 */
public class DateTimeFormatter implements IDateTimeFormatter {
  /**
   * Codes stored in mSelectedFormat. Zero marks a custom pattern and is the only value the int
   * constructor rejects.
   */
  public static final int FIX_OTHER_FORMAT = 0;
  public static final int FIX_TIMEONLY_FORMAT = 1;
  public static final int FIX_DATEONLY_FORMAT = 2;
  public static final int FIX_TIMESTAMP_FORMAT = 3;
  private static final String FIX_TIMEONLY_PATTERN = "HH:mm:ss";
  private static final String FIX_DATEONLY_PATTERN = "yyyyMMdd";
  private static final String FIX_TIMESTAMP_PATTERN = "yyyyMMdd-HH:mm:ss";
  /**
   * Empty-date masks, 14 and 17 characters long, the same lengths as the unpadded and padded text
   * from convertDBDateToString.
   */
  private static final String EMPTY_DATE_CH = "00000000000000";
  private static final String EMPTY_DATE_PH = "00000000000000000";
  public static final String ZERO = "0";

  /**
   * Shared by every instance and thread. Helpers clone the calendars and never call setTime on
   * them, because Calendar is mutable.
   */
  private static TimeZone cUTCTimeZone = TimeZone.getTimeZone("UTC");
  private static Calendar cUTCCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
  /**
   * Takes the default zone and locale when the class loads, so later changes to the JVM default do
   * not reach the fixed-layout paths that use it.
   */
  private static Calendar cDefaultCalendar = Calendar.getInstance();
  private String mSelectedPattern = null;

  private int mSelectedFormat;

  /**
   * Accepts only the three built-in codes and pairs each with its pattern text, so
   * getFormatAsString works in every mode.
   */
  public DateTimeFormatter(int iFormat) throws Exception {
    switch (iFormat) {
    case FIX_TIMEONLY_FORMAT: {
      mSelectedFormat = iFormat;
      mSelectedPattern = "HH:mm:ss";
      break;
    }
    case FIX_DATEONLY_FORMAT: {
      mSelectedFormat = iFormat;
      mSelectedPattern = "yyyyMMdd";
      break;
    }
    case FIX_TIMESTAMP_FORMAT: {
      mSelectedFormat = iFormat;
      mSelectedPattern = "yyyyMMdd-HH:mm:ss";
      break;
    }
    default:
      throw new Exception("Invalid format.  To specify custom format use init (String pattern)");
    }

  }

  /**
   * A string equal to a built-in pattern gets that built-in code, so it goes through the
   * hand-written field code and not SimpleDateFormat. A null pattern throws NullPointerException
   * from equals before any check.
   */
  public DateTimeFormatter(String pattern) throws Exception {
    if (pattern.equals("HH:mm:ss")) {
      mSelectedFormat = FIX_TIMEONLY_FORMAT;
      mSelectedPattern = "HH:mm:ss";
    }
    else if (pattern.equals("yyyyMMdd")) {
      mSelectedFormat = FIX_DATEONLY_FORMAT;
      mSelectedPattern = "yyyyMMdd";
    }
    else if (pattern.equals("yyyyMMdd-HH:mm:ss")) {
      mSelectedFormat = FIX_TIMESTAMP_FORMAT;
      mSelectedPattern = "yyyyMMdd-HH:mm:ss";
    }
    else {
      try {
        // constructing the format validates the pattern
        new SimpleDateFormat(pattern);
        mSelectedFormat = FIX_OTHER_FORMAT;
        mSelectedPattern = pattern;
      }
      catch (Exception e) {
        // SimpleDateFormat signals a bad pattern with IllegalArgumentException, which is rewrapped
        // here with the pattern in the message.
        throw new Exception("Invalid pattern specified: " + pattern);
      }
    }
  }

  /**
   * Builds yyyyMMdd from a clone of the UTC or default calendar. Calendar months count from 0, so
   * MONTH 0 prints as "01".
   */
  private String formatDate(Date date, boolean useUtcTime) {
    Calendar c;
    if (useUtcTime)
      c = (Calendar) cUTCCalendar.clone();
    else
      c = (Calendar) cDefaultCalendar.clone();

    c.setTime(date);
    String year = Integer.toString(c.get(Calendar.YEAR));
    String month = Integer.toString(c.get(Calendar.MONTH) + 1);
    String day = Integer.toString(c.get(Calendar.DAY_OF_MONTH));

    // Pads one-digit values to two. The year is left as Integer.toString gives it.
    month = month.length() == 1 ? '0' + month : month;
    day = day.length() == 1 ? '0' + day : day;

    return year + month + day;
  }

  /**
   * Same field steps as formatDate plus time of day, joined as date, "-", then HH:mm:ss with
   * 24-hour hours from HOUR_OF_DAY.
   */
  private String formatDateTime(Date date, boolean useUtcTime) {
    Calendar c;
    if (useUtcTime)
      c = (Calendar) cUTCCalendar.clone();
    else
      c = (Calendar) cDefaultCalendar.clone();

    c.setTime(date);
    String year = Integer.toString(c.get(Calendar.YEAR));
    String month = Integer.toString(c.get(Calendar.MONTH) + 1);
    String day = Integer.toString(c.get(Calendar.DAY_OF_MONTH));
    String hour = Integer.toString(c.get(Calendar.HOUR_OF_DAY));
    String min = Integer.toString(c.get(Calendar.MINUTE));
    String sec = Integer.toString(c.get(Calendar.SECOND));

    month = month.length() == 1 ? '0' + month : month;
    day = day.length() == 1 ? '0' + day : day;
    hour = hour.length() == 1 ? '0' + hour : hour;
    min = min.length() == 1 ? '0' + min : min;
    sec = sec.length() == 1 ? '0' + sec : sec;

    String s1 = year + month + day;
    String s2 = hour + ":" + min + ":" + sec;

    return s1 + "-" + s2;

  }

    /**
     * Static and independent of the instance. It writes MM/dd/yyyy HH:mm:ss in the zone the id
     * names, and Java's TimeZone lookup falls back to GMT for an id it does not know.
     */
    public static String formatDefault(Date date, String timeZoneId)
    {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));

        c.setTime(date);
        String year = Integer.toString(c.get(Calendar.YEAR));
        String month = Integer.toString(c.get(Calendar.MONTH) + 1);
        String day = Integer.toString(c.get(Calendar.DAY_OF_MONTH));
        String hour = Integer.toString(c.get(Calendar.HOUR_OF_DAY));
        String min = Integer.toString(c.get(Calendar.MINUTE));
        String sec = Integer.toString(c.get(Calendar.SECOND));

        month = month.length() == 1 ? '0' + month : month;
        day = day.length() == 1 ? '0' + day : day;
        hour = hour.length() == 1 ? '0' + hour : hour;
        min = min.length() == 1 ? '0' + min : min;
        sec = sec.length() == 1 ? '0' + sec : sec;

        String s1 = month + "/" + day + "/" + year;
        String s2 = hour + ":" + min + ":" + sec;

        return s1 + " " + s2;
    }

  /**
   * A new SimpleDateFormat on each call, so calls share no formatter state. Without UTC it keeps
   * the default zone as read at this call, not the zone held in cDefaultCalendar.
   */
  private String formatOther(Date date, boolean useUtcTime) throws ParseException {
    DateFormat formatter = new SimpleDateFormat(mSelectedPattern);
    if (useUtcTime)
      formatter.setTimeZone(cUTCTimeZone);
    try {
      return formatter.format(date);
    }
    catch (Exception e) {
      throw new ParseException("Unable to format date: " + date, 0);
    }
  }

  /**
   * Writes HH:mm:ss only. The date part of the input has no effect on the result.
   */
  private String formatTime(Date date, boolean useUtcTime) {
    Calendar c;
    if (useUtcTime)
      c = (Calendar) cUTCCalendar.clone();
    else
      c = (Calendar) cDefaultCalendar.clone();

    c.setTime(date);
    String hour = Integer.toString(c.get(Calendar.HOUR_OF_DAY));
    String min = Integer.toString(c.get(Calendar.MINUTE));
    String sec = Integer.toString(c.get(Calendar.SECOND));

    hour = hour.length() == 1 ? '0' + hour : hour;
    min = min.length() == 1 ? '0' + min : min;
    sec = sec.length() == 1 ? '0' + sec : sec;

    return hour + ":" + min + ":" + sec;
  }

  /**
   * The two-argument overloads only choose which shared calendar gives the zone.
   */
  public static String convertDBDateToStringUTC(Date date, boolean usePadding) {
    return convertDBDateToString(date, usePadding, cUTCCalendar);
  }

  public static String convertDBDateToString(Date date, boolean usePadding) {
    return convertDBDateToString(date, usePadding, cDefaultCalendar);
  }

  /**
   * Writes yyyyMMddHHmmss in the zone of c. A null date returns the mask that matches usePadding,
   * so a caller always gets text of the length it asked for.
   */
  public static String convertDBDateToString(Date date, boolean usePadding, Calendar c) {
    String mask = usePadding ? EMPTY_DATE_PH : EMPTY_DATE_CH;

    if (date == null)
      return mask;

    // The clone keeps a caller's calendar, and the shared static ones, unchanged by setTime.
    Calendar cal = (Calendar) c.clone();
    cal.setTime(date);

    
    String year = Integer.toString(cal.get(Calendar.YEAR));
    String month = Integer.toString(cal.get(Calendar.MONTH) + 1);
    String day = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
    String hour = Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
    String min = Integer.toString(cal.get(Calendar.MINUTE));
    String sec = Integer.toString(cal.get(Calendar.SECOND));

    month = month.length() == 1 ? '0' + month : month;
    day = day.length() == 1 ? '0' + day : day;
    hour = hour.length() == 1 ? '0' + hour : hour;
    min = min.length() == 1 ? '0' + min : min;
    sec = sec.length() == 1 ? '0' + sec : sec;

    String s = year + month + day + hour + min + sec;

    // Padding appends three zero digits, 14 characters becoming 17. They do not hold the
    // milliseconds, which are dropped.
    return usePadding ? s +"000" : s;

  } 

  public static String formatDASDate(Date date) {
    return formatDASDate(date, null);
  }

  /**
   * Month-first variant, MMddyyyyHHmmss. A null calendar falls back to the default-zone calendar,
   * and a null date gives the 14-character mask whatever the calendar.
   */
  public static String formatDASDate(Date date, Calendar cal) {
    if (date == null)
      return EMPTY_DATE_CH;

    if (cal == null)
      cal = cDefaultCalendar;
    // The clone comes after the null fallback, so the shared default calendar is copied and never
    // changed.
    cal = (Calendar) cal.clone();
    cal.setTime(date);

    String year = Integer.toString(cal.get(Calendar.YEAR));
    String month = Integer.toString(cal.get(Calendar.MONTH) + 1);
    String day = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
    String hour = Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
    String min = Integer.toString(cal.get(Calendar.MINUTE));
    String sec = Integer.toString(cal.get(Calendar.SECOND));

    month = month.length() == 1 ? '0' + month : month;
    day = day.length() == 1 ? '0' + day : day;
    hour = hour.length() == 1 ? '0' + hour : hour;
    min = min.length() == 1 ? '0' + min : min;
    sec = sec.length() == 1 ? '0' + sec : sec;

    String s = month + day + year + hour + min + sec;

    return s;

  } 

  public static Date convertDBStringToDateUTC(String s, boolean includePadding) {
    return convertDBStringToDate(s, includePadding, cUTCCalendar);
  }

  public static Date convertDBStringToDate(String s, boolean includePadding) {
    return convertDBStringToDate(s, includePadding, cDefaultCalendar);
  }

  /**
   * Reads the first 14 characters as yyyyMMddHHmmss in the zone of c, so any padding suffix is
   * ignored. Non-digit text throws NumberFormatException and short text throws
   * StringIndexOutOfBoundsException, neither of which is wrapped.
   */
  public static Date convertDBStringToDate(String s, boolean includePadding, Calendar c) {
    String mask = includePadding ? EMPTY_DATE_PH : EMPTY_DATE_CH;
    // Text equal to the mask chosen by includePadding maps to null, the reverse of a null date in
    // convertDBDateToString. A null s throws NullPointerException here.
    if (s.equals(mask))
      return null;

    int year = Integer.parseInt(s.substring(0, 4));
    int month = Integer.parseInt(s.substring(4, 6));
    int day = Integer.parseInt(s.substring(6, 8));
    int hour = Integer.parseInt(s.substring(8, 10));
    int min = Integer.parseInt(s.substring(10, 12));
    int sec = Integer.parseInt(s.substring(12, 14));

    // All six fields are set and milliseconds zeroed on the clone, so nothing from the template's
    // creation time remains except the zone.
    c = (Calendar) c.clone();
    c.set(year, month - 1, day, hour, min, sec);
    c.set(Calendar.MILLISECOND, 0);

    return c.getTime();

  }

  public int getFormatAsInt() {
    return mSelectedFormat;

  }

  @Override
  public String getFormatAsString() {
    return mSelectedPattern;

  }

  /**
   * Same dispatch as format, but every helper works in UTC. The last case needs no break because
   * it falls out of the switch.
   */
  @Override
  public String formatUTC(Date date) throws ParseException {
    String newDate = null;

    switch (getFormatAsInt()) {
    case FIX_OTHER_FORMAT:
      newDate = formatOther(date, true);
      break;
    case FIX_TIMEONLY_FORMAT:
      newDate = formatTime(date, true);
      break;
    case FIX_DATEONLY_FORMAT:
      newDate = formatDate(date, true);
      break;
    case FIX_TIMESTAMP_FORMAT:
      newDate = formatDateTime(date, true);

    }

    return newDate;

  }

  /**
   * Helpers receive false, so fixed layouts use the zone in cDefaultCalendar and custom patterns
   * use the current default zone.
   */
  public String format(Date date) throws ParseException {
    String newDate = null;

    switch (getFormatAsInt()) {
      case FIX_OTHER_FORMAT:
        newDate = formatOther(date, false);
        break;
      case FIX_TIMEONLY_FORMAT:
        newDate = formatTime(date, false);
        break;
      case FIX_DATEONLY_FORMAT:
        newDate = formatDate(date, false);
         break;
      case FIX_TIMESTAMP_FORMAT:
        newDate = formatDateTime(date, false);

    }

    return newDate;

  }

  /**
   * Reads yyyyMMdd by position and does not check characters after index 8. Any failure in
   * substring or parseInt is rethrown as ParseException at offset 0.
   */
  private Date parseDate(String s, boolean useUtcTime) throws ParseException {
    int year = 0;
    int month = 0;
    int day = 0;
    try {
      year = Integer.parseInt(s.substring(0, 4));
      String month_ = s.substring(4, 6);
      // A two-character field that starts with a space is read from its second character alone,
      // because parseInt rejects a leading space, so " 7" gives 7. One is subtracted for
      // Calendar's zero-based months.
      month = (month_.charAt(0) == 32 ? Integer.parseInt(String.valueOf(month_.charAt(1))) : Integer
          .parseInt(month_)) - 1;
      String day_ = s.substring(6, 8);
      day = day_.charAt(0) == 32 ? Integer.parseInt(String.valueOf(day_.charAt(1))) : Integer.parseInt(day_);
    }
    catch (Exception e) {
      throw new ParseException("Unable to parse Date: " + s, 0);
    }

    Calendar c;
    if (useUtcTime)
      c = (Calendar) cUTCCalendar.clone();
    else
      c = (Calendar) cDefaultCalendar.clone();

    // Clearing first leaves the time fields at zero, so the result is midnight of that day in the
    // chosen zone.
    c.clear();
    c.set(Calendar.YEAR, year);
    c.set(Calendar.MONTH, month);
    c.set(Calendar.DAY_OF_MONTH, day);

    return c.getTime();
  }

  /**
   * Reads fields at fixed offsets in yyyyMMdd-HH:mm:ss: year 0-4, month 4-6, day 6-8, hour 9-11,
   * minute 12-14, second 15-17. The separator characters at 8, 11 and 14 are skipped and not
   * checked.
   */
  private Date parseDateTime(String s, boolean useUtcTime) throws ParseException {
    int year = 0;
    int month = 0;
    int day = 0;
    int hour = 0;
    int min = 0;
    int sec = 0;
    try {
      year = Integer.parseInt(s.substring(0, 4));
      String month_ = s.substring(4, 6);
      month = month_.charAt(0) == 32 ? Integer.parseInt(String.valueOf(month_.charAt(1))) : Integer.parseInt(month_);
      String day_ = s.substring(6, 8);
      day = day_.charAt(0) == 32 ? Integer.parseInt(String.valueOf(day_.charAt(1))) : Integer.parseInt(day_);
      String hour_ = s.substring(9, 11);
      hour = hour_.charAt(0) == 32 ? Integer.parseInt(String.valueOf(hour_.charAt(1))) : Integer.parseInt(hour_);
      String min_ = s.substring(12, 14);
      min = min_.charAt(0) == 32 ? Integer.parseInt(String.valueOf(min_.charAt(1))) : Integer.parseInt(min_);
      String sec_ = s.substring(15, 17);
      sec = sec_.charAt(0) == 32 ? Integer.parseInt(String.valueOf(sec_.charAt(1))) : Integer.parseInt(sec_);

    }
    catch (Exception e) {
      throw new ParseException("Unable to parse Date: " + s, 0);
    }
    Calendar c;
    if (useUtcTime)
      c = (Calendar) cUTCCalendar.clone();
    else
      c = (Calendar) cDefaultCalendar.clone();

    c.clear();
    // Here the month is stored one-based and adjusted in the set call, while parseDate subtracts
    // one earlier. Clearing first also zeroes the milliseconds.
    c.set(year, month - 1, day, hour, min, sec);

    return c.getTime();

  }

  /**
   * Parsing follows SimpleDateFormat's default lenient rules, and any failure is rewrapped as
   * ParseException at offset 0.
   */
  private Date parseOther(String s, boolean useUtcTime) throws ParseException {
    DateFormat formatter = new SimpleDateFormat(mSelectedPattern);
    if (useUtcTime)
      formatter.setTimeZone(cUTCTimeZone);
    try {
      return formatter.parse(s);
    }
    catch (Exception e) {
      throw new ParseException("Unable to format date: " + s, 0);
    }
  }

  /**
   * Reads HH:mm:ss at offsets 0, 3 and 6, skips the separators without checking them, and handles
   * space-led fields as parseDate does.
   */
  private Date parseTime(String s, boolean useUtcTime) throws ParseException {
    int hour = 0;
    int min = 0;
    int sec = 0;
    try {
      String hour_ = s.substring(0, 2);
      hour = hour_.charAt(0) == 32 ? Integer.parseInt(String.valueOf(hour_.charAt(1))) : Integer.parseInt(hour_);
      String min_ = s.substring(3, 5);
      min = min_.charAt(0) == 32 ? Integer.parseInt(String.valueOf(min_.charAt(1))) : Integer.parseInt(min_);
      String sec_ = s.substring(6, 8);
      sec = sec_.charAt(0) == 32 ? Integer.parseInt(String.valueOf(sec_.charAt(1))) : Integer.parseInt(sec_);
    }
    catch (Exception e) {
      throw new ParseException("Unable to parse Time: " + s, 0);
    }

    Calendar c;
    if (useUtcTime)
      c = (Calendar) cUTCCalendar.clone();
    else
      c = (Calendar) cDefaultCalendar.clone();

    // Starts from the current instant, so the result falls on today's date in the chosen zone with
    // the parsed time and zero milliseconds.
    c.setTime(new Date());
    c.set(Calendar.HOUR_OF_DAY, hour);
    c.set(Calendar.MINUTE, min);
    c.set(Calendar.SECOND, sec);
    c.set(Calendar.MILLISECOND, 0);

    return c.getTime();

  }

  /**
   * Dispatches on the format code with local-zone helpers. Every case assigns a value, so the
   * result is null only if a helper returns null.
   */
  public Date parse(String s) throws ParseException {
    Date newDate = null;

    switch (getFormatAsInt()) {
      case FIX_OTHER_FORMAT:
        newDate = parseOther(s, false);
        break;
      case FIX_TIMEONLY_FORMAT:
        newDate = parseTime(s, false);
        break;
      case FIX_DATEONLY_FORMAT:
        newDate = parseDate(s, false);
        break;
      case FIX_TIMESTAMP_FORMAT:
        newDate = parseDateTime(s, false);

    }

    return newDate;

  }

  /**
   * UTC counterpart of parse. Custom patterns parse with the formatter set to UTC, and the fixed
   * layouts use a clone of the UTC calendar.
   */
  @Override
  public Date parseUTC(String s) throws ParseException {
    Date newDate = null;

    switch (getFormatAsInt()) {
      case FIX_OTHER_FORMAT:
        newDate = parseOther(s, true);
        break;
      case FIX_TIMEONLY_FORMAT:
        newDate = parseTime(s, true);
        break;
      case FIX_DATEONLY_FORMAT:
        newDate = parseDate(s, true);
        break;
      case FIX_TIMESTAMP_FORMAT:
        newDate = parseDateTime(s, true);

    }

    return newDate;

  }
}
