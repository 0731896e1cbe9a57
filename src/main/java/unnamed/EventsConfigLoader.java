/*
 * Counts app launches in user preferences and, when events are enabled in resources, parses the
 * events configuration named by configName and installs it as the AppEnvironment2 delegate.
 * doInBackground delegates to loadEvents, and onPostExecute passes its result to onEventsLoaded.
 * Only a true result makes the AnnouncementManager check announcements. configSource is optional:
 * when present, it is asked for a stream and receives the parsed configuration for saving.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.veldefen.core.config.events.EventXmlParser;
import com.veldefen.ui.BaseApplication;
import com.veldefen.ui.views.editableTabs.EditableTabHost;

import java.io.InputStream;

public class EventsConfigLoader extends ThreadPoolTask<Void, Void, Boolean> {
    public String configName;
    public Context context;
    public BaseTradingSession appSettings;
    public EditableTabHost tabHost;
    public UserConfigStorage configSource;
    
	/**
	 * Built in the constructor from the same context, settings and tab host; used only after a
	 * successful load.
	 */
	public AnnouncementManager tabLoader;
    
	/**
	 * Create a new instance and set the context for get resources and files
	 */
	public EventsConfigLoader(Context context, String launchFile, UserConfigStorage configSource, BaseTradingSession appSettings, EditableTabHost tabHost) {
		this.configSource = configSource;
		this.context = context;
		this.appSettings = appSettings;
		this.configName = launchFile;
		this.tabHost = tabHost;

		// The cast requires the context passed in to be an Activity, otherwise construction fails
		// with a ClassCastException.
		this.tabLoader = new AnnouncementManager((Activity)this.context, this.appSettings, this.tabHost);
	}
	
	/**
	 * Counts the app launches and loads the events configuration
	 */
	public Boolean loadEvents(Void... router) {
		/** Add +1 to the counter each time the app runs */
		SharedPreferences prefs = UserWorkspaceStore.getUserPreferences(context, appSettings.getSettings());
		SharedPreferences.Editor editor = prefs.edit();
		// The counter defaults to 0 when absent, so the first run stores 1 and a stored 4 becomes
		// 5.
		long launchTimes = prefs.getLong("ANNOUNCEMENT_APPRUNS", 0);
		editor.putLong("ANNOUNCEMENT_APPRUNS", ++launchTimes);
		/** If it's the first time, create timestamp */		
		if (prefs.getLong("ANNOUNCEMENT_FIRSTLAUNCH", 0) == 0)
			editor.putLong("ANNOUNCEMENT_FIRSTLAUNCH", System.currentTimeMillis());		
		// The commit happens before the eventsEnabled check, so launches are counted even when
		// events are disabled. Failures here are outside the try and are not caught below.
		editor.commit();

        if (!context.getResources().getBoolean(PrefKeys.eventsEnabled)) {
            return false;
        }

		try {
			EventXmlParser parser = new EventXmlParser();
			ItemBatch config = null;
			
			/** Only parsed while a local config stream is available */			
			if (this.configSource != null) {
				InputStream abis = null;

                // The stream is closed in the finally block even when parsing throws.
                abis = this.configSource.openConfigEvents();
                if (abis != null) {
                    try {
                        config = parser.parse2(this.configName);
                    }
                    finally {
                        abis.close();
                        abis = null;
                    }
                }
			}

			BaseApplication app = (BaseApplication) context.getApplicationContext();

            // Both branches parse configName again, and a null result returns false before any
            // delegate is set or anything is saved.
            if (config != null) {
                config = parser.parse2(this.configName);
                if (config == null) {
                    return false;
                }
                AppEnvironment2.getInstance().setDelegate(config);

                if (this.configSource != null) {
                    this.configSource.saveConfigEvents(config);
                }
            } else {
                config = parser.parse2(this.configName);

                if (config == null) {
                    return false;
                }
                AppEnvironment2.getInstance().setDelegate(config);

                if (this.configSource != null) {
                    this.configSource.saveConfigEvents(config);
                }
            }

			return true;
		} catch (Exception x) {
			AndroidLogger.logErrorWithTag("AndroidMobile", "Exception while downloading and parsing the events configuration file.", x);
		}
		return false;
	}
	
	public void onEventsLoaded(Boolean result) {
		super.onPostExecute(result);

        // result is unboxed here, so only an explicit true triggers the announcement check.
        if (result) {
            tabLoader.checkAnnouncements();
        }
	}

    @Override
    public Boolean doInBackground(Void... params) {
        return EventsConfigLoader.this.loadEvents(params);
    }

    @Override
    public void onPostExecute(Boolean result) {
        onEventsLoaded(result);
    }
}
