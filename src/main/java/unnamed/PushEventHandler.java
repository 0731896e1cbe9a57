/*
 * Routes each decoded server message to its handler as a visitor, with the session passed in at
 * construction as the usual first recipient. Several message kinds go through a chain: the session
 * dispatcher, then NewsMonitor, then CalendarManager or another fallback, stopping at the first
 * handler that returns true. Map-object responses are switched on their data type to drive alert
 * syncing, push-device registration, settings refresh and story display. Work that touches screens
 * is posted to the main handler, and alert syncing runs on the environment executor under the
 * shared syncLock.
 */
package unnamed;

import android.util.Log;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.data.model.Workspace;
import com.veldefen.datastorage.notifications.Alert2;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.alert.ContactView;
import com.veldefen.ui.news.NewsListActivity;
import com.veldefen.ui.news.NewsStoryActivity;
import com.veldefen.ui.newsceltick.CelltickNewsStoryActivity;
import com.veldefen.ui.newsceltick.CeltickNewsListActivity;
import com.veldefen.ui.notifications.AlertsListActivity;
import com.veldefen.ui.preferences.AlertRecipientsPreferences;
import com.veldefen.ui.preferences.PushNotificationsSettingsActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import veldefen.alerts.map.Fields;

public class PushEventHandler implements unnamed.MessageVisitor {

	/**
	 * Session that gets the first chance at most messages; it is set once by the constructor.
	 */
	public BaseQuoteSession dispatcher;

	public PushEventHandler(final BaseQuoteSession app) {
		this.dispatcher = app;
	}

	/**
	 * The order of the chain matters: the session's two byte-result handlers, then NewsMonitor,
	 * then PushDeviceManager each get a chance to claim the request id. Only if none returns true
	 * does CalendarManager cancel the request.
	 */
	@Override
	public void visit(final int requestId, final byte resultCode) {
		if (dispatcher.dispatchByteResult(requestId, resultCode)) {
			return;
		}
		if (dispatcher.handleByteResult(requestId, resultCode)) {
			return;
		}
		if (NewsMonitor.notifyUnavailable(requestId)) {
			return;
		}
		if (PushDeviceManager.getInstance().onRequestUnavailable(requestId)) {
        	return;			
		}
		CalendarManager.getInstance().cancelRequest(requestId);
	}
	
	@Override
	public final void visit(final unnamed.ConnectionEvent connectionEvent) {
		dispatcher.dispatchPush(connectionEvent);
	}

	@Override
	public void visit(final unnamed.ItemArrayMessage response) {
		//1st - give QuoteSession chance to handle it
		if (dispatcher.routeHistoryResponse(response)) {
			return;
		}
		// The adapter is only built once the session has declined the raw response.
		final ItemListAdapter dr = new ItemListAdapter(response);
		//2nd - give NewsMonitor chance to capture it
		if (NewsMonitor.onSnapshotResponse(dr)) {
			return;
		}
		//last - add remaining to CalendarManger
		CalendarManager.getInstance().handleBatchResponse(dr);
	}

	@Override
	public void visit(final unnamed.ChartUpdateResponse response) {
		dispatcher.dispatchQuoteUpdate(response);
	}

	@Override
	public void visit(final unnamed.ShortCodeMessage response) {
		dispatcher.dispatchPriceUpdate(response);
	}

	@Override
	public void visit(final unnamed.Code44Message response) {
		dispatcher.routePositionMessage(response);
	}

	@Override
	public void visit(final unnamed.WrappedRecord response) {
		// Unlike the item-array case, the adapter here is built before the session is asked.
		final ServerInfoAdapter dr = new ServerInfoAdapter(response);
		//1st - give QuoteSession chance to handle it
		if (dispatcher.routeMonitorUpdate(response)) {
			return;
		}
		//2nd - give NewsMonitor chance to capture it
		if (NewsMonitor.onNewsUpdate(dr)) {
			return;
		}
		//last - add remaining to CalendarManger
		CalendarManager.getInstance().handleEventUpdate(dr);
	}

