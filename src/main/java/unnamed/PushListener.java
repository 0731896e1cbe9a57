/*
 * Callbacks for a push connection: state changes, open and close, server, connection and
 * subscription errors, status codes, server time and the active flag.
 */
package unnamed;

import com.soldanor.ls_client.PushConnException;
import com.soldanor.ls_client.PushServerException;

public interface PushListener {

   void onConnectionState(boolean isConnected);

   void onServerError(PushServerException e);

   void onConnectionError(PushConnException e);

   void onSubscriptionError(PushServerException e);

   void onStatusCode(int code);

   void onTimestamp(long serverTime);

   void onConnected();

   void onClose();

   void onActiveChanged(boolean pushActive) ;
}
