/*
 * Recent-query suggestions provider, registered under CeltickNewsListActivity.AUTHORITY in query
 * mode, which is the store NewsSearchActivity reads and clears.
 */
package com.veldefen.ui.news;

import android.content.SearchRecentSuggestionsProvider;

import com.veldefen.ui.newsceltick.CeltickNewsListActivity;

/**
 * Provides suggestions for news searches
 *
 */
public class NewsSuggestionsProvider extends SearchRecentSuggestionsProvider {

    public NewsSuggestionsProvider() {
        setupSuggestions(CeltickNewsListActivity.AUTHORITY, SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
    }

}
