/*
 * Handles market data requests in two stages. First, for each named symbol, or for every security
 * in the session status when none are named, it may send a `SET_INSTRUMENTS` command that changes
 * that offer's subscription status. Then, for snapshot or subscribe requests only, it sends either
 * the original message directly (historical requests) or a `GET_OFFERS` command carrying the
 * comma-joined symbols. Unsubscribe requests only update subscriptions.
 */
package com.pridaria.messaging.util.fix.request;

import com.pridaria.GenericException;
import com.pridaria.fix.ISubscriptionRequestType;
import com.pridaria.fix.Instrument;
import com.pridaria.fix.SubscriptionRequestTypeFactory;
import com.pridaria.fix.TradingSecurity;
import com.pridaria.fix.pretrade.MarketDataRequest;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.fix.FXCMCommandType;
import com.pridaria.messaging.util.fix.ISessionStrategy;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class MarketDataRequestProcessor extends ARequestProcessor {

  public MarketDataRequestProcessor(ISessionStrategy tss) {
    super(tss);
  }

  private boolean isHistoricalRequest(MarketDataRequest mdr) {
    // Any one of the four start or end date and time fields marks the request as historical.
    if (mdr.getFXCMEndDate() != null || mdr.getFXCMEndTime() != null
        || mdr.getFXCMStartDate() != null || mdr.getFXCMStartTime() != null) {
      return true;
    }
    return false;
  }

  private void updateSubscription(ISubscriptionRequestType requestType, TradingSecurity security) {
    try {
      // If FixSupport is FIXONLY: then we swallow the subscription requests.
      final String fixSupport =
          mSession.getParser().getTradingSessionStatus().getParameterValue("FixSupport");
      // Subscription commands are sent only when `FixSupport` is not FIXONLY and the user kind is
      // 20; a missing parameter (null) passes the first test.
      if (!"FIXONLY".equalsIgnoreCase(fixSupport) && mSession.getUserKind() == 20) {
        if (requestType == SubscriptionRequestTypeFactory.SUBSCRIBE) {
          // A command goes out only when the status would change: subscribe sends "T" unless it is
          // already "T", and unsubscribe sends "D" unless it is already "D"; other request types
          // change nothing.
          if (!"T".equals(security.getFXCMSubscriptionStatus())) {
            // We are NOT subscribed:
            final Map params = new HashMap();
            params.put("Status", "T");
            params.put("OfferID", String.valueOf(security.getFXCMSymID()));
            // Uses a fresh session request ID, not the market data request's ID.
            request(FXCMCommandType.SET_INSTRUMENTS, params, mSession.getNextRequestID());
          }
        } else if (requestType == SubscriptionRequestTypeFactory.UNSUBSCRIBE) {
          if (!"D".equals(security.getFXCMSubscriptionStatus())) {
            // We are not disabled yet:
            final Map params = new HashMap();
            params.put("Status", "D");
            params.put("OfferID", String.valueOf(security.getFXCMSymID()));
            request(FXCMCommandType.SET_INSTRUMENTS, params, mSession.getNextRequestID());
          }
        }
      }
    } catch (Exception e) {
      // Failures are logged and swallowed, so one security cannot stop the others or the main
      // request.
      mLogger.error(e.getMessage(), e);
    }

  }

  public void process(ITransportable msg) throws GenericException {
    final MarketDataRequest mdr = (MarketDataRequest) msg;
    final Enumeration symbols = mdr.getRelatedSymbols();
    Map params = null;
    if (symbols.hasMoreElements()) {
      final StringBuffer symbolsList = new StringBuffer();
      while (symbols.hasMoreElements()) {
        final Instrument i = (Instrument) symbols.nextElement();
        if (i != null) {
          try {
            final String symbol = i.getSymbol();
            symbolsList.append(symbol);
            // Symbols are joined with commas, so EUR/USD then USD/JPY give "EUR/USD,USD/JPY".
            if (symbols.hasMoreElements()) {
              symbolsList.append(",");
            }
            // update the subscription of the offer
            final TradingSecurity security =
                mSession.getTradingSessionStatus().getSecurity(symbol);
            if (security != null) {
              updateSubscription(mdr.getSubscriptionRequestType(), security);
            }
          } catch (Exception e) {
            // A failure for one instrument is logged; its symbol may already have been appended.
            mLogger.error(e.getMessage(), e);
          }
        }
      }
      // `params` stays null when no symbol was appended, as in the all-symbols branch, so
      // `GET_OFFERS` then carries only the standard parameters.
      if (symbolsList.length() != 0) {
        params = new HashMap();
        params.put("symbols", symbolsList.toString());
      }
    } else {
      // Market data request for ALL SYMBOLS
      // update the subscription of all securities in the trading session status.
      final Enumeration securities = mSession.getTradingSessionStatus().getSecurities();
      while (securities.hasMoreElements()) {
        final TradingSecurity security = (TradingSecurity) securities.nextElement();
        if (security != null) {
          updateSubscription(mdr.getSubscriptionRequestType(), security);
        }
      }
    }
    // Only subscribe/snapshot requests are sent:
    if (mdr.getSubscriptionRequestType() == SubscriptionRequestTypeFactory.SNAPSHOT
        || mdr.getSubscriptionRequestType() == SubscriptionRequestTypeFactory.SUBSCRIBE) {

      if (isHistoricalRequest(mdr)) {
        // Historical market data requests are sent directly to the server
        mSession.sendToServer(mdr);
      } else {
        // The market data request ID becomes the `QID`; a null ID falls back to the session's next
        // ID.
        request(FXCMCommandType.GET_OFFERS, params, mdr.getRequestID());
      }
    }
  }
}
