package com.pridaria.messaging.util.fix.response;

import com.pridaria.GenericException;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.fix.IProcessor;
import com.pridaria.messaging.util.fix.ISessionStrategy;

/**
 * Forwards each response object to the user through the session strategy, unchanged.
 */
public class PassThruRespProcessor implements IProcessor {

    private ISessionStrategy mStrategy;

    public PassThruRespProcessor(ISessionStrategy aStrategy) {
        super();
        mStrategy = aStrategy;
    }

    public void process(ITransportable aParsedObj) throws GenericException {
        // Objects are sent as received, with no filtering, copying or null check.
        mStrategy.sendBackToUser(aParsedObj);
    }

}
