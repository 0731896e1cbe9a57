/*
 * Event pairing a position wrapper with whether the position was added, edited or closed. Unlike
 * the other events here, both fields have setters, so any holder of an instance can replace the
 * status or wrapper after construction.
 */
package com.veldefen.trade.api.event;

import com.veldefen.trade.commons.position.PositionWrapper;

public class PositionEvent {
	public PositionEvent(PositionStatus positionStatus,
			PositionWrapper positionWrapper) {
		this.positionStatus = positionStatus;
		this.positionWrapper = positionWrapper;
	}

	public PositionStatus getPositionStatus() {
		return positionStatus;
	}

	public PositionWrapper getPositionWrapper() {
		return positionWrapper;
	}

	public void setPositionStatus(PositionStatus positionStatus) {
		this.positionStatus = positionStatus;
	}

	public void setPositionWrapper(PositionWrapper positionWrapper) {
		this.positionWrapper = positionWrapper;
	}

	private PositionStatus positionStatus;

	private PositionWrapper positionWrapper;
}
