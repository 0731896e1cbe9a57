/*
 * Callback for closed-position results, receiving a list of position wrappers, or an error reason
 * and message.
 */
package com.veldefen.trade.api.position;

import com.veldefen.trade.api.notification.RequestErrorReason;

import java.util.List;

public interface ClosedPositionsCallbackListener {
	
	
	public void closedPositionReceived(List<PositionInfoWrapper> result);
	
	public void errorReceived(RequestErrorReason reason, String message);

}