	@Override
	public void visit(final unnamed.DetailsMessage response) {
		dispatcher.dispatchDetails(response);
	}

	/**
	 * The message count doubles as a request id, and the session drops it first. When a quote list
	 * is on screen, workspaces are updated on the main thread so the adapter can be refreshed
	 * after them. Otherwise the update runs on the calling thread.
	 */
	@Override
	public void visit(final unnamed.ItemsMessage c) {
		dispatcher.removeId(c.getCount());
		if(AppNavigation.getQuoteList() != null){
			AbstractBaseApplication.mainHandler.post(new Runnable(){

				@Override
				public void run() {
					updateWorkspaces(c);
					// The quote list is read again because the screen may have changed between
					// posting and running.
					if(AppNavigation.getQuoteList() != null && AppNavigation.getQuoteList().getListView().getQuotesAdapter() != null){
						// A count of -1 means a full reload: notify the adapter, select row 0,
						// reload the screen's workspace and redraw the rows.
						if( -1 == c.getCount()){
							AppNavigation.getQuoteList().getListView().getQuotesAdapter().notifyDataSetChanged();
							AppNavigation.getQuoteList().refreshSelection(0);
							AppNavigation.getQuoteList().getListView().getQuotesAdapter().loadWorkspace(AppNavigation.getQuoteList().workspace);
							AppNavigation.getQuoteList().getListView().getQuotesAdapter().refreshRowsNow();
							
						}				
					}				
				}
				
			});
		}else{
			updateWorkspaces(c);
		}
	}

	@Override
	public void visit(final unnamed.CircularBuffer response) {
		final DataWrapper dr = new DataWrapper(response);
		//1st - give QuoteSession chance to handle it
		if (dispatcher.routeMonitorRemoval(response)) {
			return;
		}
		//2nd - give NewsMonitor chance to capture it
		if (NewsMonitor.onHistoryResponse(dr)) {
			return;
		}
		//last - add remaining to CalendarManger
		CalendarManager.getInstance().handleDeleteResponse(dr);
	}

	@Override
	public void visit(final unnamed.AlertErrorResponse response) {
		response.getCode();
		// Only the message text is logged; nothing else is done with the error.
		AbstractBaseApplication.logDebug("Error Occured: " + response.getMessage());
	}

