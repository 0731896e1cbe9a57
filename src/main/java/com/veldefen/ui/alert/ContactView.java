/*
 * Builds a recipient picker for alerts: an inflated layout with a spinner of contacts (email
 * entries first, then one entry per active push device), an email text field, a status icon and an
 * info icon. The constructor inflates the layout, `initViews` looks up the views, fills the
 * adapter and builds the info dialog, then `setupListeners` wires text, focus, touch, selection
 * and click handlers. That order is required because the listeners attach to views that
 * `initViews` assigns. Two fields carry state between the listeners, `validateContact` and
 * `selectContact`: `emailAddress` holds the last typed text, and `deviceDisabled` decides whether
 * the email field stays visible for a device choice.
 */
package com.veldefen.ui.alert;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.veldefen.alerts.component.AlertContact;
import com.veldefen.alerts.component.ContactFields;
import com.veldefen.alerts.component.Device;
import com.veldefen.bridge.Alert;
import com.veldefen.datastorage.notifications.DevicePushSourceStatus;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.preferences.AlertRecipientsPreferences;
import com.veldefen.ui.views.HoloEditText;
import com.veldefen.ui.views.HoloSpinner;
import com.veldefen.ui.views.HoloSpinnerItem;

import java.util.List;

import unnamed.AlertSettings;
import unnamed.AppNavigation;
import unnamed.PushDeviceManager;
import unnamed.ResourceIds2;
import unnamed.ResourceIds4;
import unnamed.StringRes;
import unnamed.ThemedAlertDialog;
import unnamed.ViewIds;

/**
 * The inflated layout is kept in `rootView`; the constructor does not add it to this View or to
 * `parent`.
 */
public class ContactView extends View {
	public RelativeLayout containerLayout;
	public View rootView;
	public HoloSpinner contactSpinner;
	public HoloEditText emailEditText;
	public ImageView infoIcon;
	public ImageView statusIcon;
	public ArrayAdapter contactAdapter;
	/**
	 * Set on every text change in the email field; it stays null until the first change, which
	 * `validateContact` reports as a required email.
	 */
	public String emailAddress;
	public boolean multiSelect;
	public ThemedAlertDialog alertDialog;
	/**
	 * True when the selected device has push source id 1 inactive, or is unknown to the adapter or
	 * has id -1; the email field then stays visible with the unavailable hint instead of being
	 * hidden.
	 */
	public boolean deviceDisabled;
	
	public LayoutInflater inflater;
	
