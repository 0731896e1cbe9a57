/*
 * Serializable device record: id, name, token and type are fixed at construction, while the active
 * flag, timestamp and push-source status list can be changed later; instances sort newest first by
 * timestamp.
 */
package com.veldefen.alerts.component;

import com.veldefen.datastorage.notifications.DevicePushSourceStatus;

import java.io.Serializable;
import java.util.List;

public class Device implements Serializable, Comparable<Device> {

	private static final long serialVersionUID = 5283844079713696593L;
	private int deviceId;
	private String deviceName;
	private String deviceToken;
	private String deviceType;
	private String userName = "";
	/**
	 * Stays -1 until setTimestamp is called, so an unset device sorts after any non-negative
	 * timestamp.
	 */
	private long timestamp = -1;
	/**
	 * New devices start active.
	 */
	private boolean isActive = true;

	private List<DevicePushSourceStatus> pushSourceStatus;

	public Device(int deviceId, String deviceName, String deviceToken, String deviceType) {
		this.deviceId = deviceId;
		this.deviceName = deviceName;
		this.deviceToken = deviceToken;
		this.deviceType = deviceType;

	}

	@Override
	public int compareTo(Device another) {
		// Descending by timestamp: this at 100 against another at 200 gives 1, so the 100 device
		// sorts after the 200 one.
		if (this.timestamp < another.timestamp) {
			return 1;
		} else if (this.timestamp > another.timestamp) {
			return -1;
		} else {
			return 0;
		}
	}

	public int getDeviceId() {
		return deviceId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public boolean isActive() {
		return isActive;
	}

	public List getPushSourceStatus() {
		return pushSourceStatus;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	/**
	 * Stored and returned as given, untyped, without copying.
	 */
	public void setPushSourceStatus(List pushSourceStatus) {
		this.pushSourceStatus = pushSourceStatus;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
