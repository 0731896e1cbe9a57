package unnamed;

import android.content.Context;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.veldefen.calendar.Event;
import com.veldefen.ui.AbstractBaseApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The economic calendar's event store. Keeps pending news requests in one RangeCache, keyed by request id. Response handlers ignore ids
 * that are not in the cache and return false. Callback work is posted through
 * AbstractBaseApplication.G, and collected events go to the sync manager.
 */
public class CalendarManager 
{
	static public final String TAG = "yk";
	public static CalendarManager instance = null;
	
	public CalendarSync syncManager = null;
	public RangeCache cache;
	public Set<DataChangeListener> listeners = new HashSet<DataChangeListener>();
	public String calendarName = "defCal";
	
	public static interface DataChangeListener
	{
		public void onDataChanged();
	}
	
	/**
	 * True only when both the read and the write calendar permissions are granted. Any exception
	 * leaves both flags false.
	 */
	public static boolean hasCalendarPermissions() 
	{ 
		boolean hasWritePerm = false, hasReadPerm = false;
		try
		{
			int hasWriteCalendarPermission = com.veldefen.ui.AbstractBaseApplication.appContext.getPackageManager().checkPermission("android.permission.WRITE_CALENDAR", com.veldefen.ui.AbstractBaseApplication.appContext.getPackageName());
			int hasReadCalendarPermission = com.veldefen.ui.AbstractBaseApplication.appContext.getPackageManager().checkPermission("android.permission.READ_CALENDAR", com.veldefen.ui.AbstractBaseApplication.appContext.getPackageName());
			hasWritePerm = hasWriteCalendarPermission == PackageManager.PERMISSION_GRANTED;
			hasReadPerm = hasReadCalendarPermission == PackageManager.PERMISSION_GRANTED;
		}
		catch (Exception e) {}
	
		return hasWritePerm && hasReadPerm;
	}
	
	/**
	 * Callers treat null as "no account" and skip their request.
	 */
	public static String getCalendarAccount()
	{
		AppEnvironment2 env = AppEnvironment2.getInstance();
		return env.getNetworkConfig().getSourceId();
	}
	
