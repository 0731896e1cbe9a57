/*
 * Shows one list of trading alerts (active, triggered or deleted) as an expandable list that the
 * user can sort by a condition and a direction. The constructor picks a default sort state and
 * adapter for the alert type, inflates the layout, wires up the views and listeners, and then
 * applies the first sort. Each sort reorders the shared alert vector held by the environment
 * callback in place. It also reorders the adapter's filtered list when that list is non-empty, and
 * then refreshes the adapter. For triggered and deleted alerts, a "load more" footer asks for
 * older alerts over a configured number of days and records the request id on the callback.
 */
package com.veldefen.ui.alert;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldefen.bridge.Alert;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.alert.SortEnums.SortActiveTypes;
import com.veldefen.ui.alert.SortEnums.SortDeletedTypes;
import com.veldefen.ui.alert.SortEnums.SortDirection;
import com.veldefen.ui.alert.SortEnums.SortSentTypes;
import com.veldefen.ui.views.StrokeButton;

import java.util.Calendar;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.AlertExpandableAdapter;
import unnamed.AlertGroupExpandableAdapter;
import unnamed.AlertManager;
import unnamed.AppEnvironment2;
import unnamed.AppNavigation;
import unnamed.BaseTradingSession;
import unnamed.DateRangeRecord;
import unnamed.ResourceIds4;
import unnamed.StringRes;
import unnamed.StyleIds2;
import unnamed.ViewIds;
import unnamed.ViewStyles;

/**
 * Despite extending View, the visible content is the inflated rootView returned by getContentView;
 * this object mainly owns the wiring and the sort state.
 */
public class AlertListView extends View
{	
	/**
	 * Current sort choice; the sort and direction button listeners change it and pass it back into
	 * applySort.
	 */
	public SortState sortState;
	/**
	 * An AlertGroupExpandableAdapter for ACTIVE and a plain AlertExpandableAdapter for TRIGGERED
	 * and DELETED, as chosen in the constructor.
	 */
	public AlertExpandableAdapter adapter = null;
	public final Alert.AlertType alertType;
	public final BaseTradingSession host;
	public ExpandableListView listView;
	public final View rootView;
	/**
	 * emptyView is shown by the list while the adapter has no rows, and is also handed to the
	 * adapter as its emptyText.
	 */
	public TextView emptyView, summaryText;
	/**
	 * Index of the one group left expanded in non-active lists, or -1 before any group has been
	 * expanded.
	 */
	public int expandedGroup;
	public Button sortButton, directionButton;
	
	// Holds the current sort condition and direction as enum ordinals
	public class SortState
	{
		/**
		 * Both keys index the same Hashtable, so a condition and a direction are each stored as a
		 * single boxed enum ordinal.
		 */
		public final String conditionKey = "alert_condition";
		public final String directionKey = "alert_direction";
		
		public Hashtable values;
		
		/**
		 * Each constructor sets exactly one of these flags, and cycleCondition uses it to pick
		 * which enum to step through.
		 */
		public boolean activeMode, sentMode, deletedMode;
		
