/*
 * Serializable alert recipient that is either an email address or a device, as chosen by
 * contactField; equality, hashing and display all switch on this contact's field, so only the data
 * that field names is compared, shown or hashed.
 */
package com.veldefen.alerts.component;

import java.io.Serializable;
import java.util.Objects;

public class AlertContact implements Serializable {
	private static final long serialVersionUID = 8823615762710288282L;
	private ContactFields contactField;
	private Device device;
	/**
	 * Defaults to empty when no email is given at construction.
	 */
	private String email = "";

	public AlertContact(ContactFields contactField) {
		this.contactField = contactField;
	}

	public AlertContact(ContactFields contactField, Device device) {
		this.contactField = contactField;
		this.device = device;
	}

	public AlertContact(ContactFields contactField, String email) {
		this.contactField = contactField;
		this.email = email;
	}

	public ContactFields getContactField() {
		return contactField;
	}

	public Device getDevice() {
		return device;
	}

	public String getEmail() {
		return email;
	}

	public void setDevice(Device device) {
		this.device = device;
	}

	@Override
	public boolean equals(Object obj) {
		AlertContact input = ((AlertContact) obj);
		switch (this.contactField) {
		case DEVICE:
			if (device != null && input.getDevice() != null) {
				Device inputDevice = input.getDevice();
				// Device name, active state and timestamp are ignored; id, token and type decide,
				// the same values hashCode uses.
				if (device.getDeviceId() == inputDevice.getDeviceId() && device.getDeviceToken().equals(inputDevice.getDeviceToken()) && device.getDeviceType().equals(inputDevice.getDeviceType())) {
					return true;
				}
			}
			break;
		case EMAIL_ADDRESS:
			if (email.equals(input.email)) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public int hashCode() {
		switch (this.contactField) {
		case DEVICE:
			// A DEVICE contact without a device hashes to 0 and equals nothing.
			return device != null ? Objects.hash(device.getDeviceId(), device.getDeviceToken(), device.getDeviceType()) : 0;
		case EMAIL_ADDRESS:
			return email.hashCode();
		default:
			break;
		}
		return 0;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	@Override
	public String toString() {
		switch (this.contactField) {
		case DEVICE:
			return device != null ? device.getDeviceName() : "";
		case EMAIL_ADDRESS:
			// Shows the shared email label, not the address itself.
			return ContactFields.EMAIL_ADDRESS.toString();
		default:
			break;
		}
		return "";
	}
}
