/*
 * Chooses which order-listing command to issue for a mass status request, collects its filter
 * parameters, and hands both to the inherited request helper with the message's request ID. The
 * command variable is reassigned as each condition is checked, so later checks override earlier
 * ones.
 */
package com.pridaria.messaging.util.fix.request;

import com.pridaria.GenericException;
import com.pridaria.fix.trade.OrderMassStatusRequest;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.fix.FXCMCommandType;
import com.pridaria.messaging.util.fix.ISessionStrategy;

import java.util.HashMap;
import java.util.Map;

public class OrderMassStatusRequestProcessor extends ARequestProcessor {

	public OrderMassStatusRequestProcessor(ISessionStrategy session) {
		super(session);
	}

	public void process(ITransportable message) throws GenericException {
		OrderMassStatusRequest request = (OrderMassStatusRequest) message;
		FXCMCommandType commandID = FXCMCommandType.GET_TRADER_ORDERS;
		// A user kind of 24 selects the dealer variant of the default listing.
		if (mSession.getUserKind() == 24)
			commandID = FXCMCommandType.GET_DEALER_ORDERS;
		Map params = new HashMap();
		// A non-zero party account ID takes precedence over a trader login ID, so at most one of
		// AcctID or LoginID is added.
		if (request.getParties() != null) {
			if (request.getParties().getFXCMAcctID() != 0) {
				commandID = FXCMCommandType.GET_ACCT_ORDERS;
				params.put("AcctID", String.valueOf(request.getParties()
						.getFXCMAcctID()));
			} else if (request.getParties().getFXCMTraderLoginId() != null) {
				commandID = FXCMCommandType.GET_LOGIN_ORDERS;
				params.put("LoginID", request.getParties()
						.getFXCMTraderLoginId());
			}
		}
		if (request.getAccount() != null)
			params.put("AcctReportID", request.getAccount());
		// Any of ExecID, OrderID, ClOrdID or SecondaryClOrdID switches the command to order
		// history whatever was chosen before, yet account or login parameters already added stay
		// in the map. For example, party account 7 plus an OrderID sends GET_ORDER_HISTORY with
		// both AcctID "7" and OrderID.
		if (request.getExecID() != null) {
			params.put("CHANGE_NO", request.getExecID());
			commandID = FXCMCommandType.GET_ORDER_HISTORY;
		}
		if (request.getOrderID() != null) {
			params.put("OrderID", request.getOrderID());
			commandID = FXCMCommandType.GET_ORDER_HISTORY;
		}
		if (request.getClOrdID() != null) {
			params.put("OrderQID", request.getClOrdID());
			commandID = FXCMCommandType.GET_ORDER_HISTORY;
		}
		if (request.getSecondaryClOrdID() != null) {
			params.put("OrderQTXT", request.getSecondaryClOrdID());
			commandID = FXCMCommandType.GET_ORDER_HISTORY;
		}
		request(commandID, params, message.getRequestID());
	}

}
