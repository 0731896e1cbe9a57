/*
 * Wraps a pre-trade session status and adds lookups and server-time handling. `fill` copies the
 * parameters, securities and session fields from a source status. It re-wraps each security as a
 * `TradingSecurityAdj` and stores it twice: in the inherited `mSecurities`, keyed by symbol, and
 * in `mSecuritiesByID`, keyed by numeric symbol ID. It then works out the server time zone, and
 * its whole-hour offset, from the zone name and the `SERVER_TIME_UTC` parameter. The constructor
 * that takes a status calls `fill` at once. `mServerTime` holds the chosen zone, and `setSecurity`
 * writes both maps while holding the lock of `mSecuritiesByID`.
 */
package com.pridaria.messaging.util.fix;

import com.pridaria.fix.Parameter;
import com.pridaria.fix.TradingSecurity;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.fix.pretrade.inner.TradingSessionStatus;
import com.pridaria.util.logging.Utils;

import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.logging.Log;

/*
 * Decoration class to add some functionality.
 */
public class TradingSessionStatusAdj extends TradingSessionStatus {

  private final Log mLogger = Utils.getLog(TradingSessionStatusAdj.class);
  private String mTradeProfileID;
  /**
   * Starts at the current time in the default zone; `setFXCMServerTimeZoneName` replaces its zone,
   * and `getServerCalendar` hands out clones, so callers cannot change the zone or time held here.
   */
  private Calendar mServerTime = Calendar.getInstance();

  /**
   * Keys are `String.valueOf` of the symbol ID, so ID 1 is stored under "1";
   * `getTradingSecurityAdj` converts its int the same way, so lookups match.
   */
  private final Map mSecuritiesByID =
      Collections.synchronizedMap(new HashMap()); // by id

  /*
   * constructors
   * 
   */

  public TradingSessionStatusAdj() {
    super();
  }

  public TradingSessionStatusAdj(com.pridaria.fix.pretrade.TradingSessionStatus status) {
    this();
    fill(status);
  }

  /*
   * public methods
   * 
   */

  /** release instruments */
  public void clearInstruments() {
    // Both maps are cleared together so lookups by symbol and by ID stay in step.
    this.mSecurities.clear();
    this.mSecuritiesByID.clear();
  }

  /** fill in current decoraion instance with input TradingSessionStatus instance */
  public void fill(com.pridaria.fix.pretrade.TradingSessionStatus status) {

    // Parameters are copied first because `setFXCMServerTimeZoneName`, called further down, reads
    // `SERVER_TIME_UTC` from them.
    final Enumeration parameters = status.getParameters();
    while (parameters.hasMoreElements()) {

      setParameter((Parameter) parameters.nextElement());
    }
    final Enumeration tradingSecurities = status.getSecurities();
    while (tradingSecurities.hasMoreElements()) {

      // Each security goes through `setSecurity`, which wraps and indexes it; one that fails to
      // fill is logged and left out, and the loop goes on.
      setSecurity((TradingSecurity) tradingSecurities.nextElement());
    }
    setTradSesReqID(status.getTradSesReqID());
    setTradingSessionID(status.getTradingSessionID());
    setTradingSessionSubID(status.getTradingSessionSubID());
    setTradSesStatusRejReason(status.getTradSesStatusRejReason());
    setFXCMServerTimeZone(status.getFXCMServerTimeZone());
    // must follow setParameter: reads the SERVER_TIME_UTC parameter; and must follow
    // setFXCMServerTimeZone: sets the hour offset of the zone it picks
    setFXCMServerTimeZoneName(status.getFXCMServerTimeZoneName());
    setTradSesMode(status.getTradSesMode());
    setTradSesStatus(status.getTradSesStatus());
    setText(status.getText());
    setUnsolicitedIndicator(status.getUnsolicitedIndicator());
    // The transact time is set to now rather than copied from the source.
    setTransactTime(new UTCTimestamp());
    setTradSesStartTime(status.getTradSesStartTime());
    setTradSesOpenTime(status.getTradSesOpenTime());
    setTradSesCloseTime(status.getTradSesCloseTime());
  }

  public TradingSecurity getSecurity(String symbol) {
    return super.getSecurity(symbol);
  }

  /**
   * @return Returns a copy of the mServerTime.
   */
  public Calendar getServerCalendar() {
    // A clone is returned, so changes a caller makes to the calendar do not reach `mServerTime`.
    return (Calendar) mServerTime.clone();
  }

  /**
   * @return Returns the TradeProfileID.
   */
  public String getTradeProfileID() {
    return mTradeProfileID;
  }

  /**
   * @param symbolID
   * @return TradingSecurityAdj
   */
  public TradingSecurityAdj getTradingSecurityAdj(final int symbolID) {
    // Returns null when no security with that ID has been stored.
    return (TradingSecurityAdj) mSecuritiesByID.get(String.valueOf(symbolID));
  }

  /** @see com.pridaria.fix.pretrade.TradingSessionStatus#setFXCMServerTimeZoneName(String) */
  public void setFXCMServerTimeZoneName(String inc) {
    mLogger.debug("inc:" + inc);
    // A null name leaves the stored name, the calendar zone and the hour offset unchanged.
    if (inc != null) {

      // Check if we fixed already on server the UTC time stamps
      String serverTime = getParameterValue("SERVER_TIME_UTC");

      mLogger.debug("serverTime = " + serverTime);

      // When the server reports its timestamps are already UTC, the incoming name is ignored and
      // the display name of the UTC zone is stored instead.
      if ("UTC".equalsIgnoreCase(serverTime)) {

        final TimeZone utc = TimeZone.getTimeZone("UTC");
        mFXCMServerTimeZoneName = utc.getDisplayName();

      } else {

        mFXCMServerTimeZoneName = inc;
      }

      // `TimeZone.getTimeZone` falls back to GMT for an ID it does not recognise, which gives an
      // offset of 0.
      mServerTime.setTimeZone(TimeZone.getTimeZone(mFXCMServerTimeZoneName));
      // Whole hours at the calendar's current instant, daylight saving included; integer division
      // truncates toward zero, so +5:30 gives 19800000 / 3600000 = 5 and -3:30 gives -3.
      final int offset =
          (mServerTime.get(Calendar.ZONE_OFFSET) + mServerTime.get(Calendar.DST_OFFSET))
              / (60 * 60 * 1000);
      mLogger.debug("offset = " + offset);
      // Overwrites any offset set earlier through `setFXCMServerTimeZone`, which is why `fill`
      // calls that setter first.
      setFXCMServerTimeZone(offset);
    }
  }

  /** @see com.pridaria.fix.pretrade.TradingSessionStatus#setSecurity(com.pridaria.fix.TradingSecurity) */
  public void setSecurity(TradingSecurity security) {
    // A null security is ignored.
    if (security != null) {
      try {
        final TradingSecurityAdj sec = new TradingSecurityAdj();
        sec.fill(security);
        // The synchronized map's own methods lock on the map itself, so holding that lock here
        // means code that also locks it sees both puts together.
        synchronized (mSecuritiesByID) {
          mSecurities.put(sec.getSymbol(), sec);
          mSecuritiesByID.put(String.valueOf(sec.getFXCMSymID()), sec);
        }
      } catch (Exception ex) {
        // If `fill` or the getters throw, the error is logged and neither map gets the security.
        mLogger.error(ex.getMessage(), ex);
      }

    }
  }

  public void setTradingProfileID(String tradeProfileID) {
    mTradeProfileID = tradeProfileID;
  }

}
