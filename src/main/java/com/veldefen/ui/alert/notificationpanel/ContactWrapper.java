/*
 * Wraps an AlertContact list as one Serializable object so it can travel as a single Intent extra;
 * the given list reference is kept as is.
 */
package com.veldefen.ui.alert.notificationpanel;

import com.veldefen.alerts.component.AlertContact;

import java.io.Serializable;
import java.util.List;

public class ContactWrapper implements Serializable
	{
	private static final long serialVersionUID = 1L;
	
	private List<AlertContact> contacts;
	
	public ContactWrapper(List contacts)
		{
		this.contacts = contacts;
		}


	public List getContacts()
		{
		return contacts;
		}
	}
