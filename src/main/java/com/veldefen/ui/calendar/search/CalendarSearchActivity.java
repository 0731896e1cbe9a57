/*
 * Provides a calendar search screen: a text box over a list of past queries stored by the app's
 * recent-suggestions provider. On open the list shows the whole history under a header row. Typing
 * replaces it with the history entries that contain the typed text. Submitting from the keyboard
 * or tapping an entry opens CalendarActivity with a search intent and closes this screen. The
 * static authority is shared with CalendarSuggestionsProvider, so both address the same history.
 */
package com.veldefen.ui.calendar.search;

import android.app.SearchManager;
import android.content.Intent;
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
import com.veldefen.ui.calendar.CalendarActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AnimRes;
import unnamed.AppEnvironment2;
import unnamed.AppNavigation;
import unnamed.DrawableUtils;
import unnamed.GlobalSearchFragment;
import unnamed.RecentSearchAdapter;
import unnamed.ResourceIds4;
import unnamed.StringRes;
import unnamed.ThemedArrayAdapter;
import unnamed.ViewIds;

public class CalendarSearchActivity extends BaseActivity
{
	/**
	 * Read once from the session when the class loads. The provider and the clear-history action
	 * use it as well.
	 */
	public static String authority = AppEnvironment2.getInstance().getSession().getSearchAuthority();
	public ListView resultsList;
	public View resultsContainer;
	/**
	 * Last text typed into the search box. It is null until the first edit and is sent as the
	 * query when the keyboard's search action fires.
	 */
	public String query;
	/**
	 * Holds either the plain matching queries or, for the initial history, those queries with a
	 * header marker at index 0.
	 */
	public List results;


	
	/**
	 * Launches the trading calendar search activity passing the given search query.
	 * 
	 * @param query The query string to search by.
	 */
	private void launchCalendarSearch(String query)
	{
		Intent intent = new Intent(this, CalendarActivity.class);
		intent.setAction(Intent.ACTION_SEARCH);
		// NO_HISTORY keeps the results screen off the back stack once the user leaves it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.putExtra(SearchManager.QUERY, query);
		startActivity(intent);
		finish();
	}


	/**
	 * Finishes this activity unless the clear view is visible.
	 */
	public void closeActivity(View view)
	{
		TextView clear = (TextView)findViewById(ViewIds.clearText);
		if (clear.getVisibility() != View.VISIBLE)
		{
			finish();
		}
	}

	public final List querySuggestions(String query)
	{
		List<String> result = new ArrayList<String>();
		Cursor cursor = null;

		// Reads history rows directly from the provider's suggestions path at the shared
		// authority.
		Uri uri = Uri.parse("content://" + authority + "/suggestions");
		String[] projection = SearchRecentSuggestions.QUERIES_PROJECTION_1LINE;

		if (query != null)
		{
			// Filters on the third projected column. The LIKE pattern wraps the query in
			// wildcards, so a match can fall anywhere in the text: typing "EU" finds a stored
			// "EURUSD".
			cursor = getContentResolver().query(
					uri,
					projection,
					projection[2] + " LIKE ? ",
					new String[]
							{ "%" + query + "%" },
					null);
		}
		else
		{
			// A null query returns every stored entry; onCreate uses this for the initial list.
			cursor = getContentResolver().query(uri, projection, null, null, null);
		}

		if (cursor != null && cursor.moveToFirst())
		{
			do
			{
				// Column 2 is the column the filter tests, so the list holds the stored query
				// texts.
				result.add(cursor.getString(2));
			}
			while (cursor.moveToNext());
		}

		if (cursor != null)
		{
			cursor.close();
		}

		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (!canProceed())
		{
			return;
		}
		if (getUserSession().getAppConfig().getZoom() == -1)
		{
			Intent i = new Intent();
			i.setClass(this, getAppInstance().getLaunchActivityClass());
			startActivity(i);
			finish();
			return;
		}
		setContentView(ResourceIds4.calendarSearchLayout);

		actionBar.reset();
		actionBar.setDisplayOptions(12);
		actionBar.setTitle(getString(StringRes.calendarSearchTitle));

		findViewById(ViewIds.searchRoot).setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());

