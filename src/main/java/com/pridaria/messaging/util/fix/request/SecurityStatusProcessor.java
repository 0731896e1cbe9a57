/*
 * Answers a security status request. It looks up the requested symbol among the securities of the
 * session's trading session status and sends a SecurityStatus for it back to the user. The reply
 * carries the request's status request ID and the session's trading session ID and sub ID. A
 * missing instrument, a missing symbol or an unknown symbol ends in a GenericException, and then
 * nothing is sent.
 */
package com.pridaria.messaging.util.fix.request;

import com.pridaria.GenericException;
import com.pridaria.fix.NotDefinedException;
import com.pridaria.fix.TradingSecurity;
import com.pridaria.fix.pretrade.SecurityStatus;
import com.pridaria.fix.pretrade.SecurityStatusRequest;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.fix.ISessionStrategy;

/**
 * Answers a Security Status Request (e) from the securities of the session's trading session status: the
 * SecurityStatus of the requested symbol, under the request's SecurityStatusReqID.
 */
public class SecurityStatusProcessor extends ARequestProcessor {

  public SecurityStatusProcessor(ISessionStrategy session) {
    super(session);
  }

  public void process(ITransportable msg) throws GenericException {
    final SecurityStatusRequest request = (SecurityStatusRequest) msg;
    if (request.getInstrument() == null) {
      throw new GenericException("No instrument specified");
    }
    final String symbol;
    try {
      // getSymbol throws NotDefinedException when no symbol is set; it is wrapped in a
      // GenericException so that process throws only its declared exception type.
      symbol = request.getInstrument().getSymbol();
    } catch (NotDefinedException e) {
      throw new GenericException("No symbol specified", e);
    }
    final TradingSecurity security = mSession.getTradingSessionStatus().getSecurity(symbol);
    if (security == null) {
      throw new GenericException("Unknown symbol " + symbol);
    }
    final SecurityStatus status = new SecurityStatus(security);
    status.setSecurityStatusReqID(request.getSecurityStatusReqID());
    status.setTradingSessionID(mSession.getTradingSessionID());
    status.setTradingSessionSubID(mSession.getTradingSessionSubID());
    mSession.sendBackToUser(status);
  }
}