	public final String emailPattern = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}";
	public final String namePattern = "[a-zA-Z][a-zA-Z0-9_.]*";

	public ContactView(Context context, boolean isAlerts, ViewGroup parent, boolean multiselect) {
		super(context);
		
		this.multiSelect = multiselect;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With `attachToRoot` false, `parent` only supplies layout parameters.
		rootView = inflater.inflate(ResourceIds4.contactView, parent, false);
		// `INVISIBLE` hides the status icon but still reserves its space in the layout.
		if (!isAlerts)
			rootView.findViewById(ViewIds.contactStatusIcon).setVisibility(View.INVISIBLE);
		
		// Must run before `setupListeners`, which uses the view fields assigned here.
		initViews(context);
		
		setupListeners();
	}
	
	/**
	 * For inflater use
	 */
	public ContactView(Context context, AttributeSet attrs) {
		// Instances made this way leave `rootView` and every view field null, so the other methods
		// would fail on them.
		super(context, attrs);
	}

	/**
	 * For inflater use
	 */
	public ContactView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Rebuilds the contact list and restores the current selection.
	 */
	public void refreshContacts() {
		// The selection is captured before the adapter is cleared so it can be restored at the
		// end.
		AlertContact selectedContact = (AlertContact) contactSpinner.getSelectedItem();

		
		// Update the selected contact with the current device data
		List<Device> devices = PushDeviceManager.getInstance().getActiveDevices();
		deviceLoop:
		for (Device d : devices) {
			// A matching device id replaces the selected contact's device with the freshly fetched
			// `Device`, so the status check below uses current data.
			if (contactSpinner.getSelectedItem() != null 
					&& ((AlertContact) contactSpinner.getSelectedItem()).getDevice() != null
					&& ((AlertContact) contactSpinner.getSelectedItem()).getDevice().getDeviceId() == d.getDeviceId()) {
				selectedContact.setDevice(d);
				
				List<DevicePushSourceStatus> statuses = d.getPushSourceStatus();
				for (DevicePushSourceStatus status : statuses) {
					int PushSourceId = status.getPushSourceId();
					boolean isActive = status.isActive();
					// Source 1 inactive, e.g. statuses [{id 1, active false}]: the field is shown,
					// `deviceDisabled` becomes true and the outer loop continues, skipping the
					// reset below.
					if (PushSourceId == 1 && !isActive) {
						emailEditText.setVisibility(View.VISIBLE);
						deviceDisabled = true;
						continue deviceLoop;
					}
				}
				// Reached only when no status had source id 1 inactive.
				emailEditText.setVisibility(View.INVISIBLE);
				deviceDisabled = false;
			}
		}
		
		// The rebuilt list places the email entries before the devices, so item 0 is an email
		// entry whenever `EMAIL_LABELS` is non-empty; `selectContact` and the text watcher both
		// write the address into item 0.
		contactAdapter.clear();
		
		for (String email : AlertSettings.EMAIL_LABELS) {
			contactAdapter.add(new AlertContact(ContactFields.EMAIL_ADDRESS));
		}
		
		for (Device d : devices) {
			contactAdapter.add(new AlertContact(ContactFields.DEVICE, d));
		}
		
		// A selected device that is no longer active is appended back by `selectContact`.
		if (selectedContact != null)
			selectContact(selectedContact);
	}
	
	/**
	 * Never returns null: with nothing selected, a new email-type contact without an address is
	 * returned.
	 */
	public AlertContact getSelectedContact() {
		if (contactSpinner.getSelectedItem() != null)
			return (AlertContact) contactSpinner.getSelectedItem();
		else
			return new AlertContact(ContactFields.EMAIL_ADDRESS);
	}
	
	public final void initViews(Context context) {
		// Get handles, set presets
		emailEditText = (HoloEditText) rootView.findViewById(ViewIds.contactEmail);
		emailEditText.setTextColor(AppNavigation.getTheme().getTextColor());
		emailEditText.setHintTextColor(AppNavigation.getTheme().getHintColor());
		containerLayout = (RelativeLayout) rootView.findViewById(ViewIds.contactContainer);
		contactSpinner = (HoloSpinner) rootView.findViewById(ViewIds.contactSpinner);
		statusIcon = (ImageView) rootView.findViewById(ViewIds.contactStatusIcon);
		infoIcon = (ImageView) rootView.findViewById(ViewIds.contactInfoIcon);
		emailEditText.setHint(AbstractBaseApplication.appContext.getString(StringRes.contactEmailHint));

		// Recolours each closed-spinner item with the theme text colour; dropdown rows come from
		// `getDropDownView` and are not recoloured here.
		contactAdapter = new ArrayAdapter(context, ResourceIds4.spinnerItem) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                if (v instanceof HoloSpinnerItem) {
                    HoloSpinnerItem spinnerItemFF = (HoloSpinnerItem)v;
                    spinnerItemFF.setTextColor(AppNavigation.getTheme().getTextColor());
                }
                return v;
            }
		};
		contactAdapter.setDropDownViewResource(ResourceIds4.spinnerDropdownItem);
		// Runs before the adapter is attached, so the spinner has no selected item yet and this
		// call only fills the list.
		refreshContacts();
		contactSpinner.setAdapter(contactAdapter);
		
		// The dialog is built once; the selection listener swaps its message between the device
		// and email texts, and `infoIcon` shows it.
		alertDialog = new ThemedAlertDialog(context);
		alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
		alertDialog.setMessage(AbstractBaseApplication.appContext.getString(StringRes.contactInfoMessage));
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, AbstractBaseApplication.appContext.getString(StringRes.dialogOk), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
			
		});
	}
	
	/**
	 * Nothing selected returns false without any toast or colour change. `showToast` controls the
	 * toasts, and `setEditTextColor` sets the field's error or normal background; device failures
	 * return before the background is touched.
	 */
	public boolean validateContact(boolean showToast, boolean setEditTextColor) {
		AlertContact contact = (AlertContact) contactSpinner.getSelectedItem();
		if (contact == null) {
			return false;
		}
		
		switch (contact.getContactField()) {
		case EMAIL_ADDRESS:
			boolean emailValid = false;
			// The email check uses the last typed text, not the address stored in the item. An
			// empty string is non-null, so it reaches the pattern check and gets the invalid
			// toast.
			if (emailAddress == null) {
				emailValid = false;
				if (showToast)
					Toast.makeText(AbstractBaseApplication.appContext, AbstractBaseApplication.appContext.getString(StringRes.emailRequired), 
							Toast.LENGTH_SHORT).show();
			} else if (!emailAddress.matches(emailPattern)) {
				emailValid = false;
				if (showToast)
					Toast.makeText(AbstractBaseApplication.appContext, AbstractBaseApplication.appContext.getString(StringRes.emailInvalid), 
							Toast.LENGTH_LONG).show();
			} else {
				emailValid = true;
			}
			
			if (!emailValid) {
				if (setEditTextColor)
					setEditTextValid(false);
				
				return false;
			}
			break;
			
		case DEVICE:
			// -1 is the id `selectDeviceById` gives a device it could not find.
			if (contact.getDevice() == null || contact.getDevice().getDeviceId() == -1) {
				return false;
			}
			break;

		default:
			break;
		}

		// All is good! Let's proceed
		if (setEditTextColor)
			setEditTextValid(true);
		
		return true;
	}
	
	/**
	 * `resetBackground` restores the normal look; otherwise the error drawable is applied.
	 */
	public void setEditTextValid(boolean isValid) {
		if (isValid)
			emailEditText.resetBackground();
		else
			emailEditText.setBackgroundResource(ResourceIds2.editTextError);
	}
	
	/**
	 * Device contacts are shown as available or unavailable; email contacts are loaded into the
	 * first adapter entry.
	 */
	public void selectContact(AlertContact c) {
		switch (c.getContactField()) {
		case DEVICE:
			
			boolean deviceExistsInAdapter = false;
			
			// Membership uses `equals` against every item; the loop only sets the flag and does
			// not stop early.
			for (int i = 0; i < contactAdapter.getCount(); i++) {
				if (c.getDevice() != null && c.equals(contactAdapter.getItem(i)))
					deviceExistsInAdapter = true;
			}
			
			// Starts from the available state, then the status loop and the id check may switch it
			// to unavailable.
			if (deviceExistsInAdapter) {
				
				emailEditText.setVisibility(View.INVISIBLE);
				deviceDisabled = false;

				Device selectedDevice = c.getDevice();

				List<DevicePushSourceStatus> statuses = selectedDevice.getPushSourceStatus();
				for (DevicePushSourceStatus status : statuses) {
					int PushSourceId = status.getPushSourceId();
					boolean isActive = status.isActive();

					// The break stops at the first inactive source 1; other sources do not affect
					// availability.
					if (PushSourceId == 1 && !isActive) {
						emailEditText.setHint(StringRes.deviceUnavailableHint);
						emailEditText.setVisibility(View.VISIBLE);
						emailEditText.setEnabled(false);
						deviceDisabled = true;
						break;
					}

				}

				// Id -1 marks the device unavailable even when all its sources are active.
				if (selectedDevice.getDeviceId() == -1) {
					emailEditText.setHint(AbstractBaseApplication.appContext.getString(StringRes.deviceUnavailableHint));
					emailEditText.setVisibility(View.VISIBLE);
					emailEditText.setEnabled(false);
					deviceDisabled = true;
				}

			} else {
				// An unknown device is appended so it can be selected and shown as unavailable. A
				// later call with an equal contact finds it and does not append it again.
				contactAdapter.add(c);
				
				emailEditText.setHint(StringRes.deviceUnavailableHint);
				emailEditText.setVisibility(View.VISIBLE);
				emailEditText.setEnabled(false);
				
				deviceDisabled = true;
			}
			
			// `getPosition` also matches by `equals`, so it finds the item in both branches.
			contactSpinner.setSelection(contactAdapter.getPosition(c));

			break;
			
		case EMAIL_ADDRESS:
			((AlertContact) contactAdapter.getItem(0)).setEmail(c.getEmail());
			contactSpinner.setSelection(0);
			emailEditText.setHint(StringRes.emailAddressHint);
			emailEditText.setText(c.getEmail());
			emailEditText.setTextColor(AppNavigation.getTheme().getTextColor());
			emailEditText.setVisibility(View.VISIBLE);
			emailEditText.setEnabled(true);

			break;

		default:
			break;
		}
	}
	
	/**
	 * Searches active devices, then inactive ones. If neither has the id, e.g. 7 absent from both,
	 * it builds Device(-1, name, token, type), which `selectContact` shows as unavailable and
	 * `validateContact` rejects.
	 */
	public void selectDeviceById(int deviceId, String deviceName, String deviceToken, String deviceType) {
		List<Device> devices = PushDeviceManager.getInstance().getActiveDevices();
		for (Device d : devices) {
			if (deviceId == d.getDeviceId()) {							
				AlertContact tempContact = new AlertContact(ContactFields.DEVICE, d);
				selectContact(tempContact);
				return;
			}
		}
		
		devices = PushDeviceManager.getInstance().getInactiveDevices();
		for (Device d : devices) {
			if (deviceId == d.getDeviceId()) {
				AlertContact tempContact = new AlertContact(ContactFields.DEVICE, d);
				selectContact(tempContact);
				return;
			}
		}
		
		Device d = new Device(-1, deviceName, deviceToken, deviceType);
		AlertContact tempContact = new AlertContact(ContactFields.DEVICE, d);
		selectContact(tempContact);
	}
	
	public final void setupListeners() {
		emailEditText.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
				// Each edit stores the text and validates it without toasts but with the error
				// background. Only a valid address is copied into item 0.
				emailAddress = s.toString();
				
				if (validateContact(false, true)) {
					((AlertContact) contactAdapter.getItem(0)).setEmail(emailAddress);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
		});
		
		emailEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

			// Validate the contact whenever the focus changes
			public void onFocusChange(View v, boolean hasFocus) {
				// Both gaining and losing focus validate; on losing focus a valid contact also
				// refreshes the preferences screen's action bar.
				if (hasFocus) {
					// Has focus.
					validateContact(false, true);
				} else {
					// Lost focus.
					if (validateContact(false, true) && AppNavigation.getCurrentActivity() instanceof AlertRecipientsPreferences) {
						((AlertRecipientsPreferences)AppNavigation.getCurrentActivity()).refreshActionBar(false);
					}
				}
			}
			
		});
		
		contactSpinner.setOnTouchListener(new OnTouchListener() {

			// Returning true consumes every event, so the spinner's own `onTouchEvent` never runs.
			// The pressed state is set by hand, and on release the preferences screen opens its
			// add-contact dialog for this view.
			public boolean onTouch(View v, MotionEvent event) {
				
			    switch (event.getAction()) {
			    case MotionEvent.ACTION_DOWN:
					contactSpinner.setPressed(true);
					break;
			           
			    case MotionEvent.ACTION_UP:
					contactSpinner.setPressed(false);
					
					if (AppNavigation.getCurrentActivity() instanceof AlertActivity) {
					} else if (AppNavigation.getCurrentActivity() instanceof AlertManagerActivity) {
						((AlertListView) ((AlertManagerActivity) AppNavigation.getCurrentActivity()).getPages().get(Alert.AlertType.ACTIVE)).getAdapter();
					} else if (AppNavigation.getCurrentActivity() instanceof AlertRecipientsPreferences) {
						((AlertRecipientsPreferences)AppNavigation.getCurrentActivity()).showAddContactDialog(true, ContactView.this);
					}
					
					break;
			    }  
				
				return true;
			}
			
		});
				
		contactSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView parent, View view, int position, long id) {
				// The chosen item's contact field decides the email field state and the info
				// dialog message.
				AlertContact selection = (AlertContact) contactAdapter.getItem(position);
				if (selection == null)
					return;
				
				switch (selection.getContactField()) {
				case DEVICE:

                    if (AppNavigation.getCurrentActivity() instanceof AlertRecipientsPreferences) {
                        ((AlertRecipientsPreferences)AppNavigation.getCurrentActivity()).refreshActionBar(false);
                    }

                    alertDialog.setMessage(AbstractBaseApplication.appContext.getString(StringRes.deviceContactInfo));
                    emailEditText.setEnabled(false);

                    // For a device, the field is hidden unless `deviceDisabled` is set; in that
                    // case it stays visible with the unavailable hint that `selectContact` set.
                    if (deviceDisabled == false)
                        emailEditText.setVisibility(View.INVISIBLE);

					break;
					
				// An email choice always re-enables and shows the field with the email hint.
				case EMAIL_ADDRESS:
					emailEditText.setHint(AbstractBaseApplication.appContext.getString(StringRes.emailAddressHint));
					emailEditText.setEnabled(true);
					emailEditText.setVisibility(View.VISIBLE);
					
					alertDialog.setMessage(AbstractBaseApplication.appContext.getString(StringRes.emailContactInfo));

					break;

				default:
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView parent) {
			}
			
		});
		
		statusIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle extras = AppNavigation.sharedBundle;
				if (AppNavigation.alertManagerActivity != null) {
					AlertListView alv = (AlertListView) AppNavigation.alertManagerActivity.getPages().get(Alert.AlertType.ACTIVE);
				}
			}
			
		});
		
		infoIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Shows whichever message the last spinner selection set.
				alertDialog.show();
			}
			
		});
	}
}
