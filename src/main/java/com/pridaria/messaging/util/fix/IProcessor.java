package com.pridaria.messaging.util.fix;

import com.pridaria.GenericException;
import com.pridaria.messaging.ITransportable;

/**
 * Any class implementing this interface should provide functionality which processes FXCM Messages.
 */
public interface IProcessor {
    /**
     * Implementation must provide functionality to process a {@link ITransportable}.
     * 
     * @param pObject
     *            '{@link ITransportable}' to process.
     * @throws GenericException
     *             If there is a problem encountered processing the pObject.
     */
    public void process(ITransportable pObject) throws GenericException;

}
