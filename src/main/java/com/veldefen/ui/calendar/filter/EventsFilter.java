package com.veldefen.ui.calendar.filter;

import com.veldefen.ui.views.CheckableItem;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Encapsulates filtering criteria for calendar events.
 */
public class EventsFilter implements Serializable
{
	/**
	 * Travels as a Serializable intent extra, so every CheckableItem stored in ccy is serialized
	 * with it.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Holds the state of the high importance filter.
	 */
	public boolean high = false;

	/**
	 * Holds the state of the medium importance filter.
	 */
	public boolean medium = false;

	/**
	 * Holds the state of the low importance filter.
	 */
	public boolean low = false;

	/**
	 * Holds the state of the currency filter.
	 */
	public Map<String, CheckableItem> ccy = new HashMap<String, CheckableItem>();
}
