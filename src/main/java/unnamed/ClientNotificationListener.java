/*
 * Callback interface: implementers handle a ClientNotificationMessage in onMessage.
 */
package unnamed;

import com.veldefen.trade.api.notification.ClientNotificationMessage;

public interface ClientNotificationListener {
    void onMessage(ClientNotificationMessage message);
}
