/*
 * Provides the news search entry screen. Typed text filters recent queries read from the
 * suggestion store under CeltickNewsListActivity.AUTHORITY and shows them in a list. On open, the
 * whole history is shown with a header row and a clear-history action. Pressing the IME search key
 * or tapping a row submits a query, which opens the news activity with ACTION_SEARCH and the query
 * extra, and then finishes this screen.
 */
package com.veldefen.ui.news;

import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.newsceltick.CeltickNewsListActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.DrawableUtils;
import unnamed.GlobalSearchFragment;
import unnamed.RecentSearchAdapter;
import unnamed.AppNavigation;
import unnamed.ThemedArrayAdapter;
import unnamed.ResourceIds4;
import unnamed.StringRes;
import unnamed.ViewIds;

public class NewsSearchActivity extends BaseActivity {

    public List suggestions;

    public View resultsContainer;

    public ListView resultsList;

    public String queryText;

    	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

		if(!canProceed()) {
			return;
		}

		// redirect to the start screen when the text scale is not initialized
		if(getUserSession().getAppConfig().getZoom() == -1.0F) {
			Intent i = new Intent().setClass(this, getAppInstance().getSplashActivityClass());
			startActivity(i);
			
			finish();
			return;
		}

		setContentView(ResourceIds4.g2);
		
		setContentBackground(AppNavigation.getAppState().getBackgroundColor());
		findViewById(ViewIds.xc).setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());

		resultsList = (ListView) findViewById(ViewIds.V7);
		resultsList.setFastScrollEnabled(true);
        resultsList.setCacheColorHint(AppNavigation.getAppState().getBackgroundColor());
        // The list and its container stay hidden until there is something to show.
        resultsList.setVisibility(View.GONE);
        
        resultsContainer = findViewById(ViewIds.f2);
        resultsContainer.setVisibility(View.GONE);
        
        final TextView searchInput = (EditText) findViewById(ViewIds.yc);
        searchInput.setHintTextColor(AppNavigation.getAppState().getHintColor());

        resultsContainer.setBackgroundDrawable(DrawableUtils.createFadeDrawable(false));
       
        searchInput.addTextChangedListener(new TextWatcher() {

		    @Override
		    public void afterTextChanged(Editable s) {
		    	// queryText is stored before the blank check, so an IME submit always sees the
		    	// latest text. Whitespace-only input leaves the previous suggestions on screen.
		    	queryText = s.toString();
		    	
		        // Abort if the search string is empty
		        if (queryText.trim().length() == 0) {
		            return;
		        }
		        // This is a substring match on past queries, so "oil" also returns "crude oil".
		        suggestions = loadRecentQueries(queryText);
		        resultsList.setAdapter(new ThemedArrayAdapter(NewsSearchActivity.this, android.R.layout.simple_list_item_1, suggestions));
		        if (resultsList.getVisibility() != View.VISIBLE) {
		        	resultsList.setVisibility(View.VISIBLE);
			        resultsContainer.setVisibility(View.VISIBLE);
		        }
		    }
		
		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		    }
		
		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    }
		});
		
		searchInput.setHint(StringRes.xe);
		searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);		
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			    if(actionId == EditorInfo.IME_ACTION_SEARCH) {
			    	submitQuery(queryText);
			    }
			    
			    // Returning false lets the default editor action handling continue.
			    return false;
			}
		});

        // A null query loads every stored recent query.
        suggestions = loadRecentQueries(null);

        findViewById(ViewIds.xc).setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());
              
		if(suggestions.size() > 0) {
            // The header marker is inserted only when at least one past query exists.
            suggestions.add(0, "recent_search_history");
			
			RecentSearchAdapter newsSearchAdapter = new RecentSearchAdapter(NewsSearchActivity.this);
			newsSearchAdapter.setListener(new GlobalSearchFragment.SearchMenuListener() {
				@Override
                public void onClearHistory() {
                    // Clears the same store that loadRecentQueries reads. This local name shadows
                    // the field, so the field's list is left unchanged.
                    SearchRecentSuggestions suggestions =
                            new SearchRecentSuggestions(NewsSearchActivity.this,
                                    CeltickNewsListActivity.AUTHORITY,
                                    SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
                    suggestions.clearHistory();

                    resultsList.setVisibility(View.GONE);
                    resultsContainer.setVisibility(View.GONE);
                }

				@Override
				public void onAddClick(View convertView, int position) {

				}
			});
			newsSearchAdapter.setItems(suggestions);
			resultsList.setAdapter(newsSearchAdapter);
			newsSearchAdapter.notifyDataSetChanged();

    		resultsList.setVisibility(View.VISIBLE);
    		resultsContainer.setVisibility(View.VISIBLE);
    		
		        resultsList.setCacheColorHint(AppNavigation.getAppState().getBackgroundColor());
		        resultsList.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());
		}
		
       // Every row is submitted as its adapter item, which must be a String for the cast to
       // succeed.
       resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int arg2, long arg3) {
            	submitQuery((String)a.getItemAtPosition(arg2));
            }
       });
       actionBar.reset();
    }
    
    /**
     * Opens the news list searching for the given query
     * 
     * @param query The search text
     */
    public void submitQuery(String query) {
        // Null and whitespace-only queries are ignored, and the screen stays open.
        if (query == null) {
        	return;
        }
        if(query.trim().length() == 0) {
        	return;
        }
        
        Intent intent = new Intent();

        intent.setAction(Intent.ACTION_SEARCH);
        intent.setClass(this, getAppInstance().getNewsActivityClass());
        intent.putExtra("com.veldefen.query", query);
        startActivity(intent);

        // Finishes so that back from the results does not return to this screen.
        finish();
    }
    
    /**
     * The screen closes only while the D5 view is not visible.
     */
    public void closeActivity(View view) {
        if(((TextView) findViewById(ViewIds.D5)).getVisibility() != View.VISIBLE) {
            finish();
        }
    }

    public class MySuggestionProvider extends SearchRecentSuggestionsProvider {
    }

    
    /**
     * Reads the suggestions table through the content resolver using the one-line projection. With
     * a query, it filters with LIKE "%query%", so % and _ typed by the user act as SQL wildcards.
     * A null cursor gives an empty list, and the cursor is closed before the method returns.
     */
    private List loadRecentQueries(String query) {
    	List resultList = new ArrayList();
    	Cursor cursor = null;
        Uri queryUri = Uri.parse("content://" + CeltickNewsListActivity.AUTHORITY + "/suggestions");
        String[] projection = SearchRecentSuggestions.QUERIES_PROJECTION_1LINE;
    
        if(query != null) {
	        String selection = projection[SearchRecentSuggestions.QUERIES_PROJECTION_QUERY_INDEX] + " LIKE ? ";
	        String[] selectionArgs = {"%" + query + "%"};
	        
	        cursor = getContentResolver().query(queryUri, projection, selection, selectionArgs, null);
        } else {
	        cursor = getContentResolver().query(queryUri, projection, null, null, null);
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                	String myvalue = cursor.getString(SearchRecentSuggestions.QUERIES_PROJECTION_QUERY_INDEX);
                	resultList.add(myvalue);
                } while (cursor.moveToNext());
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    	return resultList;
    }
}
