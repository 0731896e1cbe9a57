/*
 * Holds an instrument's calendar settings (day open hour, week open day, month open day, history
 * time zone) together with an open type and a bar-link flag. applyMetaData fills them once from
 * parallel code and value arrays. Each calendar setter checks its value and then sets or clears
 * one bit of callendarConfiguration: 1 for the time zone, 2 for the day hour, 4 for the week day
 * and 8 for the month day. callendarConfigured becomes true only when all four bits are set. Until
 * then the getters return fixed fallbacks instead of the stored values: hour 0, week day 2 and
 * month day 1.
 */
package unnamed;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

public class InstrumentMetaData {

  /**
   * Fallback zone, used at construction and whenever setHistoryTimeZone does not recognise a zone
   * ID.
   */
  public final static TimeZone GMT_ZONE = TimeZone.getTimeZone("GMT");

  public TimeZone historyTimeZone;
  public int monthOpenDay;
  public int weekOpenDay;
  public int dayOpenHour;
  public boolean barsLinkEnabled;
  public boolean callendarConfigured;
  public int callendarConfiguration;
  public short openDay;

  public byte openType;

  /**
   * Returned by getOpenDay while openDay is 0. applyMetaData lowers it to 6 when code 6 is present
   * and parses.
   */
  public short defaultOpenDay = 10;

  /**
   * Guards applyMetaData so that only the first call applies values, even when several threads
   * call it at once.
   */
  public AtomicBoolean initialized;

  public Calendar historyCalendarBase;
  public Calendar gmtCalendar;

  public InstrumentMetaData() {
    this.historyTimeZone = GMT_ZONE;
    this.callendarConfigured = false;
    this.callendarConfiguration = 0;
    this.openType = 0;
    this.openDay = 0;
    this.initialized = new AtomicBoolean(false);
    this.historyCalendarBase = Calendar.getInstance(this.historyTimeZone);
    this.gmtCalendar = Calendar.getInstance(this.historyTimeZone);
  }

  /**
   * Returns historyCalendarBase. That calendar keeps the zone it was created with, because no
   * method in this class changes its zone.
   */
  public final Calendar getGmtCalendar() {
    return this.historyCalendarBase;
  }

  public final int getDayOpenHour() {
    return this.callendarConfigured ? this.dayOpenHour : 0;
  }

  public final byte getOpenType() {
    return openType;
  }

  /**
   * Re-applies historyTimeZone on every call, so the calendar follows later setHistoryTimeZone
   * calls. Every call returns the same instance, so all callers share it and can change each
   * other's state.
   */
  public final Calendar getHistoryCalendar() {
    this.gmtCalendar.setTimeZone(this.historyTimeZone);
    return this.gmtCalendar;
  }

  public final int getMonthOpenDay() {
    return this.callendarConfigured ? this.monthOpenDay : 1;
  }

  /**
   * openDay is 0 whenever setOpenType got an unknown type. Example: open type 2 gives 10, while
   * open type 0 gives defaultOpenDay.
   */
  public short getOpenDay() {
    return this.openDay==0?this.defaultOpenDay:this.openDay;
  }

  public final int getWeekOpenDay() {
    return this.callendarConfigured ? this.weekOpenDay : 2;
  }

  public final boolean isBarsLinkEnabled() {
    return this.barsLinkEnabled;
  }

  public final boolean isCallendarConfigured() {
    return this.callendarConfigured;
  }

  public final void setBarsLinkEnabled(final boolean barsLinkEnabled) {
    this.barsLinkEnabled = barsLinkEnabled;
  }

  public final void setDayOpenHour(final int dayOpenHour) {
    this.dayOpenHour = dayOpenHour;
    // Hours 0 to 23 set bit 2, and anything else clears it with mask 13 (binary 1101). The hour is
    // stored even when it is out of range, but getDayOpenHour reports 0 until all four bits are
    // set. Example: the -1 default from applyMetaData clears the bit.
    if (this.dayOpenHour >= 0 && this.dayOpenHour < 24) {
      this.callendarConfiguration |= 2;
    }
    else {
      this.callendarConfiguration &= 13;
    }
    // Recomputed after every setter so the flag always reflects all four bits together.
    this.callendarConfigured = (this.callendarConfiguration & 15) == 15;
  }

  /**
   * Maps open types 1, 2 and 3 to open days 6, 10 and 11. Any other value resets both fields to 0,
   * so getOpenDay falls back to defaultOpenDay.
   */
  public final void setOpenType(final byte openType) {
    if (openType == 1) {
      this.openType = 1;
      this.openDay  = 6;
    } else if (openType == 2) {
      this.openType = openType;
      this.openDay  = 10;
    } else if (openType == 3){
      this.openType = openType;
      this.openDay  = 11;
    }else {
      this.openType = 0;
      this.openDay  = 0;
    }
  }

