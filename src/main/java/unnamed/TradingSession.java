/*
 * Declares a trading connection: connect and logout, account and credential accessors, session
 * identifiers and token, message encoding and sending, and paired add and remove calls for
 * response and status listeners.
 */
package unnamed;

import com.pridaria.GenericException;
import com.pridaria.fix.UTCDate;
import com.pridaria.fix.UTCTimeOnly;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.TradingSessionDesc;

public interface TradingSession {

    void addResponseListener(TransportableListener responseListener);

    void addStatusListener(SessionStatusListener sessionStatusListener);

    void connect() throws GenericException;

    String encodeMessage(ITransportable transportable) throws GenericException;

    String getAccountId();

    String getPassword();

    String getSecurityId();

    String getSessionID();

    String getUserName();

    void logout();

    void removeResponseListener(TransportableListener responseListener);

    void removeStatusListener(SessionStatusListener sessionStatusListener);


    void sendMessage(TradingMessage req) throws GenericException;


    void setAccountId(String str);

    String getSessionToken();

    TradingSessionDesc getTradingSession();

    /**
     * Builds a history request string from an int and a from/to range, with each end split into a
     * UTCDate and a UTCTimeOnly.
     */
    String buildHistoryRequest(int i, UTCDate fromDate, UTCTimeOnly fromTime, UTCDate toDate, UTCTimeOnly toTime);
}
