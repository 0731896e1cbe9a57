/*
 * Stores recent calendar search queries under the authority the search activity reads and clears.
 */
package com.veldefen.ui.calendar.search;

import android.content.SearchRecentSuggestionsProvider;

public class CalendarSuggestionsProvider extends SearchRecentSuggestionsProvider
{
	public CalendarSuggestionsProvider()
	{
		super();
		setupSuggestions(CalendarSearchActivity.authority, DATABASE_MODE_QUERIES);
	}
}