		resultsList = (ListView) findViewById(ViewIds.listView);
		resultsList.setFastScrollEnabled(true);
		resultsList.setCacheColorHint(AppNavigation.getAppState().getBackgroundColor());
		resultsList.setVisibility(View.GONE);
		resultsContainer = findViewById(ViewIds.resultsContainer);
		resultsContainer.setVisibility(View.GONE);

		EditText query = (EditText) findViewById(ViewIds.searchInput);
		query.setHintTextColor(AppNavigation.getAppState().getHintColor());
		resultsContainer.setBackgroundDrawable(DrawableUtils.createFadeDrawable(false));

		query.addTextChangedListener(
				new TextWatcher()
				{
					@Override
					public void afterTextChanged(Editable s)
					{
						CalendarSearchActivity.this.query = s.toString();
						// Blank or whitespace-only text leaves the current list unchanged.
						if (CalendarSearchActivity.this.query.trim().length() == 0)
						{
							return;
						}
						results = querySuggestions(CalendarSearchActivity.this.query);
						// The suggestions adapter replaces the history adapter, so the header row
						// and the clear action disappear while the user types.
						resultsList
								.setAdapter(
										new ThemedArrayAdapter(
												CalendarSearchActivity.this,
												android.R.layout.simple_list_item_1,
												results));
						if (resultsList.getVisibility() != View.VISIBLE)
						{
							resultsList.setVisibility(View.VISIBLE);
							resultsContainer.setVisibility(View.VISIBLE);
						}
					}


					@Override
					public void beforeTextChanged(CharSequence s, int p1, int p2, int p3)
					{
					}


					@Override
					public void onTextChanged(CharSequence s, int p1, int p2, int p3)
					{
					}
				});

		query.setHint(StringRes.calendarSearchHint);
		query.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		query.setOnEditorActionListener(
				new TextView.OnEditorActionListener()
				{
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
					{
						switch (actionId)
						{
						case EditorInfo.IME_ACTION_SEARCH:
							launchCalendarSearch(CalendarSearchActivity.this.query);
							break;
						default:
							break;
						}
						// Returning false leaves the editor's default handling of the action in
						// place.
						return false;
					}
				});

		// Loaded before the header is inserted, so an empty history leaves the list hidden.
		results = querySuggestions(null);

		View header = findViewById(ViewIds.searchRoot);
		header.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());

		if (results.size() > 0)
		{
			// The adapter receives this marker as its first item, ahead of the stored queries.
			results.add(0, "recent_search_history");
			RecentSearchAdapter adapter = new RecentSearchAdapter(this);
			adapter.setListener(
					new GlobalSearchFragment.SearchMenuListener()
					{
						@Override
						public void onAddClick(View view, int position)
						{
						}

						@Override
						public void onClearHistory()
						{
							// Clears the history through the same authority and mode the provider
							// was set up with, then hides the now-empty list.
							SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
									CalendarSearchActivity.this,
									authority,
									CalendarSuggestionsProvider.DATABASE_MODE_QUERIES);
							suggestions.clearHistory();
							resultsList.setVisibility(View.GONE);
							resultsContainer.setVisibility(View.GONE);
						}
					});
			adapter.setItems(results);
			resultsList.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			resultsList.setVisibility(View.VISIBLE);
			resultsContainer.setVisibility(View.VISIBLE);
			resultsList.setCacheColorHint(AppNavigation.getAppState().getBackgroundColor());
			resultsList.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());
		}

		resultsList.setOnItemClickListener(
				new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView parent, View v, int position, long id)
					{
						// Every row is a String in both adapters, so the tapped text becomes the
						// search query.
						String q = (String) parent.getItemAtPosition(position);
						launchCalendarSearch(q);
					}

				});
		resultsList.setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener()
				{
					@Override
					public boolean onItemLongClick(AdapterView parent, View v, int position, long id)
					{
						// Returning true consumes long presses so they trigger nothing.
						return true;
					}

				});
	}


	@Override
	public void onPause()
	{
		if (isFinishing())
		{
			// The exit animation is applied only when the screen is finishing, not when it is
			// merely covered.
			overridePendingTransition(0, AnimRes.exitAnimation);
		}
		super.onPause();
	}
}
