/*
 * Lists the user's other push devices as rows under the prefsCategoryPushDevices category and
 * refreshes their data from a server response. When a user id is set, onCreate sends an
 * AlertMapRequest with this activity as listener, then builds the rows from the devices
 * PushDeviceManager already holds. When the response arrives, acceptEvent stores the parsed list
 * in PushDeviceManager and swaps each existing row's Device for the one with the same id.
 * Selecting the current-device entry queues navigation to PushNotificationsSettingsActivity.
 */
package com.veldefen.ui.preferences;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;

import com.veldefen.alerts.component.Device;
import com.veldefen.bridge.Alert;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.actionbar.ActionBarDelegate;
import com.veldefen.ui.actionbar.ActionBarView;
import com.veldefen.ui.actionbar.ActionBarViewDelegate;
import com.veldefen.ui.views.prefs.PushDevicePreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ActivityLauncher;
import unnamed.AnimRes;
import unnamed.AccountPreferences;
import unnamed.AlertMapRequest;
import unnamed.DrawableUtils;
import unnamed.FilteredSignal;
import unnamed.MapObjectResponse;
import unnamed.PrefResIds;
import unnamed.PushDeviceManager;
import unnamed.PreferenceStore;
import unnamed.PushSourceParser;
import unnamed.StringRes;
import unnamed.StringUtils3;
import unnamed.AppNavigation;

public class PushDevicesSettingsPreference extends BasePreferenceActivity implements FilteredSignal.FilterListener {

    public AccountPreferences preferenceManager;
    public SharedPreferences prefs;
    /**
     * Set by loadDevicePreferences; acceptEvent walks its rows.
     */
    public PreferenceCategory devicesCategory;
    /**
     * Cleared at each load of the device rows.
     */
    public List<Device> devices = new ArrayList<Device>();


    /**
     * Zeroes the padding of the list's parent, then inserts an action bar at index 0 and a fade
     * strip at index 1, above the list.
     */
    private void setupActionBar() {
        ViewGroup content = (ViewGroup) getListView().getParent();
        content.setPadding(0, 0, 0, 0);

        ActionBarView bar = new ActionBarView(this);
        // Heights are scaled by density: 48 units for the bar and 5 for the fade strip, which is
        // 96 px and 10 px at density 2.0.
        content.addView(bar, 0, new ActionBarDelegate.ActionBarLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (AbstractBaseApplication.density * 48)
        ));

        View fadeBar = new View(this);
        fadeBar.setBackgroundDrawable(DrawableUtils.createFadeDrawable(false));
        content.addView(fadeBar, 1, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (AbstractBaseApplication.density * 5F)));

        ActionBarViewDelegate wrapper = new ActionBarViewDelegate(bar);

            // The home handler returns false, reporting home clicks as not handled.
            wrapper.setOnNavigationListener(new ActionBarView.HomeClickListener() {
                @Override
                public boolean onHomeClicked(View homeView) {
                    return false;
                }
            });
            wrapper.setDisplayOptions(14);
            wrapper.setSubtitle(AbstractBaseApplication.resources.getString(StringRes.pushDevicesSubtitle));
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Everything below runs only when checkAndRedirect() returns true.
		if (this.checkAndRedirect()) {
			String userId = getServices().getSettings().getUserId();
			// The device request is sent only for a non-blank user id, before the rows are built;
			// its result comes back through acceptEvent.
			if (!StringUtils3.isBlank(userId)) {
				Alert.sendAlertRequest(new AlertMapRequest(
						userId, 
						0, 
						0,
						0,
						this));
			}
			
			preferenceManager = new AccountPreferences(this, getServices().getSettings());
			prefs = preferenceManager.getPrefs();
			addPreferencesFromResource(PrefResIds.pushDevicesSettings);

            this.getListView().setDivider(null);
            setupActionBar();
            View parent = (View) getListView().getParent();
            if (parent == null)
                parent = getListView();
            parent.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());

			// Rows are built only while devicesCategory is still null, so at most once per
			// instance from here.
			if (devicesCategory == null)
				loadDevicePreferences();
		}
	}

	/**
	 * Builds rows from the device list as it is at the time of the call. The device whose id
	 * equals the stored push device id gets no row.
	 */
	public final void loadDevicePreferences() {
		devices.clear();
		
		devicesCategory = (PreferenceCategory) findPreference("prefsCategoryPushDevices");
		
		List<Device> deviceList = PushDeviceManager.getInstance().getDevicesByIds();
		
		PushDevicePreference devicePref;
		int deviceId = PreferenceStore.getPushDeviceId(this, getServices().getSettings());
		
		// Sorts the returned list itself in place, by Device's natural order, so rows appear in
		// that order.
		Collections.sort(deviceList);
		for (Device device : deviceList) {
			if (deviceId != device.getDeviceId()) {
				// Each row is created with !isActive() as its third argument.
				devicePref = new PushDevicePreference(this, device, !device.isActive(), false);
				devicesCategory.addPreference(devicePref);
			}
		}
	}
	
	@Override
	public boolean acceptByte(int requestId, byte responseError) {
		return false;
	}

	@Override
	public boolean acceptEvent(MapObjectResponse event) {
		PushSourceParser pushSourceParser;
		// Parses the response's request id and data into devices, then sorts and stores them in
		// PushDeviceManager before any row is touched.
		pushSourceParser = new PushSourceParser(event.getRequestId(), event.getData());
		
		List<Device> newDeviceList = pushSourceParser.getDevices();
		
		Collections.sort(newDeviceList);
		
		PushDeviceManager.getInstance().storeDevices(newDeviceList);
		
		Device newDevice;
		PushDevicePreference devicePref;
		// Only existing rows are updated: a device missing from the response keeps its old data,
		// and a device new in the response gets no row. Every child of the category must be a
		// PushDevicePreference for the cast to hold.
		int count = devicesCategory.getPreferenceCount();
		for (int i = 0; i < count; ++i) {
			devicePref = (PushDevicePreference) devicesCategory.getPreference(i);
			
			for (int j = 0; j < newDeviceList.size(); ++j) {
				newDevice = newDeviceList.get(j);
				if (newDevice.getDeviceId() == devicePref.device.getDeviceId()) {
					devicePref.device = newDevice;
				}
			}
			
		}
		
		return false;
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {

        // A preference without a key is reported as unhandled.
        if (preference.getKey() == null)
            return false;
        // The current-device entry opens PushNotificationsSettingsActivity with
        // showCurrentDeviceName set to true, queued on the application as pending navigation with
        // the enter animation.
        if (preference.getKey().equals(AppPreferences.pushCurrentDeviceSettingsKey)) {
            Intent intent = new Intent();
		    intent.putExtra("showCurrentDeviceName", true);
            intent.setClass(this, PushNotificationsSettingsActivity.class);
            ((AbstractBaseApplication) getApplication()).setPendingNavigation(
                    new ActivityLauncher(
                            this,
                            intent,
                            AnimRes.enter,
                            0,
                            false));
        }
        // Every path returns false, and the superclass method is never called here.
        return false;
	}
}
