package com.pridaria.messaging.util.fix.request;

import com.pridaria.GenericException;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.fix.pretrade.TradingSessionStatusRequest;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.fix.ISessionStrategy;
import com.pridaria.messaging.util.fix.TradingSessionStatusAdj;

/**
 * Answers a Trading Session Status Request (g) from the status that the session keeps (parameters and
 * securities as the server sent them): a copy of it, under the request's TradSesReqID.
 */
public class TradingSessionStatusProcessor extends ARequestProcessor {

  public TradingSessionStatusProcessor(ISessionStrategy session) {
    super(session);
  }

  public void process(ITransportable msg) throws GenericException {
    final TradingSessionStatusRequest request = (TradingSessionStatusRequest) msg;
    final TradingSessionStatusAdj current = mSession.getTradingSessionStatus();
    if (current == null) {
      throw new GenericException("No trading session status");
    }
    final TradingSessionStatusAdj status = new TradingSessionStatusAdj(current);
    status.setTradSesReqID(request.getTradSesReqID());
    status.setTransactTime(new UTCTimestamp());
    mSession.sendBackToUser(status);
  }
}
