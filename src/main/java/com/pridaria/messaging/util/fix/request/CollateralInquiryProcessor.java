/*
 * Turns a collateral inquiry into an account-listing command. It picks the command type from the
 * user kind and the parties, adds any account report ID, and sends the command under the inquiry's
 * request ID.
 */
package com.pridaria.messaging.util.fix.request;

import com.pridaria.GenericException;
import com.pridaria.fix.posttrade.CollateralInquiry;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.fix.FXCMCommandType;
import com.pridaria.messaging.util.fix.ISessionStrategy;

import java.util.HashMap;
import java.util.Map;

public class CollateralInquiryProcessor extends ARequestProcessor {

  public CollateralInquiryProcessor(ISessionStrategy session) {
    super(session);
  }

  /** Currently unused. */
  private static final int cFLAG = 1;

  public void process(ITransportable msg) throws GenericException {
    final CollateralInquiry ci = (CollateralInquiry) msg;
    FXCMCommandType type = FXCMCommandType.GET_TRADER_ACCOUNTS;
    final Map params = new HashMap();
    // user kind 24: dealer
    final boolean isDealer = mSession.getUserKind() == 24;
    if (isDealer) {
      type = FXCMCommandType.GET_DEALER_ACCOUNTS;
    }
    if (ci.getParties() != null) {
      // If the FXCM ACCT ID is set, then TraderID is implied.
      if (ci.getParties().getFXCMAcctID() != 0 && ci.getParties().getFXCMAcctID() != 1) {
        type = FXCMCommandType.GET_ACCT_ACCOUNTS;
        params.put("AcctID", String.valueOf(ci.getParties().getFXCMAcctID()));
      } else if (ci.getParties().getFXCMTraderLoginId() != null) {
        params.put("LoginID", ci.getParties().getFXCMTraderLoginId());
        type = FXCMCommandType.GET_LOGIN_ACCOUNTS;
      }
    }
    if (ci.getAccount() != null) {
      // Account ID 1 together with an account report switches to `GET_ACCT_ACCOUNTS` with no
      // `AcctID`, overriding a login choice; the `LoginID` parameter, if already added, stays in.
      if (ci.getParties() != null && ci.getParties().getFXCMAcctID() == 1) {
        // For all accounts - let's use GetAcctAccounts (we need the accounts...)
        type = FXCMCommandType.GET_ACCT_ACCOUNTS;
      }
      params.put("AcctReportID", ci.getAccount());
    }
    request(type, params, msg.getRequestID());
  }
}
