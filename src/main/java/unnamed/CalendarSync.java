/*
 * Mirrors events into the device calendar through the CalendarContract provider. It keeps a map
 * from story id to calendar row id and a list of the events it inserted, and stores both as base64
 * strings in the per-user preferences. Construction loads that state and drops entries whose
 * calendar rows are gone. setPendingEvents then finds saved events whose timestamp differs, and
 * pushUpdates writes the new start and end times in one batch.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.CalendarContract;

import com.veldefen.calendar.Event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class CalendarSync {
	
	/**
	 * Latest events handed in through setPendingEvents, which are compared against savedEvents.
	 */
	public List 				pendingEvents;
	/**
	 * Events inserted by addEvent, kept with the timestamps they had when inserted.
	 */
	public List 				savedEvents;
	/**
	 * Maps each pending event to the saved event with the same story id but a different timestamp.
	 */
	public Map 				updatedEvents;
	public Context 			context;	
	
	public Map					eventIdMap; //map of stories id (string) and events id (string)
	
	public UserWorkspaceStore 	preferenceStore;

	
	public CalendarSync(Context context, CalendarSettings calendarSettings) {
		this.context = context;
		preferenceStore = new UserWorkspaceStore(context, calendarSettings);
		pendingEvents = new ArrayList();
		savedEvents = new ArrayList();
		updatedEvents = new HashMap();
		eventIdMap = new HashMap();
		
		// When saved state exists, this already queries the calendar provider once per stored
		// event.
		loadSavedState();
	}
	
	public boolean addEvent(Event event) {
		
		boolean isNew = true;

		String eventFreq = null;
		
		// Only "week", "month" and "year" (any case) set a recurrence, and any other value,
		// including null, adds no RRULE. For example, "Month" gives "freq=MONTHLY".
		if ("week".equalsIgnoreCase(event.recurrenceType)) {
			eventFreq = "WEEKLY";
		} else if ("month".equalsIgnoreCase(event.recurrenceType)) {
			eventFreq = "MONTHLY";
		} else if ("year".equalsIgnoreCase(event.recurrenceType)) {
			eventFreq = "YEARLY";
		}
		
		ContentResolver cr = context.getContentResolver();
		
		ContentValues cvEvent = new ContentValues();
 	    cvEvent.put("dtstart", event.newsTimestamp);
 	    // Each event lasts one hour: 60 × 60 × 1000 = 3,600,000 ms after the start.
 	    cvEvent.put("dtend", event.newsTimestamp + 60L*60L*1000L);
 	    cvEvent.put("title", event.headline);
 	    cvEvent.put("description", event.headline);
 	    // The calendar is looked up on every insert, and the result is 0 when the provider lists
 	    // no calendars.
 	    cvEvent.put("calendar_id", getCalendarId());
 	    
 	   	if (eventFreq != null) {	  
 	   		// freq =  DAILY | WEEKLY | MONTHLY | YEARLY
 	   		cvEvent.put(CalendarContract.Events.RRULE, "freq=" + eventFreq);
 	   	}
 	    
 	    cvEvent.put("eventTimezone", TimeZone.getDefault().getID());
 	    Uri newEvent = cr.insert(CalendarContract.Events.CONTENT_URI, cvEvent);
 	    
 	   
 	    // The last path segment of the returned URI is the new row id, which is stored as a
 	    // string. Adding the same story twice overwrites the map entry but appends a second saved
 	    // event.
 	    eventIdMap.put(event.storyId, newEvent.getLastPathSegment());
 	    savedEvents.add(event);
 	    
 	    // State is persisted after every insert so a restart sees the new mapping.
 	    saveState();
		return isNew;
	}

	/**
	 * Linear scan that returns the first event with an equal story id, or null if none matches.
	 */
	public final Event findEventById(String storyId, List list) {
		Iterator<Event> it = list.iterator();
		while (it.hasNext()) {
			Event event = it.next();
			if (event.storyId.equals(storyId)) {
				return event;
			}
		}
		return null;
	}

	public final long getCalendarId() {
		  long calId = 0;
		  String[] projection = new String[] {
		      CalendarContract.Calendars._ID,
		      CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
		      CalendarContract.Calendars.CALENDAR_COLOR
		  };
		  ContentResolver cr = context.getContentResolver();
		  Cursor cursor = cr.query(CalendarContract.Calendars.CONTENT_URI, projection, null, null,null);
		  
		  String displayName;
		  
		  // first calendar whose name contains "gmail", otherwise the last one listed
		  while (cursor.moveToNext()) {
			  
			  // Each row overwrites calId, so when no display name contains "gmail"
			  // (case-sensitive) the last row's id is kept.
			  calId = cursor.getLong(0);
			  displayName = cursor.getString(1);
			  
			  if (displayName != null && displayName.contains("gmail")) {
				  break;
			  }
		  }
		  
		  if (calId != 0)
		    return calId;

		  return 0;
	}

	public long getCalendarEventId(Event event) {
		// A story with no mapping passes null to parseLong, which throws NumberFormatException.
		return Long.parseLong((String)eventIdMap.get(event.storyId));
	}

	public final boolean hasTimeChanged(Event oldEvent, Event newEvent) {
		// Only the start timestamp is compared, so a changed headline does not count as an update.
		return oldEvent.newsTimestamp != newEvent.newsTimestamp;
	}

	public boolean hasUpdates() {
		return !updatedEvents.isEmpty();
	}

	

	public final void loadSavedState() {
		SharedPreferences preferences = preferenceStore.getPreferences();
		
		// Only the map key is checked before both values are read. Any failure is printed, leaving
		// the fields assigned so far. If the map loads but the list fails, the empty list from the
		// constructor stays.
		if(preferences.contains("EVENTS_ID_MAP_KEY"))
		{
			try{
				eventIdMap = (Map)StringUtils3.deserializeFromBase64(preferences.getString("EVENTS_ID_MAP_KEY", null));
				savedEvents = (List)StringUtils3.deserializeFromBase64(preferences.getString("EVENTS_SAVED_LIST_KEY", null));
				
				// Pruning runs right after loading, so ids for rows the user deleted are never
				// used later.
				removeDeletedEvents();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public boolean isAdded(Event event){
		return eventIdMap.containsKey(event.storyId);
	}
	
	public final boolean eventExists(long lID) {
        Cursor cursor = null;
        
        try {

            Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, lID);

            // the names of the columns we are interested in
            String[] projection = new String[] { 
                CalendarContract.Events._ID, 
                CalendarContract.Events.DELETED
            };
            
            // Rows the provider has marked deleted count as absent, not just rows that are
            // physically gone.
            String selection =
                    CalendarContract.Events.DELETED + "!=1";

            ContentResolver cr = context.getContentResolver();
            cursor = cr.query(uri, projection, selection, null, null);
            
            if (cursor.getCount() > 0) {
            	return true;
            }
            
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return false;
    }

	
	public final void computeUpdates() {
		// Cleared first so the result reflects only the current pending list.
		updatedEvents.clear();
		for (Object obj : pendingEvents) {
			Event pendingEvent = (Event)obj;
			
			//check only events already added
			if (eventIdMap.containsKey(pendingEvent.storyId)) {
				Event savedEvent = findEventById(pendingEvent.storyId, savedEvents);
				// Events in the map but missing from savedEvents are skipped, as are unchanged
				// ones.
				if (savedEvent != null && hasTimeChanged(savedEvent, pendingEvent)) {
					updatedEvents.put(pendingEvent, savedEvent);
				}
			}
			
		}
	}

	/**
	 * apply() writes asynchronously, and the in-memory preferences show the change at once.
	 */
	public final void saveState() {
		SharedPreferences preferences = preferenceStore.getPreferences();
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("EVENTS_ID_MAP_KEY", StringUtils3.serializeToBase64(eventIdMap));
		editor.putString("EVENTS_SAVED_LIST_KEY", StringUtils3.serializeToBase64(savedEvents));
		editor.apply();
		
	}
	
	public void removeDeletedEvents() {
		
		//check if saved events still exist in calendar (the user may have deleted them)
        boolean updateState = false;
	    
	    // Removing through the iterator lets entries be dropped while the map is being walked.
	    Iterator<Map.Entry> iterator = eventIdMap.entrySet().iterator();
	    while (iterator.hasNext()) {
	    	Map.Entry entry = iterator.next();
	        long lID = Long.parseLong((String)entry.getValue());
	        
	        boolean exists = eventExists(lID);
	        
	        if (!exists) {        	
	        	iterator.remove();
	        	Event event = findEventById((String)entry.getKey(), savedEvents);
	        	savedEvents.remove(event);
	        	updateState = true;
	        }
	    }
	    
	    if (updateState) {
	    	// Preferences are rewritten only when at least one entry was dropped.
	    	saveState();
	    }
	}
	
	public void pushUpdates() throws OperationApplicationException, RemoteException {
		Set set = updatedEvents.keySet();
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		for (Object obj : set) {
			Event event = (Event)obj;
			try {
			
				// An unmapped or non-numeric id throws NumberFormatException, which the catch
				// below turns into a skip of that event.
				long lID = Long.parseLong((String)eventIdMap.get(event.storyId));
				ContentProviderOperation.Builder b = ContentProviderOperation
		                .newUpdate(
		                        ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, lID));
					b.withValue("dtstart", event.newsTimestamp);
					// Keeps the same one-hour length as addEvent. Only the provider row changes,
					// and savedEvents keeps its old timestamps.
					b.withValue("dtend", event.newsTimestamp + 60L*60L*1000L);
				
				
				ops.add(b.build());
			} catch (NumberFormatException nfe) {
				
			}
			
		}
		
		// An empty batch is not sent to the provider.
		if (!ops.isEmpty()) {
			context.getContentResolver().applyBatch(CalendarContract.AUTHORITY, ops);
		}
	}
	
	public void setPendingEvents(List events) {
		pendingEvents = events;
		// Updates are recomputed at once, so hasUpdates answers for this list.
		computeUpdates();
	}

	public void openInCalendar(Event event) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Needed because an activity is started from a Context that may not be an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI,
		        getCalendarEventId(event)));
		context.startActivity(intent);
	}
}
