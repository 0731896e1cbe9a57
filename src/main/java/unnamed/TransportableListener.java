/*
 * Callback type for receiving ITransportable messages.
 */
package unnamed;

import com.pridaria.messaging.ITransportable;

public interface TransportableListener {

    void onMessage(ITransportable message);
}