		/**
		 * The three constructors differ only in the enum type of the condition and in the mode
		 * flag they set.
		 */
		public SortState(SortActiveTypes condition, SortDirection direction)
		{
			values = new Hashtable();
			values.put(conditionKey, condition.ordinal());
			values.put(directionKey, direction.ordinal());
			activeMode = true;
		}
		public SortState(SortSentTypes condition, SortDirection direction)
		{
			values = new Hashtable();
			values.put(conditionKey, condition.ordinal());
			values.put(directionKey, direction.ordinal());
			sentMode = true;
		}
		public SortState(SortDeletedTypes condition, SortDirection direction)
		{
			values = new Hashtable();
			values.put(conditionKey, condition.ordinal());
			values.put(directionKey, direction.ordinal());
			deletedMode = true;
		}
		/**
		 * Turns the stored ordinal back into a constant through values(), so the result comes only
		 * from the stored state; the sent and deleted getters below work the same way for their
		 * enums.
		 */
		public SortActiveTypes getActiveCondition(SortActiveTypes type)
		{
			SortActiveTypes retVal = SortActiveTypes.values()[((Integer)values.get(conditionKey)).intValue()];
			
			return retVal;
		}
		public SortDeletedTypes getDeletedCondition(SortDeletedTypes type)
		{
			SortDeletedTypes retVal = SortDeletedTypes.values()[((Integer)values.get(conditionKey)).intValue()];
			
			return retVal;
		}
		public SortSentTypes getSentCondition(SortSentTypes type)
		{
			SortSentTypes retVal = SortSentTypes.values()[((Integer)values.get(conditionKey)).intValue()];
			
			return retVal;
		}
		/**
		 * Same ordinal-to-constant lookup as the condition getters, but for the direction key.
		 */
		public SortDirection getDirection()
		{
			return SortDirection.values()[((Integer)values.get(directionKey)).intValue()];
		}
		/**
		 * Steps the condition to the next constant of the mode's enum and wraps around: an ordinal
		 * of length-1 goes back to 0, and any other ordinal k becomes k+1.
		 */
		public void cycleCondition()
		{
			if (activeMode)
			{
				// The constant passed in does not pick the result; the stored ordinal is compared
				// against the last index of the enum.
				if (getActiveCondition(SortActiveTypes.INSTRUMENT).ordinal() == SortActiveTypes.values().length-1)
				{
					setActiveCondition(SortActiveTypes.values()[0]);		
				}
				else
				{
					setActiveCondition(SortActiveTypes.values()[getActiveCondition(SortActiveTypes.INSTRUMENT).ordinal()+1]);
				}
				
			}
			else if (sentMode)
			{
				if (getSentCondition(SortSentTypes.INSTRUMENT).ordinal() == SortSentTypes.values().length-1)
				{
					setSentCondition(SortSentTypes.values()[0]);		
				}
				else
				{
					setSentCondition(SortSentTypes.values()[getSentCondition(SortSentTypes.INSTRUMENT).ordinal()+1]);
				}
				
			}
			else if (deletedMode)
			{
				if ((getDeletedCondition(SortDeletedTypes.INSTRUMENT)).ordinal() == SortDeletedTypes.values().length-1)
				{
					setDeletedCondition(SortDeletedTypes.values()[0]);		
				}
				else
				{
					setDeletedCondition(SortDeletedTypes.values()[(getDeletedCondition(SortDeletedTypes.INSTRUMENT).ordinal()+1)]);
				}
				
			}
		}
		/**
		 * Same wrap-around stepping as cycleCondition, applied to the SortDirection values.
		 */
		public void cycleDirection()
		{
			if (getDirection().ordinal() == SortDirection.values().length-1)
				setDirection(SortDirection.values()[0]);
			else
				setDirection(SortDirection.values()[getDirection().ordinal()+1]);
		}
		/**
		 * The three condition setters all write the same key, so the stored value is only
		 * meaningful together with the mode flag set at construction.
		 */
		public void setActiveCondition(SortActiveTypes condition)
		{
			values.put(conditionKey, condition.ordinal());
		}
		public void setDeletedCondition(SortDeletedTypes condition)
		{
			values.put(conditionKey, condition.ordinal());
		}
		public void setSentCondition(SortSentTypes condition)
		{
			values.put(conditionKey, condition.ordinal());
		}
		public void setDirection(SortDirection direction)
		{
			values.put(directionKey, direction.ordinal());
		}
	}
	
	/**
	 * The order of steps matters: initViews needs sortState for the button labels, bindListeners
	 * needs the buttons initViews looks up, and applySort needs the adapter.
	 */
	public AlertListView(Context context, Vector alerts, Alert.AlertType type, BaseTradingSession host)
	{
		super(context);

		this.alertType = type;
		this.host = host;
		
		// -1 means that no group has been expanded yet.
		expandedGroup = -1;
		
		// Every type starts out sorted newest first by its own date: creation date, triggered date
		// or deletion date.
		switch (type)
		{
		case ACTIVE:
			sortState = new SortState(SortActiveTypes.CREATION_DATE, SortDirection.DESCENDING);
			adapter = new AlertGroupExpandableAdapter(alerts, type, context, host);
			break;
		case TRIGGERED:
			sortState = new SortState(SortSentTypes.TRIGGERED_DATE, SortDirection.DESCENDING);
			adapter = new AlertExpandableAdapter(alerts, type, context, host);
			break;
		case DELETED:
			sortState = new SortState(SortDeletedTypes.DELETION_DATE, SortDirection.DESCENDING);
			adapter = new AlertExpandableAdapter(alerts, type, context, host);
			break;
		default:
			break;
		}
		
		// Inflated with no parent, so the caller must attach the view obtained from getContentView
		// itself.
		rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(ResourceIds4.alertListLayout, null, false);
		
		initViews();
		
		bindListeners();
		
		// Hands the empty-state TextView to the adapter only after initViews has looked it up.
		adapter.emptyText = emptyView;
		
		// Passing null makes applySort fall back to the field set above.
		applySort(null);
	}
	
