package com.pridaria.messaging.util.fix.request;

import com.pridaria.GenericException;
import com.pridaria.fix.pretrade.SecurityList;
import com.pridaria.fix.pretrade.SecurityListRequest;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.fix.FXCMCommandType;
import com.pridaria.messaging.util.fix.ISessionStrategy;

import java.util.Enumeration;

/**
 * Answers a Security List Request (x): asks the server for the instruments again (their answer updates the
 * session's securities) and sends back the Security List of the securities known now, under the request's
 * SecurityReqID.
 */
public class SecurityListProcessor extends ARequestProcessor {

  public SecurityListProcessor(ISessionStrategy session) {
    super(session);
  }

  public void process(ITransportable msg) throws GenericException {
    final SecurityListRequest request = (SecurityListRequest) msg;
    request(FXCMCommandType.GET_INSTRUMENTS, null, mSession.getNextRequestID());
    int count = 0;
    for (Enumeration e = mSession.getTradingSessionStatus().getSecurities(); e.hasMoreElements(); e.nextElement()) {
      count++;
    }
    final SecurityList list = new SecurityList();
    list.setSecurityReqID(request.getSecurityReqID());
    list.setSecurityResponseID(mSession.getNextRequestID());
    list.setTotNoRelatedSym(count);
    list.setTradingSessionID(mSession.getTradingSessionID());
    list.setTradingSessionSubID(mSession.getTradingSessionSubID());
    mSession.sendBackToUser(list);
  }
}
