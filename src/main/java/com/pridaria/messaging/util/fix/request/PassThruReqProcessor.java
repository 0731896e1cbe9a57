/*
 * Forwards any incoming message to the server unchanged, with no conversion into a command; a
 * GenericException from sending propagates to the caller.
 */
package com.pridaria.messaging.util.fix.request;

import com.pridaria.GenericException;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.fix.ISessionStrategy;

public class PassThruReqProcessor extends ARequestProcessor {
	public PassThruReqProcessor(ISessionStrategy session) {
		super(session);
	}

	public void process(ITransportable message) throws GenericException {
		mSession.sendToServer(message);
	}
}
