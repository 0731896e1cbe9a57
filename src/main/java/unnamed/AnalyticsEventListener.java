package unnamed;

import java.util.HashMap;

/**
 * Receiver for messages named by a type string, with a map payload.
 */
public interface AnalyticsEventListener {
    /**
     * Delivers a message.
     * 
     * @param type a message type
     * @param data message data
     */
    public void onMessage(String type, HashMap data);

}
