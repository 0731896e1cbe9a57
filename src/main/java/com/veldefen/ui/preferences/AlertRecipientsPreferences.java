/*
 * Preference screen for choosing the recipients of alerts. After the base class check passes,
 * onCreate inflates the preferences, puts an action bar above the list and, unless the account
 * settings are restricted, lists the saved contacts and wires the add row to a selection dialog.
 * The dialog's candidates are rebuilt on every use by loadAlertContacts, and contactNames holds
 * their labels in the same order. Saving runs off the main thread through SaveContactsTask, which
 * reads contactViews and cancelRequested from this object. It starts on back press, on the home
 * button and after a contact is edited.
 */
package com.veldefen.ui.preferences;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.veldefen.alerts.component.AlertContact;
import com.veldefen.alerts.component.ContactFields;
import com.veldefen.alerts.component.Device;
import com.veldefen.datastorage.notifications.DevicePushSourceStatus;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.actionbar.ActionBarDelegate.ActionBarLayoutParams;
import com.veldefen.ui.actionbar.ActionBarView;
import com.veldefen.ui.actionbar.ActionBarViewDelegate;
import com.veldefen.ui.alert.ContactView;
import com.veldefen.ui.prefs.ContactPreference;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import unnamed.AlertSettings;
import unnamed.AppNavigation;
import unnamed.AccountPreferences;
import unnamed.PrefResIds;
import unnamed.PushDeviceManager;
import unnamed.ResourceIds4;
import unnamed.StringRes;
import unnamed.StringUtils3;
import unnamed.ThemedAlertDialog;
import unnamed.ThemedArrayAdapter;

public class AlertRecipientsPreferences extends BasePreferenceActivity {

