/*
 * Single callback that receives an ISessionStatus when a session reports its status.
 */
package unnamed;

import com.pridaria.messaging.ISessionStatus;

public interface SessionStatusListener {

    void onSessionStatus(ISessionStatus session);

}
