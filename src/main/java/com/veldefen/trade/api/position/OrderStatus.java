package com.veldefen.trade.api.position;

/**
 * Every value is a final state; none describes an order that is still working.
 */
public enum OrderStatus {

	//the order is completed
	COMPLETED, 
	
	//the order is canceled
	CANCELED, 
	
	//the order is rejected
	REJECTED,
	
	//the order is expired
	EXPIRED;
	
	
}