	@Override
	public final void visit(final MapObjectResponse response) {
		// The session sees every response, even ones that carry an error code or a type not
		// handled below.
		dispatcher.routeResponse(response);
		final MapObject data = response.getData();
		// A missing ERROR_CODE reads as -1, which means success. Any other value, for example 3,
		// ends handling here.
		byte error = data.getByte(Fields.ERROR_CODE.ordinal(), (byte)(-1));
		if (error != (byte)(-1)) {
			return;
		}
		// Account and key are captured now, so runnables run later use the values current when the
		// response arrived.
		final UserAccount account = AppEnvironment2.getInstance().getCallback();
		final String accountKey = AppEnvironment2.getInstance().getCallback().getTradingAccountKey();
		switch (data.getType()) {
			case 17:
				// Alert syncing blocks on syncLock and does disk work, so it runs on the executor
				// rather than the calling thread.
				AppEnvironment2.getInstance().getExecutor().execute(new Runnable(){
	
					@Override
					public void run() {
						syncAlerts(data, account, accountKey);	
					}
					
				});
			break;
			case 1:{
				// The device id sent by the server, or -1 when the field is absent.
				final int discriminator = response.getData().getInt(Fields.PUSH_DEVICES_ID.ordinal(), -1); 
				final int devId = PreferenceStore.getPushDeviceId(AbstractBaseApplication.appContext, account); 
				// The server's id replaces the stored one when none is stored (-1), when the
				// stored id is unknown to PushDeviceManager, or when PushRequests.bound is set. In
				// every case the device list is then requested once the manager is ready.
				if (devId == -1 || isDeviceUnbound(devId) || PushRequests.bound) {
					PreferenceStore.savePushDeviceId(AbstractBaseApplication.appContext, discriminator, account);
				}
				final PushDeviceManager manager = PushDeviceManager.getInstance();
				manager.runWhenReady(
					new Runnable() {
						
						@Override
						public void run() {
							manager.requestDevices(accountKey, true);
						}
					}
				);
			}
			break;

			case 77:
				// The manager is updated from the response first, then the device array (null if
				// absent) is handed on for a screen refresh. refreshPreferences posts again, so
				// the screen work runs two main-thread hops later.
				AppEnvironment2.getInstance().getExecutor().execute(new Runnable(){

					@Override
					public void run() {
						PushDeviceManager.getInstance().onDevicesResponse(response);
						final MapObject[] devices = data.getObjects(Fields.PUSH_DEVICES_ARRAY.ordinal(), null);
						AbstractBaseApplication.mainHandler.post(new Runnable(){

							@Override
							public void run() {
								refreshPreferences(devices);
							}

						});
					}

				});
			break;

	        case 42:
	            // Fields are read on the calling thread, and the posted task uses these final
	            // copies.
	            final String emailContent = data.getString(Fields.EMAIL_CONTENT.ordinal());
	            final String instrument = data.getString(Fields.INSTRUMENT.ordinal());
	            final String provider = data.getString(Fields.PROVIDER.ordinal());
	            final String instrumentName = data.getString(Fields.INSTRUMENT_NAME.ordinal());
	        	final int requestId = response.getRequestId();
	            // A task is posted only when a story screen is showing. Inside it, only
	            // NewsStoryActivity or NewsListActivity get openStory, so nothing is opened if a
	            // Celltick screen is current when the task runs.
	            if(AppNavigation.getCurrentActivity() != null &&
	            		   (AppNavigation.getCurrentActivity() instanceof CelltickNewsStoryActivity ||
	            				 AppNavigation.getCurrentActivity() instanceof NewsStoryActivity)){
	            	AbstractBaseApplication.mainHandler.post(new Runnable(){

						@Override
						public void run() {
							if(AppNavigation.getCurrentActivity() != null){
			            	   if(AppNavigation.getCurrentActivity() instanceof NewsStoryActivity){
			            		   ((NewsStoryActivity)AppNavigation.getCurrentActivity()).openStory(null, emailContent, instrument, provider, instrumentName, requestId);
			            	   }
							if(AppNavigation.getCurrentActivity() instanceof NewsListActivity){
								   ((NewsListActivity)AppNavigation.getCurrentActivity()).openStory(null, emailContent, instrument, provider, instrumentName, requestId);
							}
							}
						}
	            	   
	               });
	               }
	        break;

	        case 22:
	            final int requestId1 = response.getRequestId();
                final String emailContent1 = data.getString(Fields.EMAIL_CONTENT.ordinal());
	            final String instrument1 = data.getString(Fields.INSTRUMENT.ordinal());
	            final String provider1 = data.getString(Fields.PROVIDER.ordinal());
	            final String instrumentName1 = data.getString(Fields.INSTRUMENT_NAME.ordinal());
	            // This uses the same gate as type 42. Inside the task, each of the four screen
	            // types gets its own story call, chosen by the activity current when it runs.
	            if(AppNavigation.getCurrentActivity() != null &&
	            		   (AppNavigation.getCurrentActivity() instanceof CelltickNewsStoryActivity ||
	            				 AppNavigation.getCurrentActivity() instanceof NewsStoryActivity)){
	               AbstractBaseApplication.mainHandler.post(new Runnable(){

				@Override
				public void run() {
					if(AppNavigation.getCurrentActivity() != null){
	            	   if(AppNavigation.getCurrentActivity() instanceof CelltickNewsStoryActivity){
	            		   ((CelltickNewsStoryActivity)AppNavigation.getCurrentActivity()).updateStoryData(null,emailContent1,instrument1,provider1, instrumentName1, requestId1);
	            	   }
					if(AppNavigation.getCurrentActivity() instanceof CeltickNewsListActivity){
						
						((CeltickNewsListActivity)AppNavigation.getCurrentActivity() ).onStoryItemSelected(null ,emailContent1,instrument1,provider1, instrumentName1, requestId1);
					}
					if(AppNavigation.getCurrentActivity() instanceof NewsStoryActivity){
						   ((NewsStoryActivity)AppNavigation.getCurrentActivity()).openStory(null, emailContent1, instrument1, provider1, instrumentName1, requestId1); 
					}
					if(AppNavigation.getCurrentActivity() instanceof NewsListActivity){
						   ((NewsListActivity)AppNavigation.getCurrentActivity()).openStory(null, emailContent1, instrument1, provider1, instrumentName1, requestId1);
					}
					}
				}
	            	   
	               });
	           
	               }
               
                
	        	  
            break;

			case 25:
				final MapObject payload = response.getData();
				String receivedUserId = payload.getString(Fields.USER_ID.ordinal());
				// Device list refresh is only requested when the user id matches the account key
				// (ignoring case) and the notification type is 10.
				if (receivedUserId.equalsIgnoreCase(accountKey) && 
						payload.getInt(Fields.NOTIFICATION_TYPE.ordinal(), -1) == 10){
					PushDeviceManager.getInstance().requestDevicesAsync(accountKey, AppEnvironment2.getInstance().getCallback().getGroupName());
				}
            break;

	        case 2://delete push device from server confirmed
	    		AbstractBaseApplication.logDebug("push device token unbinded");
	    		// This is the last case, so there is no break.
	    		PushDeviceManager.getInstance().onDevicePushUpdate(data);
        }
	}

