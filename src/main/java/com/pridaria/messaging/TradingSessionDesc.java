package com.pridaria.messaging;

import com.pridaria.util.Util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Trading Session Description
 */
public class TradingSessionDesc {

	private int mErrorCode;
	private String mErrorMessage;
	private String mID;
	private final Log mLogger = LogFactory.getLog(TradingSessionDesc.class);
	private Map mProperties;
	private String mSubID;

	public TradingSessionDesc() {
		super();
		mID = "FXCM";
		mSubID = "n/a";
		mProperties = new HashMap();
	}

	/** Constructor. Creates a new <code>TradingSessionDesc</code> instance.
	 * @param aFields parametes of the session in format PARAM=VALUE;
	 */
	public TradingSessionDesc(String aFields) {
		super();
		mProperties = new HashMap();
		parse(aFields);
	}

	public TradingSessionDesc(String aSubID, String anID, String aName, String aDesc) {
		super();
		mID = anID;
		mSubID = aSubID;
		mProperties = new HashMap();
		setName(aName == null ? mID + mSubID : aName);
		setDesc(aDesc == null ? mID + mSubID : aDesc);
	}

	/**
	 * @return Returns the desc.
	 */
	public String getDesc() {
		return getProperty("DESC");
	}

	/**
	 * @return Returns the errorCode.
	 */
	public int getErrorCode() {
		return mErrorCode;
	}

	/**
	 * @return Returns the errorMessage.
	 */
	public String getErrorMessage() {
		return mErrorMessage;
	}

	/**
	 * @return Returns the iD.
	 */
	public String getID() {
		return mID;
	}

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return getProperty("NAME");
	}

	public String getParamLine() {
		String ret = "";
		for (Iterator i = mProperties.keySet().iterator(); i.hasNext();) {
			String key = (String) i.next();
			ret += key + "=" + mProperties.get(key) + ";";
		}
		return ret;
	}

	/**
	 * @return Returns the properties.
	 */
	public Map getProperties() {
		return mProperties;
	}

	public String getProperty(String aName) {
		return (String) mProperties.get(aName);
	}

	/**
	 * @return Returns the subID.
	 */
	public String getSubID() {
		return mSubID;
	}

	/**
	 * @param aFields  parametes of the session in format PARAM=VALUE;
	 */
	public void parse(String aFields) {
		String[] parms = Util.splitToArray(aFields, ";");
		String[] kv;
		mProperties.clear();
		mSubID = null;
		mID = null;
		for (int i = 0; i < parms.length; i++) {
			kv = Util.splitToArray(parms[i], "=");
			if (kv.length > 1) {
				if ("SUBID".equals(kv[0]))
					mSubID = kv[1];
				else if ("ID".equals(kv[0]))
					mID = kv[1];
				else
					mProperties.put(kv[0], kv[1]);
			} else if (kv.length == 1) {
				switch (i) {
					case 0 :
						setSubID(kv[0]);
						break;
					case 1 :
						setID(kv[0]);
						break;
					case 2 :
						setName(kv[0]);
						break;
					case 3 :
						setDesc(kv[0]);
						break;
				}
			}
		}
		if (mID == null)
			mID = "FXCM";
		if (mLogger.isDebugEnabled()) {
			mLogger.debug("parsing aFields = " + aFields + " => " + toString());
		}
	}

	/**
	 * @param aDesc The desc to set.
	 */
	public void setDesc(String aDesc) {
		if (aDesc != null)
			setProperty("DESC", aDesc);
	}

	/**
	 * @param aErrorCode The errorCode to set.
	 */
	public void setErrorCode(int aErrorCode) {
		mErrorCode = aErrorCode;
	}

	/**
	 * @param aErrorMessage The errorMessage to set.
	 */
	public void setErrorMessage(String aErrorMessage) {
		mErrorMessage = aErrorMessage;
	}

	/**
	 * @param aID The iD to set.
	 */
	public void setID(String aID) {
		mID = aID;
	}

	/**
	 * @param aName The name to set.
	 */
	public void setName(String aName) {
		if (aName != null)
			setProperty("NAME", aName);
	}

	public void setProperty(String aName, String aValue) {
		mProperties.put(aName, aValue);
	}

	/**
	 * @param aSubID The subID to set.
	 */
	public void setSubID(String aSubID) {
		mSubID = aSubID;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return getSubID() + ";" + getID() + ";" + getName() + ";" + getDesc() + ";" + mProperties;
	}

}