	/**
	 * Also moves the summary text: it is pinned to the parent's left edge in a vertical layout,
	 * and the rule is cleared otherwise.
	 */
	public void setLayoutOrientation(int orientation)
	{
		((LinearLayout)rootView.findViewById(ViewIds.controlsLayout)).setOrientation(orientation);
		
		RelativeLayout.LayoutParams summaryParams = (RelativeLayout.LayoutParams)rootView.findViewById(ViewIds.summaryText).getLayoutParams();
		
		if (orientation == LinearLayout.VERTICAL)
		{
			summaryParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		}
		
		else
		{
			// Giving 0 as the rule's subject removes ALIGN_PARENT_LEFT, so switching back to
			// horizontal undoes the vertical placement.
			summaryParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
		}
	}
	
	/**
	 * Walks the group indices from 0 up to the adapter's group count; it runs before every sort,
	 * so no expanded state is left on rows that move.
	 */
	public final void collapseAllGroups()
	{
		int count = adapter.getGroupCount();
		
		for (int i = 0; i < count; i++)
		{
			listView.collapseGroup(i);
		}
	}
	
	public AlertExpandableAdapter getAdapter()
	{
		return adapter;
	}
	
	public View getContentView()
	{
		return rootView;
	}
	
	/**
	 * Finds the footer by the "loadMore" tag set in initViews, so this works for both the
	 * triggered and the deleted button.
	 */
	public void removeLoadMoreFooter()
	{
		// Does nothing, and skips the refresh, when no footer was ever added, as is the case for
		// the active list.
		if (listView.getFooterViewsCount() > 0)
		{
			View button = listView.findViewWithTag("loadMore");
			
			if (null != button)
			{
				listView.removeFooterView(button);
			}
			
			getAdapter().refresh();
		}
	}
	
