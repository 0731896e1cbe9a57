package com.pridaria.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD2 digest of a password, as a string of hex digits (two per byte).
 */
public class MD2
{
	public String getDigest(String asValue)
	{
		try
		{
			MessageDigest digest = MessageDigest.getInstance("MD2");
			byte[] bytes = digest.digest(asValue.getBytes());
			StringBuffer hex = new StringBuffer();
			for (int i = 0; i < bytes.length; i++)
			{
				int value = bytes[i] & 0xff;
				if (value < 0x10)
				{
					hex.append('0');
				}
				hex.append(Integer.toHexString(value));
			}
			return hex.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException("MD2 is not available", e);
		}
	}
}
