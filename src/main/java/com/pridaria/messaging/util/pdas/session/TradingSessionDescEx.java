/*
 * Extends the trading-session descriptor with two static lookups that scan an array in order and
 * return the first element whose name, or sub ID, equals the given string ignoring case. Both
 * return null when the array or key is null or nothing matches.
 */
package com.pridaria.messaging.util.pdas.session;

import com.pridaria.messaging.TradingSessionDesc;

public class TradingSessionDescEx extends TradingSessionDesc
{
	public TradingSessionDescEx(String sID)
	{
		super(sID);
	}
	public static TradingSessionDescEx getTSD(TradingSessionDescEx[] arrTSDs, String sName)
	{
		if (arrTSDs == null || sName == null) return null;
		for (int i = 0; i < arrTSDs.length; i ++)
		{
			// Entries with a null name are skipped, so they can never match.
			if (arrTSDs[i].getName() != null)
			{
				if (sName.equalsIgnoreCase(arrTSDs[i].getName()) )
				return arrTSDs[i];
			}
		}
		return null;
	}
	public static TradingSessionDescEx getTSDBySubID(TradingSessionDescEx[] arrTSDs, String strSubID)
	{
		if (arrTSDs == null || strSubID == null) return null;
		for (int i = 0; i < arrTSDs.length; i ++)
		{
			if (arrTSDs[i].getSubID() != null)
			{
				if (strSubID.equalsIgnoreCase(arrTSDs[i].getSubID()) )
				return arrTSDs[i];
			}
		}
		return null;
	}
}
