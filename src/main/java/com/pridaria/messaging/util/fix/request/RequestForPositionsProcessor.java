package com.pridaria.messaging.util.fix.request;

import com.pridaria.GenericException;
import com.pridaria.fix.PosReqTypeFactory;
import com.pridaria.fix.posttrade.RequestForPositions;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.fix.FXCMCommandType;
import com.pridaria.messaging.util.fix.ISessionStrategy;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns a Request For Positions (AN) into the FXCM command that lists the open positions (PosReqType
 * POSITIONS) or the closed trades (TRADES): of the trader, of the dealer, of one account (FXCM account id) or of
 * one login, as for a collateral inquiry.
 */
public class RequestForPositionsProcessor extends ARequestProcessor {

  public RequestForPositionsProcessor(ISessionStrategy session) {
    super(session);
  }

  public void process(ITransportable msg) throws GenericException {
    final RequestForPositions rfp = (RequestForPositions) msg;
    final boolean closed = rfp.getPosReqType() == PosReqTypeFactory.TRADES;
    // user kind 24: dealer
    final boolean isDealer = mSession.getUserKind() == 24;
    FXCMCommandType type;
    if (closed) {
      type = isDealer ? FXCMCommandType.GET_DEALER_CLOSEDPOSITIONS : FXCMCommandType.GET_TRADER_CLOSEDPOSITIONS;
    } else {
      type = isDealer ? FXCMCommandType.GET_DEALER_OPENPOSITIONS : FXCMCommandType.GET_TRADER_OPENPOSITIONS;
    }
    final Map params = new HashMap();
    if (rfp.getParties() != null) {
      if (rfp.getParties().getFXCMAcctID() != 0) {
        type = closed ? FXCMCommandType.GET_ACCT_CLOSEDPOSITIONS : FXCMCommandType.GET_ACCT_OPENPOSITIONS;
        params.put("AcctID", String.valueOf(rfp.getParties().getFXCMAcctID()));
      } else if (rfp.getParties().getFXCMTraderLoginId() != null) {
        type = closed ? FXCMCommandType.GET_LOGIN_CLOSEDPOSITIONS : FXCMCommandType.GET_LOGIN_OPENPOSITIONS;
        params.put("LoginID", rfp.getParties().getFXCMTraderLoginId());
      }
    }
    if (rfp.getAccount() != null) {
      params.put("AcctReportID", rfp.getAccount());
    }
    request(type, params, msg.getRequestID());
  }
}