  public final void setHistoryTimeZone(final String historyTimeZone) {
    final TimeZone zone = TimeZone.getTimeZone(historyTimeZone);
    // TimeZone.getTimeZone returns GMT for IDs it does not know, so comparing the returned ID
    // (ignoring case) detects an unrecognised name. Example: "Europe/London" is kept and sets bit
    // 1. A misspelt name falls back to GMT and clears bit 1 with mask 14.
    if (zone.getID().equalsIgnoreCase(historyTimeZone)) {
      this.historyTimeZone = zone;
      this.callendarConfiguration |= 1;
    }
    else {
      this.historyTimeZone = GMT_ZONE;
      this.callendarConfiguration &= 14;
    }
    this.callendarConfigured = (this.callendarConfiguration & 15) == 15;
  }

  public final void setMonthOpenDay(final int monthOpenDay) {
    this.monthOpenDay = monthOpenDay;
    // Only positive days set bit 8. A value of 0, or the -1 default, clears it with mask 7.
    if (this.monthOpenDay > 0) {
      this.callendarConfiguration |= 8;
    }
    else {
      this.callendarConfiguration &= 7;
    }
    this.callendarConfigured = (this.callendarConfiguration & 15) == 15;
  }

  public final void setWeekOpenDay(final int weekOpenDay) {
    this.weekOpenDay = weekOpenDay;
    // Only positive days set bit 4. A value of 0, or the -1 default, clears it with mask 11.
    if (this.weekOpenDay > 0) {
      this.callendarConfiguration |= 4;
    }
    else {
      this.callendarConfiguration &= 11;
    }
    this.callendarConfigured = (this.callendarConfiguration & 15) == 15;
  }

  /** Applies the metadata only once; later calls are ignored. */
  public final void applyMetaData(final short[] propertyCodes, final String[] propertyValues) {
    // compareAndSet lets exactly one caller proceed. Later calls return without changing anything,
    // even when the first call's input was incomplete.
    if (!this.initialized.compareAndSet(false, true)) {
      return;
    }
    // The -1 defaults make the matching setters clear their bits when a code is absent, which
    // leaves the calendar unconfigured.
    int minMonthDay = -1;
    int minWeekDay = -1;
    int minDayOpenHr = -1;
    String historyTimezone = "GMT";
    boolean linkEnabled = false;
    byte openType = 0;
    double openDay = Double.NaN;
    // propertyValues is indexed in step with propertyCodes, so it must be at least as long.
    // Unknown codes are ignored, and a repeated code overwrites the value from its earlier
    // occurrence.
    for (int i = 0; i < propertyCodes.length; i++) {
      final short propertyCode = propertyCodes[i];
      final String propertyValue = propertyValues[i];
      // A value that fails to parse is skipped, and that code keeps its previous or default value.
      try {
        if(propertyCode==140){
          linkEnabled=Boolean.parseBoolean(propertyValue);
        }
        else if (propertyCode == 141) {
          minDayOpenHr = Integer.parseInt(propertyValue);
        }
        else if (propertyCode == 142) {
          minWeekDay = Integer.parseInt(propertyValue);
        }
        else if (propertyCode == 143) {
          minMonthDay = Integer.parseInt(propertyValue);
        }
        else if (propertyCode == 144) {
          historyTimezone = propertyValue;
        }
        else if (propertyCode == 149) {
          openType = Byte.parseByte(propertyValue);
        } else if(propertyCode == 6){
          openDay = Double.parseDouble(propertyValue);
        }
      }
      catch (final NumberFormatException e) {
      }
    }
    // Every setter runs even for absent codes, so all four configuration bits are recomputed from
    // this input alone.
    setBarsLinkEnabled(linkEnabled);
    setDayOpenHour(minDayOpenHr);
    setWeekOpenDay(minWeekDay);
    setMonthOpenDay(minMonthDay);
    setHistoryTimeZone(historyTimezone);
    setOpenType(openType);
    // Only the presence of a parsable code 6 matters here; its parsed value is not stored.
    if(!Double.isNaN(openDay)){
      defaultOpenDay = 6;
    }

  }

  /**
   * Uses the getters, so an unconfigured instance shows the fallback values rather than the stored
   * fields.
   */
  @Override
  public String toString() {
    final StringBuilder builder = new StringBuilder();
    builder.append("InstrumentMetaData [historyTimeZone=");
    builder.append(this.historyTimeZone.getID());
    builder.append(", monthOpenDay=");
    builder.append(getMonthOpenDay());
    builder.append(", weekOpenDay=");
    builder.append(getWeekOpenDay());
    builder.append(", dayOpenHour=");
    builder.append(getDayOpenHour());
    builder.append(", barsLinkEnabled=");
    builder.append(isBarsLinkEnabled());
    builder.append(", callendarConfigured=");
    builder.append(isCallendarConfigured());
    builder.append(", callendarConfiguration=");
    builder.append(this.callendarConfiguration);
    builder.append("]");
    return builder.toString();
  }

}