	@Override
	public void visit(final unnamed.NamedListMessage response) {
		// Chain order: the session, then CalendarManager's error handler, then a text match on the
		// workspace connection. Only an unclaimed message reaches the news task, which is given
		// the activity current at post time.
		if (dispatcher.routeTriggerEvent(response)) {
			return;
		}
		final DelegatingInfo vr = new DelegatingInfo(response);
		if (CalendarManager.getInstance().handleErrorResponse(vr)) {
			return;
		}
		if (AbstractBaseApplication.instance.getCurrentSession().getWorkspaceManager().getConnection().matchesText(vr.getStoryText(), vr.getStoryId())) {
			return;
		}
		AbstractBaseApplication.mainHandler.post(new NewsDispatchTask(AppNavigation.getCurrentActivity(), vr));
	}

	/**
	 * @param devId - platform id under which the device is stored in the device manager
	 * @return true if the id is no longer stored in the device manager
	 */
	public final boolean isDeviceUnbound(final int devId) {
		return PushDeviceManager.getInstance().findDevice(devId) == null;
	}

	/**
	 * Everything up to the notifyAll runs holding syncLock, so concurrent syncs cannot interleave
	 * their edits to the pending list. Screen updates are posted after the lock is released.
	 */
	public final void syncAlerts(final MapObject data, final UserAccount account, final String accountKey) {
		synchronized (AbstractBaseApplication.syncLock) {
			final int id = PreferenceStore.getPushDeviceId(AbstractBaseApplication.appContext, account);
			List<Alert2> pending = AppEnvironment2.getInstance().getPendingItems();
			String base64PendingAlerts = null;
			// The newer stored format is only read when no list is in memory. Otherwise
			// base64PendingAlerts stays null, so the legacy key below is still checked.
			if (pending == null) {
				base64PendingAlerts = PreferenceStore.getPushLast30DaysNew(AbstractBaseApplication.appContext, accountKey, account.getSecondaryText());
			}
			if (base64PendingAlerts != null) {
				AppEnvironment2.getInstance().setPendingItems((List) StringUtils3.deserializeFromBase64(base64PendingAlerts));
			}
			else {
				// A legacy list, when present, is converted entry by entry to Alert2 and replaces
				// the pending list, and its key is cleared so the conversion happens once.
				String textValue = PreferenceStore.getPushLast30Days(AbstractBaseApplication.appContext, accountKey);
				if (textValue != null) {
					List<Object> legacyAlerts = (List<Object>) StringUtils3.deserializeFromBase64(textValue);
					List<Alert2> upgradedAlerts = new ArrayList<Alert2>(legacyAlerts.size());
					for (Object a : legacyAlerts) {
						upgradedAlerts.add(Alert2.fromAlert(a));
					}
					AppEnvironment2.getInstance().setPendingItems(upgradedAlerts);
					PreferenceStore.clearPushLast30Days(AbstractBaseApplication.appContext, accountKey);
				}
			}
			// This guarantees a non-null list for the adds below.
			if (AppEnvironment2.getInstance().getPendingItems() == null) {
				AppEnvironment2.getInstance().setPendingItems(new ArrayList<Alert2>());
			}
			// Each of the three holders is optional, and its array stays null when absent.
			HashMap fields = data.getValues();
			ArrayValue news = (ArrayValue) fields.get(Fields.NEWS_HOLDER.ordinal());
			MapObject[] newsObjects = null;
			if (news != null) {
				newsObjects = news.getItems();
			}
			ArrayValue alerts = (ArrayValue) fields.get(Fields.ALERTS_HOLDER.ordinal());
			MapObject[] alertObjects = null;
			if (alerts != null) {
				alertObjects = alerts.getItems();
			}
			ArrayValue trades = (ArrayValue) fields.get(Fields.TRADES_HOLDER.ordinal());
			MapObject[] tradesObjects =  null;
			if(trades != null){
				tradesObjects = trades.getItems();
			}
			List<Alert2> pendingAlerts = AppEnvironment2.getInstance().getPendingItems();
			// An object becomes a pending entry only if no equal Alert2 is already there. Ids are
			// collected in step with x, so an object without NEWS_ID leaves 0 in its slot: three
			// objects with the middle id missing give [a, 0, c].
			if ((newsObjects != null) && (newsObjects.length > 0)) {
				int x = 0;
				int [] alertIDs = new int[newsObjects.length];
				for (MapObject alert : newsObjects) {
					final Alert2 pa = new Alert2(alert);
					if (!pendingAlerts.contains(pa)) {
						pendingAlerts.add(pa);
					}
					int requestID = alert.getInt(Fields.NEWS_ID.ordinal(), -1);
					if (requestID != -1) {
						alertIDs[x] = requestID;
					}
					x++;
				}
				PushRequests.requestNews(alertIDs);
			}

			// Same pattern as news, keyed by ALERT_ID, and the ids are sent for removal under the
			// stored push device id.
			if ((alertObjects != null) && (alertObjects.length > 0)) {
				int x = 0;
				int [] alertIDs = new int[alertObjects.length];
				for (MapObject alert: alertObjects) {
					final Alert2 pa = new Alert2(alert);
					if (!pendingAlerts.contains(pa)) {
						pendingAlerts.add(pa);
					}
					int requestID = alert.getInt(Fields.ALERT_ID.ordinal(), -1);
					if (requestID != -1) {
						alertIDs[x] = requestID;
					}
					x++;
				}
				PushRequests.removeAlerts(alertIDs,id);
			}

			// Trades use ALERT_ID as well, and their ids go to device-side removal.
			if ((tradesObjects != null) && (tradesObjects.length > 0)) {
				int x = 0;
				int [] alertIDs = new int[tradesObjects.length];
				for (MapObject alert: tradesObjects) {
					final Alert2 pa = new Alert2(alert);
					if (!pendingAlerts.contains(pa)) {
						pendingAlerts.add(pa);
					}
					int requestID = alert.getInt(Fields.ALERT_ID.ordinal(), -1);
					if (requestID != -1) {
						alertIDs[x] = requestID;
					}
					x++;
				}
				PushRequests.removeAlertsFromDevice(alertIDs,id);
			}

			// Waiting threads can only resume once this synchronized block exits, after the steps
			// below.
			AbstractBaseApplication.syncLock.notifyAll();
			// Post-processing order: keep recent entries, drop duplicates, sort by Alert2's
			// natural order, count unread into the account, then save in the newer base64 format.
			AppEnvironment2.getInstance().setPendingItems(Alert2.filterRecent(AppEnvironment2.getInstance().getPendingItems()));
			List<Alert2> newNewsList = Alert2.uniqueAlerts(AppEnvironment2.getInstance().getPendingItems());
			Collections.sort(newNewsList);
			AppEnvironment2.getInstance().setPendingItems(newNewsList);
			AppEnvironment2.getInstance().setPendingItems(markReadAlerts(AppEnvironment2.getInstance().getPendingItems(),account));
			PreferenceStore.setPushLast30DaysNew(AbstractBaseApplication.appContext, account.getSecondaryText(), StringUtils3.serializeToBase64(AppEnvironment2.getInstance().getPendingItems()));
		}
		// These posts only refresh screens that are showing. The unread count comes from the value
		// just set by markReadAlerts.
		if(AppNavigation.getCurrentActivity() != null && AppNavigation.getCurrentActivity() instanceof AlertsListActivity){
		   AbstractBaseApplication.mainHandler.post(new Runnable(){

			@Override
			public void run() {
				if(AppNavigation.getCurrentActivity() != null){
				 ((AlertsListActivity)AppNavigation.getCurrentActivity()).alertsListView.getAlertsAdapter().applyFilter();
				}
			}
		   
		   });
		}
		if(AppNavigation.getCurrentActivity() instanceof CeltickNewsListActivity ||
			  AppNavigation.getCurrentActivity() instanceof NewsListActivity){
			 AbstractBaseApplication.mainHandler.post(new Runnable(){

				@Override
				public void run() {
			     if(AppNavigation.getCurrentActivity() instanceof CeltickNewsListActivity){
			    	 ((CeltickNewsListActivity)AppNavigation.getCurrentActivity()).updateUnreadCount(AppEnvironment2.getInstance().getCallback().getPendingCount());
			     }
			     if(AppNavigation.getCurrentActivity() instanceof NewsListActivity){
			    	 ((NewsListActivity)AppNavigation.getCurrentActivity()).setUnreadCount(AppEnvironment2.getInstance().getCallback().getPendingCount());
			     }
				}
				 
			  });
			 }
		if(AppNavigation.getCurrentActivity() instanceof NewsListActivity){
			  AbstractBaseApplication.mainHandler.post(new Runnable(){

				@Override
				public void run() {
			     if(AppNavigation.getCurrentActivity() instanceof NewsListActivity){
			    	 ((NewsListActivity)AppNavigation.getCurrentActivity()).setUnreadCount(AppEnvironment2.getInstance().getCallback().getPendingCount());
			     }
				}
				 
			  });
			 }
	}

