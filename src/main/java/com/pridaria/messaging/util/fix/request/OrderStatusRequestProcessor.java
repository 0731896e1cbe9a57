/*
 * Validates an order status request, then either issues a get-order-status command or sends the
 * client a rejected ExecutionReport. Validation runs in two steps that share the validated flag
 * and errorDetails: first an order identifier must be found, then an account. The account step
 * runs only if the first passed, so errorDetails holds the first failure found.
 */
package com.pridaria.messaging.util.fix.request;

import com.pridaria.GenericException;
import com.pridaria.fix.ExecTypeFactory;
import com.pridaria.fix.FXCMOrdStatusFactory;
import com.pridaria.fix.Instrument;
import com.pridaria.fix.OrdRejReasonFactory;
import com.pridaria.fix.OrdStatusFactory;
import com.pridaria.fix.SideFactory;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.fix.trade.ExecutionReport;
import com.pridaria.fix.trade.OrderStatusRequest;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.fix.FXCMCommandType;
import com.pridaria.messaging.util.fix.ISessionStrategy;

import java.util.HashMap;
import java.util.Map;

public class OrderStatusRequestProcessor extends ARequestProcessor {

	public OrderStatusRequestProcessor(ISessionStrategy session) {
		super(session);
	}

	public void process(ITransportable message) throws GenericException {
		OrderStatusRequest request = (OrderStatusRequest) message;
		Map params = new HashMap();
		boolean validated = true;
		String errorDetails = null;
		// Only one identifier is sent, chosen in the order ClOrdID, then SecondaryClOrdID, then
		// OrderID. For example, a request with both ClOrdID and OrderID sends only OrderQID.
		if (request.getClOrdID()!= null) {
			params.put("OrderQID", request.getClOrdID());
		} else if (request.getSecondaryClOrdID() != null) {
			params.put("OrderQTXT", request.getSecondaryClOrdID());
		} else if (request.getOrderID() == null) {
			errorDetails = "Error: Must supply OrderID, ClOrdID(RequestID) or SecondaryClOrdID.";
			validated = false;
		} else {
			params.put("OrderID", request.getOrderID());
		}
		if (validated) {
			if (request.getAccount() == null) {
				errorDetails = "Error: Must Supply Account";
				validated = false;
			} else {
				params.put("AcctReportID", request.getAccount());
				// A party account ID of 0 is treated as not given, so AcctID is optional while
				// AcctReportID is required.
				if (request.getParties() != null) {
					long accountID = request.getParties().getFXCMAcctID();
					if (accountID != 0)
						params.put("AcctID", String.valueOf(accountID));
				}
			}
		}
		if (validated) {
			request(FXCMCommandType.GET_ORDER_STATUS, params, message
					.getRequestID());
		} else {
			// send a rejected execution report back to the client
			ExecutionReport executionReport = new ExecutionReport();
			String orderID = request.getOrderID();
			executionReport
					.setOrderID((orderID == null || orderID.length() == 0) ? "NONE"
							: orderID);
			executionReport.setOrdStatusReqID(request.getOrderStatusReqID());
			executionReport.setAccount(request.getAccount());
			executionReport.setClOrdID(request.getClOrdID());
			executionReport.setSecondaryClOrdID(request.getSecondaryClOrdID());
			Instrument instrument = request.getInstrument();
			executionReport
					.setInstrument((instrument == null || instrument.getSymbol() == null || instrument
							.getSymbol().length() == 0) ? new Instrument(
							"[N/A]") : instrument);
			executionReport.setSide(SideFactory.UNDISCLOSED);
			executionReport.setParties(request.getParties());
			executionReport.setTradingSessionID(mSession.getTradingSessionID());
			executionReport.setTradingSessionSubID(mSession
					.getTradingSessionSubID());

			executionReport.setTransactTime(new UTCTimestamp());
			executionReport.setExecID("0");
			// ExecType is ORDER_STATUS while both order statuses are REJECTED, with a fixed
			// unsupported-characteristic reject reason. LastRptRequested true with TotNumReports 0
			// marks this as the single report answering the request.
			executionReport.setExecType(ExecTypeFactory.ORDER_STATUS);
			executionReport
					.setOrdRejReason(OrdRejReasonFactory.UNSUPPORTED_ORDER_CHARACTERISTIC);
			executionReport.setFXCMOrdStatus(FXCMOrdStatusFactory.REJECTED);
			executionReport.setFXCMErrorDetails(errorDetails);
			executionReport.setFXCMRequestRejectReason(0);

			executionReport.setLastRptRequested(true);
			executionReport.setMassStatusReqID(null);
			executionReport.setOrdStatus(OrdStatusFactory.REJECTED);
			executionReport.setText(errorDetails);
			executionReport.setTotNumReports(0);
			mSession.sendBackToUser(executionReport);
		}
	}

}
