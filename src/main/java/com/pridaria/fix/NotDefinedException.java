package com.pridaria.fix;

import com.pridaria.GenericException;

/**
 * Thrown by a getter whose value has not been set.
 */
public class NotDefinedException extends GenericException
{
	public NotDefinedException(String theMessage)
	{
		super(theMessage);
	}
}
