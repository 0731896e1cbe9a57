/*
 * Shows one alert contact as a preference row inside the host AlertRecipientsPreferences screen,
 * and the stored context must be that screen. onCreateView builds a ContactView once, registers it
 * in the host's contactViews list and reuses it on later calls. The view's status icon removes the
 * contact: the row leaves the contacts category, the view leaves the host list, and the host
 * reloads and saves its contacts. If an open alert request carries a tag equal to both the stored
 * push device id and the selected contact's device id, a confirm dialog appears first, and removal
 * happens only if the user confirms.
 */
package com.veldefen.ui.prefs;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.veldefen.alerts.component.AlertContact;
import com.veldefen.alerts.component.ContactFields;
import com.veldefen.alerts.component.Device;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.alert.ContactView;
import com.veldefen.ui.preferences.AlertRecipientsPreferences;

import java.util.Iterator;

import unnamed.AlertRequest;
import unnamed.AppEnvironment2;
import unnamed.ResourceIds2;
import unnamed.StringIds2;
import unnamed.ThemedAlertDialog;

public class ContactPreference
  extends Preference
{
  /**
   * Set only by the two-argument constructor; the XML constructors leave both context and contact
   * null, while later casts expect an AlertRecipientsPreferences.
   */
  public Context context;
  public PreferenceCategory contactCategory;
  public ContactView contactView;
  public AlertContact contact;
  
  public ContactPreference(Context paramContext, AlertContact paramAlertContact)
  {
    super(paramContext);
    this.context = paramContext;
    this.contact = paramAlertContact;
  }
  
  public ContactPreference(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
  }
  
  public ContactPreference(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
  }
  
  /**
   * Confirm runs the same four removal steps as the status icon click; cancel only closes the
   * dialog.
   */
  public final void showConfirmDialog(String paramString)
  {
    ThemedAlertDialog localThemedAlertDialog = new ThemedAlertDialog(this.context);
    localThemedAlertDialog.setMessage(paramString);
    localThemedAlertDialog.setButton(-1, this.context.getString(StringIds2.confirmButton), new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
      {
        ContactPreference.this.contactCategory.removePreference(ContactPreference.this);
        ((AlertRecipientsPreferences)ContactPreference.this.context).contactViews.remove(ContactPreference.this.contactView);
        ((AlertRecipientsPreferences)ContactPreference.this.context).loadAlertContacts();
        ((AlertRecipientsPreferences)ContactPreference.this.context).saveDefaultContacts(true);
      }
    });
    localThemedAlertDialog.setButton(-2, this.context.getString(StringIds2.cancelButton), new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {}
    });
    localThemedAlertDialog.show();
  }
  
  @Override
  public View onCreateView(ViewGroup paramViewGroup)
  {
    // Returning the cached view keeps repeated calls from registering the same contact twice in
    // the host's contactViews.
    if (this.contactView != null) {
      return this.contactView.rootView;
    }
    // Looked up here rather than in the constructor because findPreferenceInHierarchy can find the
    // category only once the preference is attached to a hierarchy.
    this.contactCategory = ((PreferenceCategory)findPreferenceInHierarchy("prefsCategoryAlertContacts"));
    this.contactView = new ContactView(this.context, true, paramViewGroup, false);
    this.contactView.selectContact(this.contact);
    ((AlertRecipientsPreferences)this.context).contactViews.add(this.contactView);
    // A device contact that validates is saved as a default right away, with false passed instead
    // of the true used after a removal.
    if ((this.contactView.validateContact(false, false)) && (this.contact.getContactField() == ContactFields.DEVICE)) {
      ((AlertRecipientsPreferences)this.context).saveDefaultContacts(false);
    }
    this.contactView.contactSpinner.setBackgroundResource(ResourceIds2.contactSpinnerBackground);
    this.contactView.statusIcon.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramAnonymousView)
      {
        // Falls back to -1 when no push device id has been stored.
        int deviceId = ((AlertRecipientsPreferences)ContactPreference.this.context).getSharedPrefs().getInt("PUSH_DEVICE_ID", -1);
        // The contact may not be removed while an alert still targets its device
        Iterator iterator = AppEnvironment2.getInstance().getCallback().getOpenOrders().iterator();
        while (iterator.hasNext()) {
          // Example: with a stored id of 7, a selected contact device of 7 and an open request
          // tagged "7", the dialog appears and the method stops; if the contact's device is 8, the
          // check fails and removal goes ahead directly.
          for (String tagValue : ((AlertRequest)iterator.next()).getTags()){
            int deviceTagIntValue = -1;
            Device device = ContactPreference.this.contactView.getSelectedContact().getDevice();
            if (device != null){
              deviceTagIntValue = device.getDeviceId();
            }
            // Empty tags are skipped before parsing.
            if ( (! "".equals(tagValue)) && Integer.parseInt(tagValue) == deviceId	&& deviceId == deviceTagIntValue)
            {
              showConfirmDialog(AbstractBaseApplication.resources.getString(StringIds2.contactInUseMessage));
              return;
            }
          }
        }
        ContactPreference.this.contactCategory.removePreference(ContactPreference.this);
        ((AlertRecipientsPreferences)ContactPreference.this.context).contactViews.remove(ContactPreference.this.contactView);
        ((AlertRecipientsPreferences)ContactPreference.this.context).loadAlertContacts();
        ((AlertRecipientsPreferences)ContactPreference.this.context).saveDefaultContacts(true);
      }
    });
    return this.contactView.rootView;
  }
}
