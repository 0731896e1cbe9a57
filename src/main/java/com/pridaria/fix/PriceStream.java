package com.pridaria.fix;

import java.io.Serializable;

/**
 * A price stream of the trading server: its id and its name (abbreviation). Two streams are equal when id and
 * name are.
 */
public class PriceStream implements Serializable
{
	private final int mID;
	private final String mName;

	public PriceStream(int theID, String theName)
	{
		mID = theID;
		mName = theName;
	}

	public int getID()
	{
		return mID;
	}

	public String getName()
	{
		return mName;
	}

	public boolean equals(Object theObject)
	{
		if (this == theObject)
		{
			return true;
		}
		if (!(theObject instanceof PriceStream))
		{
			return false;
		}
		PriceStream other = (PriceStream)theObject;
		return mID == other.mID && (mName == null ? other.mName == null : mName.equals(other.mName));
	}

	public int hashCode()
	{
		return 31 * mID + (mName != null ? mName.hashCode() : 0);
	}

	public String toString()
	{
		return new StringBuffer().append("PriceStream{mID=").append(mID).append(", mName='").append(mName).append("'}").toString();
	}
}
