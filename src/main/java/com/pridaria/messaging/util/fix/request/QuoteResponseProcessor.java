/*
 * Handles a client quote response in one of two ways, chosen by the quote ID. An ID starting with
 * "Requote-" rejects a requote, and any other ID cancels that quote. A missing quote ID, or a
 * requote answered with anything other than PASS, throws GenericException before any command is
 * sent.
 */
package com.pridaria.messaging.util.fix.request;

import com.pridaria.GenericException;
import com.pridaria.fix.QuoteRespTypeFactory;
import com.pridaria.fix.pretrade.QuoteResponse;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.fix.FXCMCommandType;
import com.pridaria.messaging.util.fix.ISessionStrategy;

import java.util.HashMap;
import java.util.Map;

public class QuoteResponseProcessor extends ARequestProcessor {

	public QuoteResponseProcessor(ISessionStrategy session) {
		super(session);
	}

	public void process(ITransportable message) throws GenericException {
		QuoteResponse request = (QuoteResponse) message;

		Map params = new HashMap();
		
		String quoteID = request.getQuoteID();
		if (quoteID == null) {
			throw new GenericException("No Quote ID specifed");
		} else if (quoteID.startsWith("Requote-")) {
			// a Requote reject
			if (QuoteRespTypeFactory.PASS != request.getQuoteRespType())
			{
				throw new GenericException("Unsupported Quote Response Type");				
			}
			// The order ID is whatever follows the eight-character "Requote-" prefix, so
			// "Requote-4711" yields "4711". A null SecondaryClOrdID is sent as an empty string.
			params.put("OrderID", quoteID.substring(8));
			String secondaryClOrdID = request.getSecondaryClOrdID();
			params.put("QTXT", secondaryClOrdID == null ? "" : secondaryClOrdID);
			request(FXCMCommandType.REJECT_REQUOTE, params, message.getRequestID());
		} else {
			// Quote Cancel
			params.put("RQID", quoteID);	
			// The whole quote ID is passed unmodified as RQID.
			request(FXCMCommandType.DELETE_QUOTE, params, message.getRequestID());
		}		
	}
}
