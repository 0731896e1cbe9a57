package com.pridaria.fix;

import java.io.Serializable;

/**
 * A named parameter of the trading session (a system parameter of the server), as a name and a string value.
 */
public class Parameter implements Serializable
{
	private String mName;
	private String mValue;

	public Parameter(String theName, String theValue)
	{
		mName = theName;
		mValue = theValue;
	}

	public String getName()
	{
		return mName;
	}

	public String getValue()
	{
		return mValue;
	}

	public void setValue(String theValue)
	{
		mValue = theValue;
	}

	public String toString()
	{
		return new StringBuffer().append("Parameter{").append(mName).append('=').append(mValue).append('}').toString();
	}
}
