package com.pridaria.util;

import java.text.ParseException;
import java.util.Date;

/**
 * Formats and parses dates in the UTC time zone according to a format.
 *
 */
public interface IDateTimeFormatter {
  /**
   * Method used to format a java.util.Date by this formatter in to a String
   * based on the UTC format to which this formatter was initialized.
   * 
   * @param pDate
   *          The Date object to Format
   * @return A String representing the pDate
   * @throws ParseException
   *           If any formatting issues arise during execution of this method.
   */
  public abstract String formatUTC(Date pDate) throws ParseException;

  /**
   * Allows you to query the time stamp format to which this formatter is set.
   * 
   * @return The String value for the current set format.
   */
  public abstract String getFormatAsString();

  /**
   * Method used to parse a String by this formatter in to a java.util.Date
   * based on the UTC format to which this formatter was initialized.
   * 
   * @param pString
   *          The String containing a Date string. This String must follow the
   *          format this formatter was created with.
   * @return The Date represented by pString.
   * @throws ParseException
   *           If any formatting issues arise during execution of this method.
   */
  public abstract Date parseUTC(String pString) throws ParseException;

}