	/**
	 * Only checks that the manifest requests WRITE_CALENDAR, not that it was granted. Any failure
	 * yields false.
	 */
	public static boolean hasWriteCalendarPermission()
	{
		try 
		{
			String[] permsList = com.veldefen.ui.AbstractBaseApplication.appContext.getPackageManager().getPackageInfo(com.veldefen.ui.AbstractBaseApplication.appContext.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;

			if (permsList != null)
			{
				for (String perm : permsList)
				{
					if (perm.equals("android.permission.WRITE_CALENDAR"))
						return true;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * An event is editable only if it is in the future or has a recurrence type.
	 */
	public static boolean isCalendarEventEditable(com.veldefen.calendar.Event event)
	{
		return hasWriteCalendarPermission() &&
				(event.newsTimestamp > Calendar.getInstance().getTimeInMillis() || !StringUtils3.isBlank(event.recurrenceType));
	}
	
	/**
	 * A pending request: the range it loads (null for story, sync and date requests until the
	 * answer builds one) and the callbacks that get the answer.
	 */
	public static class CacheEntry
	{
		public EventList data;
		public final List<ResultCallback> callbacks = new ArrayList<ResultCallback>();

		public CacheEntry(EventList data, ResultCallback callback)
		{
			this.data = data;
			if (callback != null)
				this.callbacks.add(callback);
		}
	}

	public static interface ResultCallback
	{
		public void onEventsLoaded(List<Event> events);
		public void onResponseError(EventFeedParser eventError);
		public void onRangeLoaded(EventList range);		
		public void onRangeCleared(EventList range);
	}
	
	/** Requests events from 2 Jan 1970 until 1000 days after the start of the current week */ 
	public void requestRecentEvents(String st, int depth, ResultCallback callback)
	{
		// Month 0 is January, in the local time zone.
		long dateLow = new GregorianCalendar(1970, 0, 2, 0, 0, 0).getTimeInMillis();
		
		Calendar currentDate = new GregorianCalendar();
		currentDate.set(Calendar.HOUR_OF_DAY, 0);
		currentDate.clear(Calendar.MINUTE);
		currentDate.clear(Calendar.SECOND);
		currentDate.clear(Calendar.MILLISECOND);
		// Moves back to the locale's first day of the current week, at midnight.
		currentDate.set(Calendar.DAY_OF_WEEK, currentDate.getFirstDayOfWeek());
	
		// Extend the range 1000 days ahead
		currentDate.add(Calendar.DATE, 1000);
		
		requestEventsInRange(st, dateLow, currentDate.getTimeInMillis(), depth, callback);
	}
	
	/** 
	 * Requests the events in the given range; the result is handled by handleBatchResponse.
	 * A dateLow of -1 means from 2 Jan 1970.
	 */
	public void requestEventsInRange(String st, long dateLow, long dateHigh, int depth, ResultCallback callback)
	{
		RangeCache rangeCache = getOrCreateCache(calendarName);
		
		if (dateLow == -1)
			dateLow = new GregorianCalendar(1970, 0, 2, 0, 0, 0).getTimeInMillis();
		
		int requestId = startQuery(st, dateLow, dateHigh, depth);
		rangeCache.cache.put(requestId, new CacheEntry(null, callback));
	}
	
	/** Requests the history of a story, and calls the callback when the result is received */
	public void requestStoryHistory(String query, ResultCallback callback)
	{
		if (getCalendarAccount() == null)
			return;
		
		RangeCache cache = getOrCreateCache(calendarName);
		
		JSONObject js;
		String jsonQuery;
		
		try
		{
			js = new JSONObject();
			js.put("History", true);
			js.put("StoryId", query);
			jsonQuery = js.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return;
		}
		
		// The account must contain a '|', or index 1 throws. The second field is appended: "x|y|z"
		// adds "|y".
		jsonQuery += "|" + getCalendarAccount().split("\\|")[1];
	
		int id = StudyEngine.getInstance().requestWithoutHandler(jsonQuery);
		// Store the entry before flushing, because the response handlers drop ids that are absent
		// from the cache.
		cache.cache.put(id, new CacheEntry(null, callback));
		StudyEngine.getInstance().flush();
	}
	
	/** Starts a sync request for the calendar account, or joins the one already running */
	public void requestSync(ResultCallback callback)
	{
		if (getCalendarAccount() == null)
			return;
		
		RangeCache cache = getOrCreateCache(calendarName);

		// -1 means no sync is in flight. Only this method sets a real id, and the cancel methods
		// reset it.
		CacheEntry current = cache.currentIndex != -1 ? cache.cache.get(cache.currentIndex) : null;
		if (current != null)
		{
			// If there is already an existing request in-flight, then add our callback
			current.callbacks.add(callback);
		} 
		else
		{
			// Otherwise make a new request to the news server
			String[] symbols = new String[1];
			symbols[0] = getCalendarAccount();
			int requestId = StudyEngine.getInstance().requestSymbols(symbols, 1);
			
			cache.cache.put(requestId, new CacheEntry(null, callback));
			cache.currentIndex = requestId;
			
			StudyEngine.getInstance().flush();
			
			// syncManager is guarded by this lock, as in init and getSyncManager.
			synchronized (this)
			{
				if (syncManager != null && hasCalendarPermissions())
					syncManager.removeDeletedEvents();
			}
		}
	}

	public void cancelCurrentSync()
	{
		RangeCache cache = getOrCreateCache(calendarName);
		StudyEngine.getInstance().cancelRequest(cache.currentIndex, false);
		StudyEngine.getInstance().flush();
		cache.currentIndex = -1;
	}
	
	public void cancelPendingRequest()
	{
		RangeCache cache = getOrCreateCache(calendarName);
		// Remove first so that no handler delivers to these callbacks after the cancel.
		CacheEntry entry = cache.cache.remove(cache.currentIndex);
		
		if (entry == null)
		{
			// No pending sync request, so start a new one
			requestSync(null);
		} 
		else
		{
			// Otherwise cancel the pending request and request again for every waiting callback
			StudyEngine.getInstance().cancelRequest(cache.currentIndex, false);
			StudyEngine.getInstance().flush();
			cache.currentIndex = -1;
			
			// The first call starts a new request and sets currentIndex. Each later callback joins
			// that request.
			for (ResultCallback callback : entry.callbacks)
				requestSync(callback);
		}
	}

	/**
	 * Adds the callback, on the UI thread, to every pending request for the given range.
	 */
	public void attachCallback(final EventList data, final ResultCallback callback)
	{
		// Off the main looper, the work is posted rather than done on the cache from this thread.
		if (Looper.getMainLooper() != Looper.myLooper()) {
			AbstractBaseApplication.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					addCallbackOnUi(CalendarManager.this, data, callback);
				}
			});
		} else {
			appendCallback(data, callback);
		}
	}

	public static void addCallbackOnUi(CalendarManager istance, EventList data, ResultCallback callback) {
		istance.appendCallback(data, callback);
	}

	public final void appendCallback(final EventList data, final ResultCallback callback) {
		final RangeCache cache = getOrCreateCache(calendarName);
		for (CacheEntry entry : cache.cache.values()) {
			// Matches by equals, so every pending entry for an equal range gets the callback.
			if (data.equals(entry.data)) {
				entry.callbacks.add(callback);
			}
		}
	}
	
	public void addRequestSafely(final EventList data, final ResultCallback callback) {
		if (Looper.getMainLooper() != Looper.myLooper()) {
			AbstractBaseApplication.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					addRequestOnUi(CalendarManager.this, data, callback);
				}
			});
		} else {
			addRequest(data, callback);
		}
	}

	public static void addRequestOnUi(CalendarManager manager, EventList data, ResultCallback callback){
		manager.addRequest(data, callback);
	}

	public final void addRequest(EventList data, ResultCallback callback) {
		RangeCache cache = getOrCreateCache(calendarName);
		// Uses an empty symbol and depth 1000. The range is marked loaded and listed in entries
		// before any response arrives.
		int requestId = startQuery("", data.firstTimestamp, data.lastTimestamp, 1000);
		data.loaded = true;
		cache.cache.put(requestId, new CacheEntry(data, callback));
		cache.entries.add(data);
	}

	/** Starts a news query for the calendar account; returns the request id, or -1 without an account */
	public final int startQuery(String symbolId, long from, long to, int depth)
	{
		// Without an account no request is made and -1 is returned.
		if (getCalendarAccount() == null)
			return -1;
		
		final int requestId = StudyEngine.getInstance().startRequest(getCalendarAccount(), symbolId, depth, from, to, (byte) 0);
		StudyEngine.getInstance().flush();

		return requestId;
	}

	/** Handler for data changes */
	public boolean handleEventUpdate(NewsUpdate update)
	{
		final int requestId = update.getSourceId();
		final RangeCache cache = getOrCreateCache(calendarName);
		if (cache == null || !cache.cache.containsKey(requestId))
			return false;

		try
		{
			final Event ev = new Event(new NewsItem(update));
			// The event goes to the range containing its timestamp. If no range contains it, the
			// event is dropped, yet the update still counts as handled.
			final EventList events = cache.findEntry(ev.getTimestamp());
			
			if (events != null)
			{
				events.addEvent(ev);
				// Listeners are notified only when the sync manager reports updates.
				synchronized (this)
				{
					if (syncManager != null)
					{
						syncManager.setPendingEvents(collectEvents());
						
						if (syncManager.hasUpdates())
						{
							for (DataChangeListener listener : listeners)
								listener.onDataChanged();
						}
					}
				}
				AbstractBaseApplication.mainHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// The entry stays cached so that later updates for this id are delivered
						// too.
						CacheEntry entry = cache.cache.get(requestId);
						if (entry == null)
							return;
						for (ResultCallback callback : entry.callbacks)
						{
							if (callback != null)
								callback.onRangeLoaded(events);
						}
					}
				});
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
        
        return true;
	}
	

	public boolean handleDeleteResponse(ItemSet2 info)
	{
        int id = info.size();
        final RangeCache cache = getOrCreateCache(calendarName);
        if (cache == null || !cache.cache.containsKey(id))
        	return false;

        // Delete responses are accepted but not acted on
		AbstractBaseApplication.mainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{ }
		});
		return true;
	}
	
	public boolean handleErrorResponse(QuoteColumnSource info)
	{
        // The entry is removed inside the posted task, so callbacks fire at most once for this id.
        final int requestId = info.getStoryId();
        final RangeCache cache = getOrCreateCache(calendarName);
        if (cache == null || !cache.cache.containsKey(requestId))
        	return false;
        final EventFeedParser eventError = new EventFeedParser(info);
        
        AbstractBaseApplication.mainHandler.post(new Runnable()
        {
			@Override
			public void run()
			{
            	CacheEntry entry = cache.cache.remove(requestId);
            	if (entry != null)
            	{
            		for (ResultCallback callback : entry.callbacks)
            			callback.onResponseError(eventError);
            	}
			}
        });
        
        return true;
	}
	
	/**
	 * Parses the events of a batch response for a pending request, stores them in the
	 * request's range and notifies its callbacks on the UI thread.
	 */
	public boolean handleBatchResponse(RecordSource info) {
        int id = info.getCount();
        final RangeCache cache = getOrCreateCache(calendarName);
        if (cache == null || !cache.cache.containsKey(id))
        	return false;
        
        final NewsUpdate[] records = info.getRecords();
        // Removed at once, so a repeated response with this id returns false.
        final CacheEntry entry = cache.cache.remove(id);
        
        final List events = new ArrayList();
        
        // Records that fail to parse are logged and skipped; the rest are still delivered.
        for (NewsUpdate news : records)
        {
        	try
        	{
	        	final Event ev;
        		ev = new Event(new JSONObject(news.getName()));
		        ev.storyId = news.getUrl();
		        // Seconds to milliseconds: 1,500 becomes 1,500,000.
		        ev.newsTimestamp = news.getTimeStamp() * 1000L;
		        
		        events.add(ev);
        	}
        	catch (Exception e)
        	{
        		Log.e(TAG, e.getMessage());
        	}
        }

        Collections.sort(events);
        
        // data is null for requests without a range (sync, story, range by dates). Clearing loaded
        // and syncTimestamp lets stampLoadTime stamp the range again.
        if (entry.data != null) {
	        EventList data = entry.data;
	        data.loaded = false;
	        data.syncTimestamp = -1;
	        data.addEvents(events);
        }
        
		synchronized (this)
		{
			if (syncManager != null)
			{
				syncManager.setPendingEvents(collectEvents());
				
				if (syncManager.hasUpdates())
				{
					for (DataChangeListener listener : listeners)
						listener.onDataChanged();
				}
			}
		}
        
        AbstractBaseApplication.mainHandler.post(new Runnable()
        {
			@Override
			public void run()
			{
                if (entry.data != null) {
                	for (ResultCallback callback : entry.callbacks)
                		callback.onRangeLoaded(entry.data);
                } else {
                	// Requests without a range get the raw list. The EventList built afterwards is
                	// not added to entries.
                	for (ResultCallback callback : entry.callbacks)
                		callback.onEventsLoaded(events);
                	entry.data = new EventList();
                	entry.data.addEvents(events);
                }
			}
        });
        
        return true;
	}

	/** Returns whether the sync manager reports updates */
	public boolean isSyncing()
	{
		if (getSyncManager() != null)
			return getSyncManager().hasUpdates();
		
		return false;
	}

	/** Returns whether the sync manager has the given event */
	public boolean containsEvent(com.veldefen.calendar.Event event)
	{
		if (getSyncManager() != null)
			return getSyncManager().isAdded(event);
		
		return false;
	}

    /**
     * Concatenates the events of every range in entries order, without removing duplicates.
     */
    public List collectEvents()
    {
    	RangeCache cache = getOrCreateCache(calendarName);
        List result = new ArrayList();
        for (EventList range : cache.entries)
            result.addAll(range.events);
        return result;
    }
    
    /** Removes all pending requests */
    public void clearEntries()
    {
    	RangeCache cache = getOrCreateCache(calendarName);
    	cache.cache.clear();
    }

    /** Finds the loaded range containing the midpoint of the given bounds */
    public EventList findEventAt(long left, long right)
    {
    	RangeCache cache = getOrCreateCache(calendarName);
    	// Midpoint of the bounds: left 1000 and right 3000 give 2000.
    	long target = (left + right) / 2;
        return cache.findEntry(target);
    }

	/** Sets the sync time of every range that has none yet */
	public void stampLoadTime()
	{
		RangeCache cache = getOrCreateCache(calendarName);
		if (cache == null)
			return;
		
		for (EventList range : cache.entries)
		{
			// -1 marks a range whose data arrived or was cleared since its last stamp.
			if (range.syncTimestamp == -1)
            	range.syncTimestamp = System.currentTimeMillis();
		}
	}

	/** Pushes pending updates to the local calendar */
	public void commitChanges() throws OperationApplicationException, RemoteException
	{
		if (getSyncManager() != null)
			getSyncManager().pushUpdates();
	}

	/** Asks the sync manager to remove deleted events */
	public void triggerRefresh()
	{
		if (getSyncManager() != null)
			getSyncManager().removeDeletedEvents();
	}
    
    public static synchronized CalendarManager getInstance()
    {
    	// Created lazily under the class lock. reset clears it under the same lock.
    	if (instance == null)
    		instance = new CalendarManager();
    	
    	return instance;
    }
    
    /** Initializes the sync manager with the necessary contextual data */
    public synchronized void init(final Context context)
    {
		// Only the first call creates the sync manager; the context of later calls is ignored.
		if (syncManager == null)
		{
			UserAccount acc = AppEnvironment2.getInstance().getCallback();
	    	syncManager = new CalendarSync(context, acc);
		}
    }

	public boolean insertEvent(Event e) 
	{
		if (getSyncManager() != null)
			return getSyncManager().addEvent(e);
		
		return false;
	}

	public void saveEvent(Event e) 
	{
		if (getSyncManager() != null)
			getSyncManager().openInCalendar(e);
	}

	public void reset()
	{
		// Cancel before nulling cache: cancelCurrentSync calls getOrCreateCache and would
		// otherwise create a fresh cache.
		cancelCurrentSync();
		clearEntries();
		syncManager = null;
		listeners.clear();
		cache = null;
		synchronized (CalendarManager.class)
		{
			instance = null;
		}
	}
	
	/**
	 * The name is used only when the cache is first created.
	 */
	public final RangeCache getOrCreateCache(String calendarName)
	{
		if (cache == null)
			cache = new RangeCache(calendarName);
		
		return cache;
	}

	/**
	 * Synchronized like the notification loops, so the set does not change while they iterate.
	 */
	public synchronized boolean addListener(DataChangeListener listener)
	{
		return listeners.add(listener);
	}
	
	public synchronized boolean removeListener(DataChangeListener listener)
	{
		return listeners.remove(listener);
	}

	public final synchronized CalendarSync getSyncManager()
	{
		return syncManager;
	}

	/** If the request is pending, removes it on the UI thread and tells its callbacks that the range was cleared */
	public boolean cancelRequest(final int requestId)
	{
		final RangeCache cache = getOrCreateCache(calendarName);
		if (cache != null && cache.cache.containsKey(requestId))
		{
			AbstractBaseApplication.mainHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					CacheEntry entry = cache.cache.remove(requestId);
					if (entry == null)
						return;
					// For a request without a range, callbacks receive onRangeCleared(null).
					if (entry.data != null) {
						entry.data.loaded = false;
						entry.data.syncTimestamp = -1;

						for (ResultCallback callback : entry.callbacks) {
							callback.onRangeCleared(entry.data);
						}
					} else {
						for (ResultCallback callback : entry.callbacks) {
							callback.onRangeCleared(null);
						}
					}
				}
			});

			return true;
		}
		
		return false;
	}
}
