/*
 * Adds broadcast, mail and message ID strings to a GenericSessionStatus; each getter returns "0"
 * while its field is null, and each setter stores its value as given, null included.
 */
package com.pridaria.messaging.util.pdas.session;

import com.pridaria.messaging.util.GenericSessionStatus;

public class DasMessageParams extends GenericSessionStatus {
	protected String m_pBrcastID;
	protected String m_pMailID;
	protected String m_pMsgID;

	public DasMessageParams() {
		super();
	}
	public String getBrcastID() {
		return (m_pBrcastID != null ? m_pBrcastID : "0");
	}

	public String getMailID() {
		return (m_pMailID != null ? m_pMailID : "0");
	}

	public String getMsgID() {
		return (m_pMsgID != null ? m_pMsgID : "0");
	}

	public void setBrcastID(String value) {
		m_pBrcastID = value;
	}

	public void setMailID(String value) {
		m_pMailID = value;
	}

	public void setMsgID(String value) {
		m_pMsgID = value;
	}	
}