	/**
	 * Sets the account's pending count to the number of entries the user has not read yet and gives
	 * the list back.
	 */
	public static List<Alert2> markReadAlerts(final List<Alert2> alerts, final UserAccount account) {
		// Worked example: five alerts with two marked read give a pending count of 3. The same
		// list instance is returned.
		int unread = 0;
		for (Alert2 alert : alerts) {
			if (!alert.markedReadByUser) {
				unread++;
			}
		}
		account.setPendingCount(unread);
		return alerts;
	}

	public final void refreshPreferences(final MapObject[] alertFolders) {
		// The activity is checked when the task runs, not when it is posted.
		AbstractBaseApplication.mainHandler.post(new Runnable(){
			@Override
			public void run() {
				if(AppNavigation.getCurrentActivity() != null && AppNavigation.getCurrentActivity() instanceof PushNotificationsSettingsActivity){
					((PushNotificationsSettingsActivity)AppNavigation.getCurrentActivity()).refreshTree();
				}
				if(AppNavigation.getCurrentActivity() instanceof AlertRecipientsPreferences){
					AlertRecipientsPreferences arp = (AlertRecipientsPreferences)AppNavigation.getCurrentActivity();
					// Null slots in the contact view vector are skipped. Contacts and names are
					// reloaded after every view has refreshed.
					for(ContactView cv : (Vector<ContactView>) arp.contactViews){
						if(cv == null){continue;}
						else{
							cv.refreshContacts();							
						}
					}
					arp.loadAlertContacts();	
					arp.updateContactNames();
				}			
			}
		});
	
	}

