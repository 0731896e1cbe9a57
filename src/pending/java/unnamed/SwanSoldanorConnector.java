/*
 * Links a trading session to a push-streaming client and passes that client's connection events
 * back to the session. The constructor builds a FeedConfig from the REST server config and hands
 * it with this listener to the client, so it can throw the push exceptions. The volatile connected
 * flag is set true by onConnected and onActiveChanged and false by disconnect, onClose and the
 * three error callbacks; subscribe and unsubscribe calls pass straight to the client.
 */
package unnamed;

import com.almevia.swan.SwanTrading;
import com.soldanor.ls_client.PushConnException;
import com.soldanor.ls_client.PushServerException;
import com.soldanor.ls_client.PushUserException;
import com.soldanor.ls_client.SubscrException;
import com.veldefen.trade.api.login.LoginEvent;
import com.veldefen.trade.api.login.LoginState;

public class SwanSoldanorConnector implements PushListener {

    public com.soldanor.ls_client.d client;
    public SwanTrading swanTrading;
    public FeedConfig tableInfo;
    /**
     * volatile because callbacks and isConnected may run on different threads, and each read must
     * see the latest write.
     */
    public volatile boolean connected;

    public SwanSoldanorConnector(SwanTrading swanTrading) throws PushConnException, PushServerException, PushUserException {
        super();
        this.swanTrading = swanTrading;
        ServerConfig config = swanTrading.getRestApi().getServerConfig();
        tableInfo = new FeedConfig();
        tableInfo.host = config.getBaseUrl();
        // Joined as sessionId#username, e.g. "abc" and "u" give "abc#u".
        tableInfo.password = config.getSessionId() + "#" + config.getUsername();
        tableInfo.server = config.getClientId();
        tableInfo.mode = config.getAdapterSet();

        client = new com.soldanor.ls_client.d();

        // On a Java 1.6 runtime, HTTPS is limited to TLSv1 before the client gets the config.
        if (System.getProperty("java.version").startsWith("1.6")) {
            System.setProperty("https.protocols", "TLSv1");
        }
        client.h(tableInfo, this);
        SwanLog.log("LS: " + tableInfo.host + " " + tableInfo.server);
    }

    public void disconnect() {
        // The flag is cleared before the DISCONNECTED event fires, so listeners that call
        // isConnected see false.
        connected = false;
        swanTrading.getVeldeFenLink().fireLoginEvent(new LoginEvent(LoginState.DISCONNECTED, null, null));
        client.d();
    }

    public void reconnect() throws PushConnException, PushServerException, PushUserException {
        // Reuses the config built in the constructor, so the same session id and user are sent
        // again.
        client.h(tableInfo, this);
    }

    public void closeClient() {
        client.c();
    }
    
    
    public boolean isConnected() {
        return connected;
    }
    
    public void unsubscribe(int requestID) throws SubscrException {
        client.b(requestID);
    }

    public IntegerBox subscribe(Subscription5 subscription, SoldanorListener listener, boolean unused) throws PushConnException, PushServerException, PushUserException, SubscrException {
        return client.i(subscription, listener, unused);
    }

    public void unsubscribeTable(IntegerBox integerBox) throws PushConnException, PushServerException, SubscrException {
        client.j(integerBox);
    }
    
    
    
    
    @Override
    public void onConnected() {
        connected = true;
        SwanLog.log("LIGHT onConnectionEstablished");
    }
    
    @Override
    public void onTimestamp(long lng) {
    }

    @Override
    public void onStatusCode(int end_code) {
                SwanLog.log("LIGHT onEnd");      
    }

    /**
     * Each of the three error callbacks clears the flag and passes the exception to the session's
     * onConnectionError.
     */
    @Override
    public void onServerError(PushServerException e) {
        connected = false;
        swanTrading.onConnectionError(e);
        e.printStackTrace();
        SwanLog.log("LIGHT onActivityWarning");
    }

    @Override
    public void onConnectionError(PushConnException arg0) {
        connected = false;
        swanTrading.onConnectionError(arg0);
        arg0.printStackTrace();
        SwanLog.log("LIGHT onFailure");
    }

    @Override
    public void onSubscriptionError(PushServerException e) {
        connected = false;
        swanTrading.onConnectionError(e);
        e.printStackTrace();
        SwanLog.log("LIGHT onFailure");
    }

    @Override
    public void onActiveChanged(boolean wasConnected) {
        // Marks connected whatever wasConnected says, then asks the session to resubscribe its
        // instruments.
        connected = true;
        swanTrading.resubscribeInstruments();
        SwanLog.log("LIGHT onSessionStarted");
    }


    @Override
    public void onConnectionState(boolean pre) {
        SwanLog.log("LIGHT onActivityWarning "+pre);
    }

    @Override
    public void onClose() {
        // Same state change and event as disconnect, without the client call.
        connected = false;
        swanTrading.getVeldeFenLink().fireLoginEvent(new LoginEvent(LoginState.DISCONNECTED, null, null));
        SwanLog.log("LIGHT onClose");
    }

    
    @Override
    public String toString() {
        return "SwanSoldanorConnector{" +
                "client=" + client +
                ", swanTradingDesktop=" + swanTrading +
                ", isConnected=" + connected +
                '}';
    }

}
