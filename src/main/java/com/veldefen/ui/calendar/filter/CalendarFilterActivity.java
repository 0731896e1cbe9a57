/*
 * Lets the user choose which calendar events to show by importance (high, medium, low) and by
 * currency, then returns the choice to the caller as an EventsFilter extra. onCreate builds the
 * list rows from the incoming filter, or from every event's currency when no filter arrives.
 * setFilterResult reads the checked rows back through saveCheckedState whenever the user leaves by
 * back or by the app bar. A filter in which every row is checked is returned as no filter at all.
 */
package com.veldefen.ui.calendar.filter;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ListView;

import com.veldefen.calendar.Event;
import com.veldefen.calendar.Importance;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.calendar.CalendarCheckableItem;
import com.veldefen.ui.views.CheckableItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import unnamed.AppNavigation;
import unnamed.CalendarManager;
import unnamed.CheckableItemAdapter;
import unnamed.CurrencyListAdapter;
import unnamed.ResourceIds4;
import unnamed.StringRes;
import unnamed.ViewIds;

public class CalendarFilterActivity extends BaseActivity
{
	/**
	 * Null means no filtering. onCreate replaces null with a fresh instance so its currency map
	 * can feed the rows, and saveCheckedState may set it back to null.
	 */
	public EventsFilter filter = null;
	public ListView list = null;



	/**
	 * Handles the app bar related events.
	 */
	@Override
	public boolean onActionBarClick(View view)
	{
		// Sets the result before the base class handles the click, so the result is in place if
		// that click closes the screen.
		setFilterResult();

		return super.onActionBarClick(view);
	}

	public final void setFilterResult()
	{
		saveCheckedState();

		if (filter == null)
		{
			// The caller's fragId extra is echoed back, or 0 if it is absent. The filter extra is
			// left out when every row was checked.
			setResult(
					RESULT_OK,
					new Intent().putExtra(
							"fragId",
							getIntent().getIntExtra(
									"fragId",
									0)));
		}
		else
		{
			setResult(
					RESULT_OK,
					new Intent().putExtra("com.veldefen.calendar_filter", filter).putExtra(
							"fragId",
							getIntent().getIntExtra(
									"fragId",
									0)));
		}
	}

	public final void saveCheckedState()
	{
		//Capture the states of the check boxes.
		CheckableItemAdapter adapter = (CheckableItemAdapter) list.getAdapter();
		List<CheckableItem> items = adapter.getItems();
		SparseBooleanArray array = list.getCheckedItemPositions();
		int size = array.size();
		int counter = 0;
		if (filter == null)
		{
			filter = new EventsFilter();
		}
		// Walks the checked-positions array entry by entry, pairing the index-th adapter item with
		// the state stored at the index-th key.
		for (int index = 0; index < size; index++)
		{
			CalendarCheckableItem item = (CalendarCheckableItem) items.get(index);
			boolean isChecked = array.get(array.keyAt(index));
			// Set the importance filter
			Importance importance = item.importance;
			if (importance == Importance.HIGH)
			{
				filter.high = isChecked;
			}
			else if (importance == Importance.MEDIUM)
			{
				filter.medium = isChecked;
			}
			else if (importance == Importance.LOW)
			{
				filter.low = isChecked;
			}
			else
			{
				// Set the currency filter
				filter.ccy.put(item.text, item);
				// Only currency rows carry their own checked flag. Importance rows are recorded on
				// the filter's three booleans instead.
				item.isChecked = isChecked;
			}
			if (isChecked)
			{
				counter++;
			}
		}
		// If everything is checked, no filter is needed.
		if (items.size() == counter)
		{
			// Example: three importance rows plus two currencies make five items. With all five
			// checked, counter reaches 5 and the filter is dropped.
			filter = null;
		}
	}


	/**
	 * Overrides {@link BaseActivity#onBackPressed()} to pass the state of the check boxes back as the result.
	 */
	@Override
	public void onBackPressed()
	{
		setFilterResult();
		super.onBackPressed();
	}


	/**
	 * Overrides {@link BaseActivity#onCreate(Bundle)} to initialize this activity and its UI elements.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (!canProceed())
		{
			return;
		}
		// A zoom of -1 sends the user to the app's launch activity and closes this one before any
		// layout is set.
		if (getUserSession().getAppConfig().getZoom() == -1)
		{
			Intent i = new Intent();
			i.setClass(this, getAppInstance().getLaunchActivityClass());
			startActivity(i);
			finish();
			return;
		}
		setContentView(ResourceIds4.calendarFilterLayout);

		actionBar.reset();
		actionBar.setDisplayOptions(12);
		actionBar.setTitle(getString(StringRes.calendarFilterTitle));
		findViewById(ViewIds.filterRoot).setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());

		// Uses the same extra key that setFilterResult writes.
		filter = (EventsFilter) getIntent().getSerializableExtra("com.veldefen.calendar_filter");

		list = (ListView) findViewById(ViewIds.listView);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		final List<CheckableItem> items = new ArrayList<CheckableItem>();
		// Importance rows always come first, at positions 0 to 2. Without an incoming filter they
		// all start checked.
		items.add(new CalendarCheckableItem(Importance.HIGH, (filter == null) ? true : filter.high));
		items.add(new CalendarCheckableItem(Importance.MEDIUM, (filter == null) ? true : filter.medium));
		items.add(new CalendarCheckableItem(Importance.LOW, (filter == null) ? true : filter.low));

		if (filter == null)
		{
			filter = new EventsFilter();
			// Events that share a currency collapse into one row, because the currency is the map
			// key.
			for (Event event : (List<Event>) CalendarManager.getInstance().collectEvents())
			{
				filter.ccy.put(event.currency, new CalendarCheckableItem(event.currency, true));
			}
		}
		
		// Currency rows follow in the map's iteration order. They are the same objects held in the
		// filter, so saveCheckedState updates them in place.
		Collection<CheckableItem> colletion = filter.ccy.values();
		for (CheckableItem item : colletion)
		{
			items.add(item);
		}

		list.setAdapter(new CurrencyListAdapter(this, items));

		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		// Positions match the order in which rows were added, so each row's stored flag becomes
		// its initial checkbox state.
		int index = 0;
		for (CheckableItem item : items)
		{
			list.setItemChecked(index++, item.isChecked);
		}
	}
}
