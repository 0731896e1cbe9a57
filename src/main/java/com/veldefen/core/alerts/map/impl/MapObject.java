/*
 * Holds an object id with a map of integer-keyed FieldValue entries and reads single values out of
 * it. Each typed getter reads element 0 of the field's value and returns the caller's fallback
 * when the key is absent or any step of the read throws. toString renders the map through
 * describeFields, which writes each key as the name that Fields.getName returns for it.
 */
package com.veldefen.core.alerts.map.impl;

import com.veldefen.core.alerts.map.Fields;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@Deprecated
public class MapObject
implements Serializable
{
	public static final long serialVersionUID = 1717106613271661433L;
	
	private int objectId;
	private HashMap<Integer, FieldValue> fields;
	
	public final String describeFields(HashMap<Integer, FieldValue> fields)
	{
		
		// Keys are written by their field names instead of their numeric ids
				
		Iterator<Map.Entry <Integer, FieldValue>> i = fields.entrySet().iterator();
		
		// An empty map renders as "{}" without building a StringBuilder.
		if (!i.hasNext()) return "{}";
	       
		StringBuilder sb = new StringBuilder();
		sb.append('{');
		
		for (;;) 
		{
			Map.Entry<Integer, FieldValue> e = i.next();
			Integer key = e.getKey();
			FieldValue value = e.getValue();

			sb.append(Fields.getName(key));
			sb.append('=');
			sb.append(value);
			
			// The closing brace is written right after the last entry, so no separator trails it:
			// two entries give "{a=..., b=...}".
			if (!i.hasNext()) return sb.append('}').toString();
				sb.append(',').append(' ');
		}
	}
	
	public HashMap<Integer, FieldValue> getFields()
	{
		return this.fields;
	}
	
	public int getIntOr(int i, int fallback)
	{
		try
		{
			// A missing key makes get return null, and the resulting NullPointerException is
			// caught like any other failure, so the fallback is returned.
			return this.fields.get(i).getInt(0);
		}
		catch(Exception e)
		{}
		
		return fallback;
	}
	
	public long getLongOr(int i, long fallback)
	{
		try
		{
			return this.fields.get(i).getLong(0);
		}
		catch(Exception e)
		{}
		
		return fallback;
	}
	
	public int getObjectId()
	{
		return this.objectId;
	}
	
	public String getString(int i)
	{
		// A missing or unreadable field yields the empty string.
		return getStringOr(i, "");
	}
	
	public String toString()
	{
		return "MapObject{"
				+ "objectId=" + objectId
				+ ", fields=" + describeFields(fields)
				+ "}";
	}
	
	public String getStringOr(int i, String fallback)
	{
		
		try
		{
			return this.fields.get(i).getString(0);
		}
		catch(Exception e)
		{}
		
		return fallback;
	}
}