    public SharedPreferences sharedPrefs;
    public AccountPreferences prefsHelper;
    /**
     * Candidate contacts for the selection dialog. Email entries come first, then devices. A
     * dialog position is used directly as an index into this vector.
     */
    public Vector alertContacts = new Vector();
    /**
     * Labels shown in the selection dialog, in the same order as the entries they were built from.
     */
    public CharSequence[] contactNames;
    /**
     * Views of the contacts currently chosen. loadAlertContacts reads them to leave out devices
     * already in use, and SaveContactsTask reads them to build the list it stores.
     */
    public Vector contactViews = new Vector();
    public Preference addContactPreference;
    public PreferenceCategory contactCategory;
    /**
     * Each save call replaces this with a newly started thread.
     */
    public Thread saveThread;
    /**
     * Volatile because the save thread reads it. SaveContactsTask checks it before and after each
     * validation, and on seeing true it resets it to false and stops without writing.
     */
    public volatile boolean cancelRequested;
    /** The bar setupActionBar adds above the list; refreshActionBar updates it in place. */
    public ActionBarView actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// When the check fails, a move to the splash screen is queued and none of the setup below
	// runs.
	if (checkAndRedirect()) {
	    addPreferencesFromResource(PrefResIds.PREFS_ALERT_RECIPIENTS);
	    setupActionBar();
	    // The background goes on the list's parent, or on the list itself when it has no parent.
	    View parentView = (View) getListView().getParent();
	    if (parentView == null) {
		parentView = getListView();
	    }
	    parentView.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());
	    prefsHelper = new AccountPreferences(this, getServices().getSettings());
	    sharedPrefs = prefsHelper.getPrefs();
	    addContactPreference = findPreference("prefsAddAlertContact");
	    contactCategory = (PreferenceCategory) findPreference("prefsCategoryAlertContacts");
	    // On a restricted account no contacts are loaded or listed, and the add row is disabled
	    // and shows the locked summary instead.
	    if (!getServices().getSettings().isRestricted()) {
		loadAlertContacts();
		addSavedContactPreferences();
		addContactPreference.setOrder(100);
		addContactPreference
			.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			    @Override
			    public boolean onPreferenceClick(Preference preference) {
				// Add mode: there is no existing contact view to update.
				showAddContactDialog(false, null);
				return true;
			    }

			});
	    } else {
		addContactPreference.setEnabled(false);
		addContactPreference.setSummary(AbstractBaseApplication.resources.getString(StringRes.CONTACTS_LOCKED_SUMMARY));
	    }
	}
    }

    /**
     * Loads (or reloads) the available alert contacts into memory: one e-mail
     * contact per e-mail slot and every device that is not skipped or already
     * in use by a contact view.
     */
    public void loadAlertContacts() {
	// Cleared first so that repeated calls rebuild the list instead of growing it.
	alertContacts.clear();
	// One email entry per email label, whatever addresses have been entered.
	for (int i = 0; i < AlertSettings.EMAIL_LABELS.length; i++) {
	    alertContacts.add(new AlertContact(ContactFields.EMAIL_ADDRESS));
	}
	List devices = PushDeviceManager.getInstance().getActiveDevices();
	for (int i = 0; i < devices.size(); i++) {
	    Device device = (Device) devices.get(i);
	    List pushSourceStatus = device.getPushSourceStatus();
	    boolean skipDevice = false;
	    for (int j = 0; j < pushSourceStatus.size(); j++) {
		DevicePushSourceStatus pss = (DevicePushSourceStatus) pushSourceStatus.get(j);
		int pushSourceId = pss.getPushSourceId();
		boolean isActive = pss.isActive();
		// A device is dropped if any of its push source entries has id 1 and is inactive. Devices
		// with no such entry are kept.
		if (pushSourceId == 1 && !isActive) {
		    skipDevice = true;
		    break;
		}
	    }
	    if (skipDevice) {
		continue;
	    }
	    // A device is also dropped when a contact view already has a device with the same id
	    // selected.
	    for (int j = 0; j < contactViews.size(); j++) {
		ContactView contactView = (ContactView) contactViews.elementAt(j);
		if (contactView.getSelectedContact().getDevice() != null
			&& contactView.getSelectedContact().getDevice().getDeviceId() == device.getDeviceId()) {
		    skipDevice = true;
		    break;
		}
	    }
	    if (skipDevice) {
		continue;
	    }
	    alertContacts.add(new AlertContact(ContactFields.DEVICE, device));
	}

    }

    public SharedPreferences getSharedPrefs() {
	return sharedPrefs;
    }

    public final void setupActionBar() {
	// The list's parent must be a ViewGroup, because the bar and the divider are inserted into it.
	ViewGroup parent = (ViewGroup) getListView().getParent();
	parent.setPadding(0, 0, 0, 0);
	actionBar = new ActionBarView(this);
	// The bar goes in at index 0 above the list, 48 dp tall. For example, at density 2.0 it is 96
	// px.
	parent.addView(actionBar, 0, new ActionBarLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
		(int) (48 * AbstractBaseApplication.density)));
	// Add a line between the action bar and the list below.
	View line = new View(this);
	line.setBackgroundColor(AppNavigation.getAppState().getPrimaryColor());
	// The divider goes in at index 1, between the bar and the list, 1 dp tall.
	parent.addView(line, 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
		(int) (1 * AbstractBaseApplication.density)));
	ActionBarViewDelegate delegate = new ActionBarViewDelegate(actionBar);
	delegate.setOnNavigationListener(new ActionBarView.HomeClickListener() {

	    @Override
	    public boolean onHomeClicked(View v) {
		// The home button saves in the background, just as back press does.
		saveDefaultContacts(false);
		return false;
	    }
	});
	delegate.setDisplayOptions(14);
	delegate.setSubtitle(AbstractBaseApplication.resources.getString(StringRes.ALERT_RECIPIENTS_TITLE));
    }

    /**
     * Updates the bar added by setupActionBar after the contacts changed: it is shown again unless
     * hidden is set, and its items are redrawn. No second bar is added.
     */
    public void refreshActionBar(boolean hidden) {
	// Nothing to update until setupActionBar has created the bar.
	if (actionBar == null) {
	    return;
	}
	if (hidden) {
	    actionBar.hide();
	} else {
	    actionBar.show();
	}
	actionBar.updateViews();
    }

    /**
     * Adds the saved contact preferences to this screen, or the active device
     * if no contacts have been saved.
     */
    public void addSavedContactPreferences() {
	// The saved contacts are a Base64-serialised Vector stored under this key, written by
	// SaveContactsTask.
	String serialized = sharedPrefs.getString("DEFAULT_ALERT_CONTACTS", null);
	Vector savedContacts = null;
	if (serialized != null) {
	    savedContacts = (Vector) StringUtils3.deserializeFromBase64(serialized);
	}
	// With no stored string, or a null result from deserialising it, only the active device is
	// listed, and nothing is listed if there is no active device. A stored but empty vector adds
	// no rows.
	if (savedContacts == null) {
	    final Device activeDevice = PushDeviceManager.getInstance().getActiveDevice();
	    if (activeDevice != null) {
		AlertContact alertContact = new AlertContact(ContactFields.DEVICE, activeDevice);
		ContactPreference contactPref = new ContactPreference(AlertRecipientsPreferences.this, alertContact);
		contactCategory.addPreference(contactPref);
	    }
	} else {
	    for (int i = 0; i < savedContacts.size(); i++) {
		final AlertContact savedContact = (AlertContact) savedContacts.elementAt(i);
		ContactPreference contactPref = new ContactPreference(this, savedContact);
		contactCategory.addPreference(contactPref);
	    }
	}
    }

    /**
     * Updates the list of contact names that populates the list of available
     * alert contacts.
     */
    public void updateContactNames() {
	// Update internal data store.
	Vector newNames = new Vector();
	int i;
	boolean isSelected;
	// Reloading first makes the labels match the current contact views.
	loadAlertContacts();
	Iterator it = alertContacts.iterator();
	while (it.hasNext()) {
	    AlertContact contact = (AlertContact) it.next();
	    switch (contact.getContactField()) {
	    case EMAIL_ADDRESS:
		// Every email entry gets the same label, the name of the email field.
		newNames.add(ContactFields.EMAIL_ADDRESS.toString());
		break;
	    case DEVICE:
		isSelected = false;
		for (i = 0; i < contactViews.size(); i++) {
		    ContactView cv = (ContactView) contactViews.elementAt(i);
		    // A device gets a label only if no view has a device with the same id selected.
		    // Entries whose device is null get no label.
		    if (cv.getSelectedContact().getContactField() == ContactFields.DEVICE
			    && cv.getSelectedContact().getDevice() != null && contact.getDevice() != null
			    && cv.getSelectedContact().getDevice().getDeviceId() == contact.getDevice().getDeviceId()) {
			isSelected = true;
		    }
		}
		if (contact.getDevice() != null && !isSelected) {
		    newNames.add(contact.getDevice().getDeviceName());
		}
		break;
	    }
	}
	// Copies the labels into the array in list order.
	contactNames = new CharSequence[newNames.size()];
	i = 0;
	Iterator iterator = newNames.iterator();
	while (iterator.hasNext()) {
	    contactNames[i] = (CharSequence) iterator.next();
	    i++;
	}
    }

    /**
     * Saves the contacts of all current contact views as the default alert
     * contacts. This method starts an asynchronous thread which validates the
     * contacts before saving them.
     */
    public synchronized void saveDefaultContacts(boolean finishActivity) {
	// Each call starts a separate thread. The method's lock covers only creating and starting that
	// thread, not the save itself.
	saveThread = new Thread(new SaveContactsTask(this));
	saveThread.start();
    }

    @Override
    public void onBackPressed() {
	// The save thread is started before the activity finishes, and it keeps a reference to this
	// activity through the task.
	saveDefaultContacts(false);
	super.onBackPressed();
    }

    /**
     * Displays (shows) a dialog allowing the user to select from the available
     * contacts to add a contact to. Devices already in use are left out.
     * 
     * @param editing
     *            Indicates whether we are currently editing an existing
     *            {@link ContactPreference}
     * @param cv
     *            If we are editing an existing {@link ContactPreference}, this
     *            points to the {@link ContactView} of the existing contact.
     */
    public void showAddContactDialog(boolean editing, final ContactView cv) {
	AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
		ThemedAlertDialog.getThemeResId()));
	Vector newNames = new Vector();
	int i;
	boolean isSelected;
	// The same steps as updateContactNames: reload the candidates, then label each email entry and
	// each device not already selected.
	loadAlertContacts();
	Iterator it = alertContacts.iterator();
	while (it.hasNext()) {
	    AlertContact contact = (AlertContact) it.next();
	    switch (contact.getContactField()) {
	    case EMAIL_ADDRESS:
		newNames.add(ContactFields.EMAIL_ADDRESS.toString());
		break;
	    case DEVICE:
		isSelected = false;
		for (i = 0; i < contactViews.size(); i++) {
		    ContactView contactView = (ContactView) contactViews.elementAt(i);
		    if (contactView.getSelectedContact().getContactField() == ContactFields.DEVICE
			    && contactView.getSelectedContact().getDevice() != null && contact.getDevice() != null
			    && contactView.getSelectedContact().getDevice().getDeviceId() == contact.getDevice()
				    .getDeviceId()) {
			isSelected = true;
		    }
		}
		if (contact.getDevice() != null && !isSelected) {
		    newNames.add(contact.getDevice().getDeviceName());
		}
		break;
	    }
	}
	contactNames = new CharSequence[newNames.size()];
	i = 0;
	it = newNames.iterator();
	while (it.hasNext()) {
	    contactNames[i] = (CharSequence) it.next();
	    i++;
	}
	ThemedArrayAdapter contactAdapter = new ThemedArrayAdapter(this, ResourceIds4.DIALOG_LIST_ITEM, contactNames);
	if (editing) {
	    // Edit mode: no item is preselected (-1). The clicked position is applied to the existing
	    // view, removed from the candidates and saved at once.
	    builder.setSingleChoiceItems(contactAdapter, -1, new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int item) {
		    cv.selectContact((AlertContact) alertContacts.elementAt(item));
		    alertContacts.remove(item);
		    saveDefaultContacts(false);
		    dialog.dismiss();
		}
	    });
	    builder.create().show();
	} else {
	    // With exactly one label there is no dialog: the first candidate is added straight away.
	    if (contactNames.length == 1) {
		final ContactPreference contactPref = new ContactPreference(this, (AlertContact) alertContacts.get(0));
		contactCategory.addPreference(contactPref);
	    } else {
		builder.setSingleChoiceItems(contactAdapter, -1, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int item) {
			final ContactPreference contactPref = new ContactPreference(
				AlertRecipientsPreferences.this, (AlertContact) alertContacts.get(item));
			AlertRecipientsPreferences.getContactCategory(AlertRecipientsPreferences.this).addPreference(
				contactPref);
			// Adding a row does not save it. Saving waits for back or home. Removing the entry
			// only affects this dialog's list, because the next dialog reloads the candidates.
			alertContacts.remove(item);
			dialog.dismiss();
		    }
		});
		builder.create().show();
	    }
	}
    }

    /**
     * Lets the dialog's click listener reach the category through a static call.
     */
    public static PreferenceCategory getContactCategory(AlertRecipientsPreferences preferences) {
	return preferences.contactCategory;
    }

}
