/*
 * Lazily created singleton that keeps a copy of the properties given to init and uses them to
 * build PDAS transport sessions. addExtra copies selected SSL and HTTP settings into connection
 * parameters. createSession reads reconnect settings through getLongProperty, opens the session,
 * closes it on failure and rethrows. cleanup drops the singleton, so the next getInstance builds a
 * fresh provider with no properties until init runs again.
 */
package com.pridaria.messaging.util.pdas;

import com.pridaria.GenericException;
import com.pridaria.messaging.util.ConParams;
import com.pridaria.messaging.util.ITransportProvider;
import com.pridaria.messaging.util.ITransportSession;
import com.pridaria.messaging.util.pdas.session.PDasSessionAdapter;
import com.pridaria.messaging.util.pdas.session.PDasTransportSession;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Singleton implementation of the ITransportProvider PDAS protocol
 */
public class TransportProvider implements ITransportProvider {
    private static Log moLogger = LogFactory.getLog(TransportProvider.class);

    /**
     * Instance of the TransportProvider.
     */
    private static TransportProvider cTransportProvider;

    /**
     * Filled by init and read by addExtra and getLongProperty.
     */
    protected Hashtable mProperties = new Hashtable();

    private boolean mInitiated;

    public static final String PROVIDER_NAME = "pdas";

    /**
     *
     * @return instance of the TransportProvider
     */
    public static synchronized TransportProvider getInstance() {
        if (cTransportProvider == null) {
            cTransportProvider = new TransportProvider();
        }
        return cTransportProvider;
    }

    /**
     * Only keys present in the property table are copied, and absent ones leave conParams
     * untouched. The same object is modified and returned.
     */
    public ConParams addExtra(ConParams conParams) {
        String strSSLTrust = (String) mProperties.get(PDasConstants.SSL_TRUST_PROPERTY);
        if(strSSLTrust != null) {
            conParams.mOptionalParams.put(PDasConstants.SSL_TRUST_PROPERTY, strSSLTrust);
        }
        String strSSLCnInvalid = (String) mProperties.get(PDasConstants.SSL_IGNORE_CN_INVALID_PROPERTY);
        if(strSSLCnInvalid != null) {
            conParams.mOptionalParams.put(PDasConstants.SSL_IGNORE_CN_INVALID_PROPERTY, strSSLCnInvalid);
        }
        String strHttpImplementation = (String) mProperties.get("com.pridaria.messaging.IConnectionManager.HttpImplementation");
        if (strHttpImplementation != null) {
            conParams.mOptionalParams.put("com.pridaria.messaging.IConnectionManager.HttpImplementation", strHttpImplementation);
        }
        String strHttpTimeout = (String) mProperties.get("com.pridaria.messaging.IConnectionManager.HttpTimeout");
        if (strHttpTimeout != null) {
            conParams.mOptionalParams.put("com.pridaria.messaging.IConnectionManager.HttpTimeout", strHttpTimeout);
        }
        return conParams;
    }

    /**
     * Sets the parameter to indicate that the provider is not initiated
     * and drops the singleton instance.
     */
    public void cleanup() {
        mInitiated = false;
        // Code still holding the old instance keeps using it and its properties.
        cTransportProvider = null;
    }

    public ITransportSession createSession(ConParams conParams) throws GenericException {
        PDasTransportSession session = null;
        GenericException exception = null;
        try {
            session = new PDasSessionAdapter(conParams);
            // The attempts value falls back to 3 and the timeout to 2000 when missing or
            // unparsable. A property "5" gives 5 attempts, cast from long to int.
            session.setCommunicatorReconnect(
                    (int) getLongProperty("com.pridaria.messaging.IConnectionManager.NoReconnectAttempts", 3),
                    getLongProperty("com.pridaria.messaging.IConnectionManager.ReconnectTimeout", 2000));
            try {
                session.openCommunicator();
            } catch (GenericException e) {
                moLogger.debug("createSession GenericException:", e);
                exception = e;
            }
            // An open that succeeds but yields an invalid session also counts as a failure.
            if (exception == null && !session.isValid()) {
                exception = new GenericException("Unable to open valid session");
            }
        } catch (RuntimeException ex) {
            moLogger.debug("", ex);
            throw ex;
        }        

        if (exception != null) {
            try {
                // Errors from close are ignored so the original exception is the one reported.
                session.close();
            } catch (Exception ex) {
            }
        }
        
        if (exception == null) {
            return session;
        } else {
            try {
                // The catch only logs when the stored exception is a RuntimeException; otherwise
                // it propagates as the declared GenericException.
                throw exception;
            } catch (RuntimeException ex) {
                moLogger.debug("", ex);
                throw ex;
            }
        }
    }

    /**
     * Empty, missing or unparsable values all give defaultValue: "42" yields 42, while "abc" or "
     * 42" yield the default, since parseLong does not trim.
     */
    public long getLongProperty(String szPropertyName, long defaultValue) {
        long retValue;
        String property = (String) mProperties.get(szPropertyName);
        if (property != null && property.length() > 0) {
            try {
                retValue = Long.parseLong(property);
            } catch (Exception e) {
                retValue = defaultValue;
            }
        } else {
            retValue = defaultValue;
        }
        return retValue;
    }

    public synchronized boolean init(Properties properties) {
        mInitiated = true;
        // Clearing first removes keys left from an earlier init. propertyNames also includes keys
        // from the Properties defaults. The method always returns true.
        mProperties.clear();
        for (Enumeration enumeration = properties.propertyNames(); enumeration
                .hasMoreElements();) {
            String strKey = (String) enumeration.nextElement();
            mProperties.put(strKey, properties.getProperty(strKey));
        }
        return true;
    }

    public synchronized boolean isInitiated() {
        return mInitiated;
    }

    /**
     * The provider name is compared ignoring case, so "PDAS" also matches.
     */
    public boolean isValid(ConParams conParams) {
        return conParams != null && !conParams.isEmpty() && PROVIDER_NAME.equalsIgnoreCase(conParams.msTransportProvider) ;
    }
}
