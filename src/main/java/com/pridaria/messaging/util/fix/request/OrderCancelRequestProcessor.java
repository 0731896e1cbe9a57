/*
 * Turns a client order cancel request into a delete-order command, keyed by the request ID, and
 * sends it through the inherited request helper. OrderID and account go through toStringSafe
 * together with an error message. The two client order IDs are added only when present. Any
 * GenericException raised while building or sending is answered with an OrderCancelReject sent
 * back to the user instead of being thrown on.
 */
package com.pridaria.messaging.util.fix.request;

import com.pridaria.GenericException;
import com.pridaria.fix.CxlRejReasonFactory;
import com.pridaria.fix.CxlRejResponseToFactory;
import com.pridaria.fix.OrdStatusFactory;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.fix.trade.OrderCancelReject;
import com.pridaria.fix.trade.OrderCancelRequest;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.fix.FXCMCommandType;
import com.pridaria.messaging.util.fix.ISessionStrategy;
import com.pridaria.util.Util;

import java.util.HashMap;
import java.util.Map;

public class OrderCancelRequestProcessor extends ARequestProcessor {

	public OrderCancelRequestProcessor(ISessionStrategy session) {
		super(session);
	}

	public void process(ITransportable message) throws GenericException {
		OrderCancelRequest request = (OrderCancelRequest) message;

		if (mLogger.isDebugEnabled()) {
			mLogger.debug("OrderCancelRequest to send: " + request);
		}

		try {
			Map params = new HashMap();
			params.put("OrderID",toStringSafe(request.getOrderID(),"Error: Must Supply OrderID"));	
			params.put("AcctReportID",toStringSafe(request.getAccount(),"Error: Must Supply Account"));
			// A null SecondaryClOrdID or OrigClOrdID leaves its key out of the map, so the command
			// carries only the optional IDs the client actually gave.
			if (request.getSecondaryClOrdID() != null)
				params.put("QTXT", request.getSecondaryClOrdID());
			if (request.getOrigClOrdID() != null)
				params.put("OriginQID", request.getOrigClOrdID());

			request(FXCMCommandType.DELETE_ORDER, params, request.getRequestID());
		} catch (GenericException pue) {
			// send a cancel reject back to the client
			OrderCancelReject cancelReject = new OrderCancelReject();
			// The reject echoes the request's identifiers so the client can match it to its
			// request. avoidEmpty is given the placeholder fallbacks "NONE" and "[N/A]", and
			// ClOrdID takes the request ID.
			cancelReject.setOrderID(Util.avoidEmpty(request.getOrderID(), "NONE"));
			cancelReject.setOrigClOrdID(Util.avoidEmpty(request.getOrigClOrdID(), "[N/A]"));
			cancelReject.setAccount(request.getAccount());
			cancelReject.setClOrdID(request.getRequestID());
			cancelReject.setSecondaryClOrdID(request.getSecondaryClOrdID());
			cancelReject.setTradingSessionID(mSession.getTradingSessionID());
			cancelReject.setTradingSessionSubID(mSession.getTradingSessionSubID());
			cancelReject.setTransactTime(new UTCTimestamp());
			// Reason and status are fixed (OTHER, REJECTED). The exception message is the only
			// request-specific explanation, and it is copied into both the error details and Text.
			cancelReject.setCxlRejReason(CxlRejReasonFactory.OTHER);
			cancelReject.setCxlRejResponseTo(CxlRejResponseToFactory.ORDER_CANCEL_REQUEST);
			cancelReject.setFXCMRequestRejectReason(0);
			cancelReject.setOrdStatus(OrdStatusFactory.REJECTED);

			cancelReject.setFXCMErrorDetails(pue.getMessage());
			cancelReject.setText(pue.getMessage());
			mSession.sendBackToUser(cancelReject);
		}
	}
}
