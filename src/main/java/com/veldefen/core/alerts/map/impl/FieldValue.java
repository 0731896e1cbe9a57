package com.veldefen.core.alerts.map.impl;

import java.io.Serializable;
import java.lang.reflect.Array;

@Deprecated
public class FieldValue
implements Serializable
{

	public static final long	serialVersionUID = 4236515866429953461L;
	private byte				type;
	private Object				value;
	
	
	/* Appends a single value or the elements of an array in brackets */
	public static void appendValue(Object value, StringBuilder builder)
	{
		if(value == null)
		{
			builder.append("null");
			return;
		}

		final Class<?> cl = value.getClass();
		
		if(!cl.isArray())
		{
			builder.append(value);
			return;
		}
		
		final int length = Array.getLength(value) - 1;
		
		if(length == -1)
		{
			builder.append("[]");
			return;
		}
		
		builder.append('[');
		
		for(int i = 0; ; i++)
		{
			builder.append(Array.get(value, i));
			
			if(i == length)
			{
				builder.append(']');
				return;
			}
			
			builder.append(", ");
		}
	}
	
	public final Number getNumber(int i)
	{
		try
		{
			return (Number) getObject(i);
		}
		catch(Exception e)
		{}
		
		return Double.valueOf(getString(i));
	}
	
	public final Object getObject(int i)
	{
		return Array.get(value, i);
	}
	
	@Override
	public boolean equals(Object o)
	{
		if(o == null) return false;
		if(this.getClass() != o.getClass()) return false;
		
		final FieldValue f = (FieldValue) o;
		
		return value == f.value || (value != null && toString().equals(f.toString()));
	}
	
	public int getInt(int i)
	{
		
		try
		{
			return getIntArray()[i];
		}
		catch(Exception e)
		{}
		
		/* Fall back to a numeric conversion when the value is not an int array */
		return getNumber(i).intValue();
	}
	
	public int[] getIntArray()
	{
		return (int[]) value;
	}
	
	@Override
	public String toString()
	{
		final StringBuilder b = new StringBuilder();
		
		b.append("FieldValue{type=").append(type).append(", value=");
		
		appendValue(value, b);
				
		b.append('}');
		
		return b.toString();
	}
	
	public String getString(int i)
	{
		try
		{
			return getStringArray()[i];
		}
		catch(Exception e)
		{}
		
		/* Fall back to the element's string form when the value is not a String array */
		return getObject(i).toString();
	}
	
	public String[] getStringArray()
	{
		return (String[]) value;
	}

	public long getLong(int i)
	{
		try
		{
			return getLongArray()[i];
		}
		catch(Exception e)
		{}
		
		/* Fall back to a numeric conversion when the value is not a long array */
		return getNumber(i).longValue();
	}
	
	public long[] getLongArray()
	{
		return (long[]) value;
	}
}
