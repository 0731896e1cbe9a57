package com.veldefen.trade.api.notification;

import com.veldefen.trade.commons.order.Order;

/**
 * This interface must be implemented to receive notifications about changes in dirty orders.
 */
public interface DirtyOrderModificationListener {

	/**
	 * 
	 * @param changed the dirty order that was changed
	 */
	public void onDirtyOrderChanged(Order changed);

}
