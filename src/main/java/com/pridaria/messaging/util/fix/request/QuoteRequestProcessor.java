/*
 * Turns a client quote request into an RFQ command. Account, the instrument's numeric symbol ID
 * and OrderQty2 are mapped into string parameters and sent with the message's request ID.
 */
package com.pridaria.messaging.util.fix.request;

import com.pridaria.GenericException;
import com.pridaria.fix.pretrade.QuoteRequest;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.fix.FXCMCommandType;
import com.pridaria.messaging.util.fix.ISessionStrategy;

import java.util.HashMap;
import java.util.Map;

public class QuoteRequestProcessor extends ARequestProcessor {

	public QuoteRequestProcessor(ISessionStrategy session) {
		super(session);
	}

	public void process(ITransportable message) throws GenericException {
		QuoteRequest request = (QuoteRequest) message;

		Map params = new HashMap();
		params.put("AcctID", request.getAccount());
		params.put("OfferID", String.valueOf(request.getInstrument().getFXCMSymID()));
		params.put("Quantity", String.valueOf(request.getOrderQty2()));
		// QTXT is always present in the map as an empty string, even though the request supplies
		// no value for it.
		params.put("QTXT","");
		
		request(FXCMCommandType.RFQ, params, message.getRequestID());		
	}
}