	@Override
	public void visit(final SeriesBuffer response) {
		dispatcher.routeOrderMessage(response);
	}

	public final void updateWorkspaces(final ItemsMessage itemsMessage) {
		// The message count is read as a request id, and only -1 rebuilds entries.
		TaggedValue[] items = itemsMessage.getItems();
		int requestId = itemsMessage.getCount();
		Workspace ws_ = null;
		for(Workspace ws : AppEnvironment2.getInstance().getNetworkConfig().getWorkspaces()){
			WorkspaceDTO glw = ws.getBasicWorkspace();
			if (-1 == requestId) {
				// The entry keyed by the workspace's own name is kept, so it can be put back first
				// after the rebuild.
				WorkspaceInstrument exists = ws.getEntries().findByKey(glw.getName3());
				final String key = glw.getName3(); 
				// The code must contain "|". The part after the first bar names the instruments,
				// so "A|B|C" gives "B".
				if (!glw.getCode().contains("|")) {
					Log.e("WKS", "No symbol for " + key);
				} else {
				String name2 = glw.getCode().split("\\|")[1];
				ws.getEntries().refresh();
				//retrieve workspace key
				final WorkspaceDTO parent = AppEnvironment2.getInstance().getNetworkConfig().findStudy(glw.getParent());
				// The workspace's own key is used, else the parent study's, else null.
				String wsKey = glw.getWorkspaceKey() != null ? glw.getWorkspaceKey() : parent != null ? parent.getWorkspaceKey() : null;
				for (TaggedValue w : items) {
					// Each item becomes a non-custom instrument with two decimals, parsed against
					// the session settings and appended.
					WorkspaceInstrument ins = new WorkspaceInstrument(WorkspaceInstrument.buildKey(w.value, name2), w.key, AppEnvironment2.getInstance().getLogger());
					ins.setInstrumentType(w.kind);
					ins.setCustom(false);
					ins.setAllDecimals(2);
					ins.parseAttributes(wsKey, AppEnvironment2.getInstance().getSession().getSettings());
					ws.getEntries().addEntry(ins);
				}
				ws.getEntries().setOrder(WorkspaceInstrument.DEFAULT_ORDER);
				// The kept entry is reinserted at position 0 after ordering, so it stays on top.
				if (exists != null) {
					ws.getEntries().insertEntry(0, exists);
				}	
				}
			// ws_ ends as the last workspace visited when the id is -1, and stays null otherwise.
			ws_ = ws;		
			}
		}
		
	UserAccount account = AppEnvironment2.getInstance().getCallback();
	// The default is saved only when the account has an email and an application context exists.
	if(account.getEmail() != null && AbstractBaseApplication.appContext != null){
	WorkspacePrefs.saveWorkspaceDefault(ws_,UserWorkspaceStore.getUserPreferences(AbstractBaseApplication.appContext, account));
	}
	}


}
