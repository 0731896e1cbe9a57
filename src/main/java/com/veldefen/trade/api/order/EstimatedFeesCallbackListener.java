package com.veldefen.trade.api.order;

import java.util.List;

/**
 * Callback receiving either a list of fee estimates or a bare error signal.
 */
public interface EstimatedFeesCallbackListener {
	public void errorReceived();

	public void feesReceived(List<EstimatedFee> estimatedFees);
}