	/**
	 * Looks up and styles the list, adds a load-more footer for triggered and deleted lists, and
	 * then sets the adapter and empty view. The button labels come from the current sortState, so
	 * this has to run after it is assigned.
	 */
	public final void initViews()
	{	
		listView = (ExpandableListView)rootView.findViewById(ViewIds.alertList);
		
		// A null indicator hides the default expand arrow on group rows.
		listView.setGroupIndicator(null);
		
		// Matching the cache color hint to the background stops the list from painting a different
		// color behind rows while it scrolls.
		listView.setCacheColorHint(AppNavigation.getAppState().getBackgroundColor());
		
		listView.setTextFilterEnabled(false);
		
		listView.setScrollingCacheEnabled(true);
		
		listView.setFastScrollEnabled(false);
		
		ViewStyles.applyListStyle(listView);
		
		// The footer buttons are built with the stroke button style by wrapping the context in
		// that theme.
		final ContextThemeWrapper wrappedContext = new ContextThemeWrapper(getContext(), StyleIds2.strokeButton);
		
		switch(alertType)
		{
		case ACTIVE:
			break;
			
		case TRIGGERED:
			
			// The tag set here is what removeLoadMoreFooter searches for.
			final StrokeButton moreAlertsButton = new StrokeButton(wrappedContext);
			moreAlertsButton.setTag("loadMore");
			moreAlertsButton.setText(AbstractBaseApplication.resources
					.getString(StringRes.loadMore));
			
			moreAlertsButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v)
				{
					// Request alerts from the configured number of days back until now
					Calendar calendar = Calendar.getInstance();
					// Moves the start of the window back by the feed's upper bound in days; for
					// example, with a bound of 30 the request covers the last 30 days up to the
					// current time.
					calendar.add(Calendar.DAY_OF_WEEK, -host.getAppConfig().getContext().getFeed().getUpperBound());
					
					// The id returned by the request is added to the callback's triggered request
					// id collection, which it shares with the rest of the app.
					AppEnvironment2.getInstance().getCallback().getTriggeredRequestIds().add(
							Alert.requestTriggeredAlerts(
									host.getSettings().getUserKey(), 
									calendar.getTimeInMillis(), 
									System.currentTimeMillis(), 
									AlertManager.triggeredRevision
							)
					);
					// Sets a static flag on AlertManagerActivity that is shared across the
					// activity.
					AlertManagerActivity.alertsLoaded = true;
				}
			});
			// Footers are added before setAdapter below, which older Android versions require.
			listView.addFooterView(moreAlertsButton);
			break;
			
		case DELETED:
			
			final StrokeButton moreAlertTemplatesButton = new StrokeButton(wrappedContext);
			moreAlertTemplatesButton.setTag("loadMore");
			moreAlertTemplatesButton.setText(AbstractBaseApplication.resources
					.getString(StringRes.loadMore));
			
			moreAlertTemplatesButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v)
				{
					Calendar calendar = Calendar.getInstance();
					calendar.add(Calendar.DAY_OF_WEEK, -host.getAppConfig().getContext().getFeed().getUpperBound());
					
					AppEnvironment2.getInstance().getCallback().getDeletedRequestIds().add(
							Alert.requestDeletedAlerts(
									host.getSettings().getUserKey(), 
									calendar.getTimeInMillis(), 
									System.currentTimeMillis(), 
									AlertManager.deletedRevision
							)
					);
					// The deleted-list button sets showTemplates instead of alertsLoaded, and it
					// records its id in the deleted request collection.
					AlertManagerActivity.showTemplates = true;
				}
			});
			
			listView.addFooterView(moreAlertTemplatesButton);
			break;
		}

		
		// This runs after any footer has been added, so the footer is in place when the adapter is
		// attached.
		listView.setAdapter(adapter);
		
		// Set up empty text
		emptyView = ((TextView)rootView.findViewById(ViewIds.emptyText));
		
		emptyView.setTextColor(AppNavigation.getAppState().getTextColor());
		
		if (AbstractBaseApplication.getRegularTypeface() != null)
		{
			emptyView.setTypeface(AbstractBaseApplication.getRegularTypeface());
		}
		
        // Each type shows the loading text only when its static marker on AlertManagerActivity
        // isn't -1; otherwise the layout's own empty text stays.
        switch (alertType)
        {
			case ACTIVE:
				if (AlertManagerActivity.selectedTabIndex != -1)
				{
					emptyView.setText(StringRes.alertsLoading);
				}
				break;
				
			case TRIGGERED:
				if (AlertManagerActivity.triggeredRequestId != -1)
				{
					emptyView.setText(StringRes.alertsLoading);
				}
				break;
				
			case DELETED:
				if (AlertManagerActivity.deletedRequestId != -1)
				{
					emptyView.setText(StringRes.alertsLoading);
				}
				break;
        }
		
		// From here on the list switches to emptyView by itself whenever the adapter reports no
		// items.
		listView.setEmptyView(emptyView);
		
		sortButton = (Button)rootView.findViewById(ViewIds.sortButton);
		directionButton = (Button)rootView.findViewById(ViewIds.directionButton);
		
		summaryText = (TextView)rootView.findViewById(ViewIds.summaryText);
		
		ViewStyles.applyDefaultTheme(summaryText);
		
		rootView.findViewById(ViewIds.listBackground).setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());
		
		if (AbstractBaseApplication.getRegularTypeface() != null)
		{
			sortButton.setTypeface(AbstractBaseApplication.getRegularTypeface());
			directionButton.setTypeface(AbstractBaseApplication.getRegularTypeface());
		}
		
        // The button label starts from the condition set in the constructor; the listeners in
        // bindListeners keep it current after each cycle.
        switch (alertType)
        {
			case ACTIVE:
				sortButton.setText(sortState.getActiveCondition(SortActiveTypes.CREATION_DATE).toString());
				break;
				
			case TRIGGERED:
				sortButton.setText(sortState.getSentCondition(SortSentTypes.TRIGGERED_DATE).toString());
				break;
				
			case DELETED:
				sortButton.setText(sortState.getDeletedCondition(SortDeletedTypes.DELETION_DATE).toString());
				break;
        }
        
		if (AbstractBaseApplication.getRegularTypeface() != null)
		{
			summaryText.setTypeface(AbstractBaseApplication.getRegularTypeface());
		}
		
		// In right-to-left layouts the summary text is right-aligned and vertically centered.
		if (ViewStyles.isRtl())
		{
			summaryText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		}
        
		directionButton.setText(sortState.getDirection().toString());
	}
	
	/**
	 * A null range drops the filter, so the whole list shows again; any other range filters the
	 * list by it.
	 */
	public void setFilter(DateRangeRecord range)
	{
		// Clearing filteredAlerts also makes applySort skip the filtered list from then on,
		// because it only sorts that list when it is non-empty.
		if (range == null)
		{
			adapter.filteredAlerts.clear();
			adapter.filtering = false;
			adapter.refresh();
		}
		else
			adapter.applyFilter(range);
	}

	/**
	 * The adapter is refreshed, and then applySort reorders the alerts and refreshes it once more
	 * with the new order.
	 */
	public void refresh()
	{
		adapter.refresh();
		applySort(sortState);
	}
	
	/**
	 * Active lists keep a group closed unless it has several children and ignore child taps, while
	 * the other lists allow only one expanded group at a time. For every type, the two buttons
	 * step the sort state, apply it and relabel themselves.
	 */
	public final void bindListeners()
	{
		if (alertType == Alert.AlertType.ACTIVE)
		{
			listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
			{

				public boolean onGroupClick(ExpandableListView parent, View v,
						int groupPosition, long id)
				{
					// Returning true consumes the click, so a group with fewer than two children
					// never expands; returning false lets the default expand and collapse happen.
					if (!((AlertGroupExpandableAdapter)getAdapter()).hasMultipleChildren(groupPosition))
					{
						return true;
					}
					
					return false;
				}
			});
			
			listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
			{

				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id)
				{
					// Every child tap is consumed, so a child row has no click behaviour here.
					return true;
				}
			});
		}
		
		else
		{
			listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
			{
				public void onGroupExpand(int group)
				{
					// Collapses the group that was open before, so only the newly expanded group
					// stays open.
					if (expandedGroup != group)
					{
						listView.collapseGroup(expandedGroup);
					}
					
					expandedGroup = group;
					
					// Scrolls the expanded group to the top of the list, but only when the adapter
					// reports that all of its items are enabled.
					if ((getAdapter()).areAllItemsEnabled())
					{
						listView.setSelectionFromTop(group, 0);
					}
				}
			});
		}
		
        directionButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	// The state is cycled before applySort so that the sort and the new label both use
            	// the new direction.
            	sortState.cycleDirection();
            	applySort(sortState);
            	((TextView)v).setText(sortState.getDirection().toString());
            }

        });
        
        sortButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	// Each branch labels the button through the getter of its own enum, because the
            	// stored ordinal means something different in each mode.
            	switch (alertType)
            	{
				case ACTIVE:
					sortState.cycleCondition();
					applySort(sortState);
					((TextView)v).setText(sortState.getActiveCondition(SortActiveTypes.CREATION_DATE).toString());
					break;
					
				case TRIGGERED:
					sortState.cycleCondition();
					applySort(sortState);
					((TextView)v).setText(sortState.getSentCondition(SortSentTypes.TRIGGERED_DATE).toString());
					break;
					
				case DELETED:
					sortState.cycleCondition();
					applySort(sortState);
		        	((TextView)v).setText(sortState.getDeletedCondition(SortDeletedTypes.INSTRUMENT).toString());
					break;
            	}
            }
        });
	}
	
	/**
	 * Synchronized, so sorts started from a button click or from refresh cannot reorder the shared
	 * vectors at the same time. Each type handles two conditions in two directions: asComparator
	 * gives ascending order and reversed gives descending order. A condition that no case matches
	 * leaves the order as it is, but the adapter is still refreshed.
	 */
	public synchronized void	applySort(SortState sortState) {
		// A null argument means the field's current state is used, as the constructor does.
		if (null == sortState)
			sortState = this.sortState;
		
	    // Groups are collapsed first, because after a reorder an expanded index would point at a
	    // different alert.
	    collapseAllGroups();
		
		switch (alertType)
		{
		case ACTIVE:
			switch(sortState.getActiveCondition(SortActiveTypes.INSTRUMENT))
			{
			case INSTRUMENT:
				switch (sortState.getDirection())
				{
				case ASCENDING:
				{
					// Sorts the callback's active alert vector in place, so anything else reading
					// that vector sees the new order too.
					Vector alerts = AppEnvironment2.getInstance().getCallback().getActiveAlerts();
					Collections.sort(alerts, Alert.AlertComparator.asComparator(Alert.AlertComparator.thenBy(Alert.AlertComparator.INSTRUMENT_NAME)));
					
					// An empty filtered list means there is no active filter, so there is nothing
					// to sort; otherwise it gets the same comparator so both lists stay in the
					// same order.
					if (!adapter.filteredAlerts.isEmpty())
						Collections.sort(adapter.filteredAlerts, Alert.AlertComparator.asComparator(Alert.AlertComparator.thenBy(Alert.AlertComparator.INSTRUMENT_NAME)));
					break;
				}
					
				case DESCENDING:
				{
					Vector alerts = AppEnvironment2.getInstance().getCallback().getActiveAlerts();
					Collections.sort(alerts, Alert.AlertComparator.reversed(Alert.AlertComparator.thenBy(Alert.AlertComparator.INSTRUMENT_NAME)));
					
					if (!adapter.filteredAlerts.isEmpty())
						Collections.sort(adapter.filteredAlerts, Alert.AlertComparator.reversed(Alert.AlertComparator.thenBy(Alert.AlertComparator.INSTRUMENT_NAME)));
					break;
				}
				}
				break;
				
			case CREATION_DATE:
				switch (sortState.getDirection())
				{
				case ASCENDING:
				{
					Vector alerts = AppEnvironment2.getInstance().getCallback().getActiveAlerts();
					Collections.sort(alerts, Alert.AlertComparator.asComparator(Alert.AlertComparator.thenBy(Alert.AlertComparator.CREATION_DATE)));
					
					if (!adapter.filteredAlerts.isEmpty())
						Collections.sort(adapter.filteredAlerts, Alert.AlertComparator.asComparator(Alert.AlertComparator.thenBy(Alert.AlertComparator.CREATION_DATE)));
					break;
				}
					
				case DESCENDING:
				{
					Vector alerts = AppEnvironment2.getInstance().getCallback().getActiveAlerts();
					Collections.sort(alerts, Alert.AlertComparator.reversed(Alert.AlertComparator.thenBy(Alert.AlertComparator.CREATION_DATE)));
					
					if (!adapter.filteredAlerts.isEmpty())
						Collections.sort(adapter.filteredAlerts, Alert.AlertComparator.reversed(Alert.AlertComparator.thenBy(Alert.AlertComparator.CREATION_DATE)));
					break;
				}
				}
				break;
			}
			
			// Refreshes only after both lists have been sorted, so the adapter is told once about
			// the final order.
			adapter.refresh();
			break;
			
		case TRIGGERED:
			// Triggered alerts use the same pattern on the callback's triggered vector, with
			// TRIGGERED_DATE in place of the creation date.
			switch(sortState.getSentCondition(SortSentTypes.INSTRUMENT))
			{
			case INSTRUMENT:
				switch (sortState.getDirection())
				{
				case ASCENDING:
				{
					Vector alerts = AppEnvironment2.getInstance().getCallback().getTriggeredAlerts();
					Collections.sort(alerts, Alert.AlertComparator.asComparator(Alert.AlertComparator.thenBy(Alert.AlertComparator.INSTRUMENT_NAME)));
					
					if (!adapter.filteredAlerts.isEmpty())
						Collections.sort(adapter.filteredAlerts, Alert.AlertComparator.asComparator(Alert.AlertComparator.thenBy(Alert.AlertComparator.INSTRUMENT_NAME)));
					break;
				}
					
				case DESCENDING:
				{
					Vector alerts = AppEnvironment2.getInstance().getCallback().getTriggeredAlerts();
					Collections.sort(alerts, Alert.AlertComparator.reversed(Alert.AlertComparator.thenBy(Alert.AlertComparator.INSTRUMENT_NAME)));
					
					if (!adapter.filteredAlerts.isEmpty())
						Collections.sort(adapter.filteredAlerts, Alert.AlertComparator.reversed(Alert.AlertComparator.thenBy(Alert.AlertComparator.INSTRUMENT_NAME)));
					break;
				}
				}
				break;
				
			case TRIGGERED_DATE:
				switch (sortState.getDirection())
				{
				case ASCENDING:
				{
					Vector alerts = AppEnvironment2.getInstance().getCallback().getTriggeredAlerts();
					Collections.sort(alerts, Alert.AlertComparator.asComparator(Alert.AlertComparator.thenBy(Alert.AlertComparator.TRIGGERED_DATE)));
					
					if (!adapter.filteredAlerts.isEmpty())
						Collections.sort(adapter.filteredAlerts, Alert.AlertComparator.asComparator(Alert.AlertComparator.thenBy(Alert.AlertComparator.TRIGGERED_DATE)));
					break;
				}
					
				case DESCENDING:
				{
					Vector alerts = AppEnvironment2.getInstance().getCallback().getTriggeredAlerts();
					Collections.sort(alerts, Alert.AlertComparator.reversed(Alert.AlertComparator.thenBy(Alert.AlertComparator.TRIGGERED_DATE)));
					
					if (!adapter.filteredAlerts.isEmpty())
						Collections.sort(adapter.filteredAlerts, Alert.AlertComparator.reversed(Alert.AlertComparator.thenBy(Alert.AlertComparator.TRIGGERED_DATE)));
					break;
				}
				}
				break;
			}
			
			adapter.refresh();
			break;
			
		case DELETED:
			// Deleted alerts use the same pattern on the callback's deleted vector, sorted by
			// instrument name or by DELETION_DATE.
			switch(sortState.getDeletedCondition(SortDeletedTypes.INSTRUMENT))
			{
			case INSTRUMENT:
				switch (sortState.getDirection())
				{
				case ASCENDING:
				{
					Vector alerts = AppEnvironment2.getInstance().getCallback().getDeletedAlerts();
					Collections.sort(alerts, Alert.AlertComparator.asComparator(Alert.AlertComparator.thenBy(Alert.AlertComparator.INSTRUMENT_NAME)));
					
					if (!adapter.filteredAlerts.isEmpty())
						Collections.sort(adapter.filteredAlerts, Alert.AlertComparator.asComparator(Alert.AlertComparator.thenBy(Alert.AlertComparator.INSTRUMENT_NAME)));
					break;
				}
					
				case DESCENDING:
				{
					Vector alerts = AppEnvironment2.getInstance().getCallback().getDeletedAlerts();
					Collections.sort(alerts, Alert.AlertComparator.reversed(Alert.AlertComparator.thenBy(Alert.AlertComparator.INSTRUMENT_NAME)));
					
					if (!adapter.filteredAlerts.isEmpty())
						Collections.sort(adapter.filteredAlerts, Alert.AlertComparator.reversed(Alert.AlertComparator.thenBy(Alert.AlertComparator.INSTRUMENT_NAME)));
					break;
				}
				}
				break;
				
			case DELETION_DATE:
				switch (sortState.getDirection())
				{
				case ASCENDING:
				{
					Vector alerts = AppEnvironment2.getInstance().getCallback().getDeletedAlerts();
					Collections.sort(alerts, Alert.AlertComparator.asComparator(Alert.AlertComparator.thenBy(Alert.AlertComparator.DELETION_DATE)));
					
					if (!adapter.filteredAlerts.isEmpty())
						Collections.sort(adapter.filteredAlerts, Alert.AlertComparator.asComparator(Alert.AlertComparator.thenBy(Alert.AlertComparator.DELETION_DATE)));
					break;
				}
					
				case DESCENDING:
				{
					Vector alerts = AppEnvironment2.getInstance().getCallback().getDeletedAlerts();
					Collections.sort(alerts, Alert.AlertComparator.reversed(Alert.AlertComparator.thenBy(Alert.AlertComparator.DELETION_DATE)));
					
					if (!adapter.filteredAlerts.isEmpty())
						Collections.sort(adapter.filteredAlerts, Alert.AlertComparator.reversed(Alert.AlertComparator.thenBy(Alert.AlertComparator.DELETION_DATE)));
					break;
				}
				}
				break;
			}
			
			adapter.refresh();
			break;
		}
	}
}
