/*
 * Builds an editor for an alert's title, message and recipient list inside a given container, and
 * saves the recipient list as the user's default contacts. The constructor inflates and wires
 * everything at once from the arguments bundle, so the getters can be read as soon as construction
 * returns. Button clicks go through small static bridges into showContactPicker,
 * saveDefaultContacts and loadContacts, and all three work on contactAdapter as the single list of
 * recipients. Saving runs on a worker thread that checks each contact on the main thread in turn.
 * The running field carries each result back to the worker, and the worker posts its outcome to
 * the main handler.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.veldefen.alerts.component.AlertContact;
import com.veldefen.alerts.component.ContactFields;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.alert.notificationpanel.ContactWrapper;
import com.veldefen.ui.preferences.AppPreferences;
import com.veldefen.ui.preferences.PushDevicesSettingsPreference;
import com.veldefen.ui.views.HoloButton;
import com.veldefen.ui.views.HoloEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class AlertEditor {
    public Context context;
    public ViewGroup container;
    public View view;
    public LayoutInflater inflater;
    public Bundle arguments;
    public HoloEditText messageEdit;
    public BaseListAdapter contactAdapter;
    public HoloEditText titleEdit;
    /**
     * Set from the "alertTitleCustom" argument; when true, isTitleChanged reports a change
     * whatever the edit box holds.
     */
    public boolean customTitle;
    public TextView headerView;
    /**
     * Title from the "alertTitle" argument, kept so isTitleChanged can compare the edit box
     * against it.
     */
    public String originalTitle;
    /**
     * Written on the main thread when a contact fails validation and read by the save worker after
     * each wait; the release and acquire of the per-contact lock make that write visible to the
     * worker.
     */
    public boolean running;
    /**
     * Built once in buildView and reused by every save; the worker dismisses it when validation
     * fails, when a duplicate is found, or when the save succeeds.
     */
    public LoadingDialog progressDialog;
    public String originalMessage;

    /**
     * buildView runs here, so the bundle must already hold the alert keys it reads, and the view
     * is attached to viewPort by the time the constructor returns.
     */
    public AlertEditor(Context context, final ViewGroup viewPort, Bundle arguments, boolean isTablet) {
        this.context = context;
        this.container = viewPort;
        this.arguments = arguments;
        buildView();
    }

    public String getMessageText() {
        return messageEdit.getText().toString();
    }

    public String getTitleText() {
        return titleEdit.getText().toString();
    }

    /**
     * Returns the recipients as held by contactAdapter, which reflects picks and reloads made
     * since construction.
     */
    public List<AlertContact> getContacts() {
        return contactAdapter.getItems();
    }

    /**
     * Reads "alertTitle", "alertMessage", "alertTitleCustom" and a ContactWrapper under
     * "alertRecipients"; the wrapper must be present because getContacts is called on it directly.
     */
    public final void buildView() {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(ResourceIds4.alertEditor, container, false);
        TextView storyTitleLabel = (TextView) view.findViewById(ViewIds.titleLabel);
        ViewStyles.applyDefaultTheme(storyTitleLabel);
        storyTitleLabel.setTextColor(AppNavigation.getAppState().getTextColor());
        originalTitle = arguments.getString("alertTitle");
        List<AlertContact> alertRecipients = ((ContactWrapper) arguments.getSerializable("alertRecipients")).getContacts();
        customTitle = arguments.getBoolean("alertTitleCustom");
        titleEdit = (HoloEditText) view.findViewById(ViewIds.titleEdit);
        titleEdit.setTextSize(16);
        titleEdit.setText(originalTitle);
        originalMessage = arguments.getString("alertMessage");
        headerView = ((TextView) view.findViewById(ViewIds.messageLabel));
        ViewStyles.applyDefaultTheme(headerView);
        headerView.setTextColor(AppNavigation.getAppState().getTextColor());
        messageEdit = (HoloEditText) view.findViewById(ViewIds.messageEdit);
        messageEdit.setTextSize(16);
        messageEdit.setText(originalMessage);
        RelativeLayout contactTitleLayout = (RelativeLayout) view.findViewById(ViewIds.contactsHeader);
        contactTitleLayout.setBackgroundColor(AppNavigation.getAppState().getPalette().getHeaderBackgroundColor());
        TextView contactTitleLabel = (TextView) view.findViewById(ViewIds.contactsHeaderLabel);
        contactTitleLabel.setTextColor(AppNavigation.getAppState().getTextColor());
        ViewStyles.applyDefaultStyle(contactTitleLabel);
        ListView contactsList = (ListView) view.findViewById(ViewIds.contactsList);
        // The adapter is created only when the list has none; an empty recipient list falls back
        // to the stored default contacts, otherwise the given recipients are shown.
        if (contactsList.getAdapter() == null) {
            contactsList.setAdapter(contactAdapter = new ContactListAdapter(context));
            if (alertRecipients.isEmpty()) {
                loadContacts();
            } else {
                contactAdapter.setItemsSilently(alertRecipients);
                contactAdapter.notifyDataSetChanged();
            }
        }
        ImageView pickerButton = (ImageView) view.findViewById(ViewIds.addContactButton);
        pickerButton.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.addContactIcon, AppNavigation.getAppState().getPalette().getIconColor()));
        pickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPickClicked(AlertEditor.this);
            }
        });
        RelativeLayout footerLayout = (RelativeLayout) view.findViewById(ViewIds.footer);
        footerLayout.setBackgroundColor(AppNavigation.getAppState().getPalette().getHeaderBackgroundColor());
        TextView whyNotLabel = (TextView) view.findViewById(ViewIds.footerLabel);
        whyNotLabel.setTextColor(AppNavigation.getAppState().getTextColor());
        ViewStyles.applyDefaultStyle(whyNotLabel);
        HoloButton saveButton = (HoloButton) view.findViewById(ViewIds.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClicked(AlertEditor.this, v);
            }
        });
        HoloButton reloadButton = (HoloButton) view.findViewById(ViewIds.reloadButton);

        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReloadClicked(AlertEditor.this);
            }
        });

        // The wait dialog cannot be cancelled, so the user cannot dismiss it while a save is
        // running.
        progressDialog = new LoadingDialog(context);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage(AbstractBaseApplication.resources.getString(StringRes.pleaseWait));
        progressDialog.setCancelable(false);
        // The view is attached only after every listener and the wait dialog are in place.
        container.addView(view);
    }

    /**
     * Replaces the list with the defaults from ContactRepository; when the repository returns null
     * the current list is left untouched, so a reload then changes nothing.
     */
    public final void loadContacts() {
        List<AlertContact> contactList = ContactRepository.loadDefaultContacts(context);
        if (contactList == null) {
            return;
        }
        // The clear is announced before the refill, and a second notify shows the loaded contacts.
        contactAdapter.getItems().clear();
        contactAdapter.notifyDataSetChanged();
        for (AlertContact contact : contactList) {
            contactAdapter.getItems().add(contact);
        }
        contactAdapter.notifyDataSetChanged();
    }

    /**
     * With a non-blank original, the result is true when the text differs or customTitle is set:
     * original "Gold" with text "Gold" and customTitle false gives false, and text "Gold up" gives
     * true. With a blank original only customTitle counts, so typing into an empty title still
     * returns false.
     */
    public boolean isTitleChanged() {
        if (!StringUtils3.isBlank(originalTitle)) {
            if (!originalTitle.equals(titleEdit.getText().toString()) || customTitle) {
                return true;
            }
        } else if (customTitle) {
            return true;
        }
        return false;
    }

    /**
     * Shows one row per usable contact and adds the picked one to the recipients; the positive
     * button opens the push-device settings screen instead of picking.
     */
    public final void showContactPicker() {
        // process pick
        AlertDialog.Builder imeiBuilder = new AlertDialog.Builder(new ContextThemeWrapper(context, ThemedAlertDialog.getThemeResId()));
        Vector<String> contactDestinations = new Vector<>();
        final List<AlertContact> contacts = ContactRepository.getAvailableContacts();

        imeiBuilder.setPositiveButton(StringRes.pushDevices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent push = new Intent(context, PushDevicesSettingsPreference.class);
                push.putExtra("SCREEN_KEY", AppPreferences.pushDevicesSettingsKey);
                context.startActivity(push);
            }
        });

        // Every email contact maps to the same EMAIL_ADDRESS label, so several of them show as
        // identical rows. Device contacts use the device name and are left out when they have no
        // device, and any other field adds no row.
        for (AlertContact contact : contacts) {
            switch (contact.getContactField()) {
                case EMAIL_ADDRESS:
                    contactDestinations.add(ContactFields.EMAIL_ADDRESS.toString());
                    break;

                case DEVICE:
                    if (contact.getDevice() != null) {
                        contactDestinations.add(contact.getDevice().getDeviceName());
                    }
                    break;
            }
        }
        // Copies the labels into an array in the same order, so the clicked row index maps
        // straight back to its label.
        final CharSequence[] items = new CharSequence[contactDestinations.size()];
        int i = 0;
        for (String contactDestination : contactDestinations) {
            items[i++] = contactDestination;
        }
        ThemedArrayAdapter adapter = new ThemedArrayAdapter(context, android.R.layout.simple_list_item_1, items);
        // -1 leaves no row preselected.
        imeiBuilder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (getContactAdapter(AlertEditor.this).getItems() == null) {
                    List<AlertContact> contactsList = new ArrayList<>();
                    // When the adapter has no list yet, a new list holding only the found contact
                    // becomes its items.
                    contactsList.add(ContactRepository.findByLabel(contacts, (String) items[item]));
                    getContactAdapter(AlertEditor.this).setItemsSilently(contactsList);
                    getContactAdapter(AlertEditor.this).notifyDataSetChanged();
                } else {
                    AlertContact contact = ContactRepository.findByLabel(contacts, (String) items[item]);
                    String selectedContact = (String) items[item];
                    // If the label lookup misses on the email row, a fresh contact of the
                    // EMAIL_ADDRESS field is added instead.
                    if (contact == null && ContactFields.EMAIL_ADDRESS.toString().equals(selectedContact)) {
                        contact = new AlertContact(ContactFields.EMAIL_ADDRESS);
                    }
                    getContactAdapter(AlertEditor.this).addItem(contact);
                }
                // The picker closes after a single choice.
                dialog.dismiss();
            }
        });
        AlertDialog imeiListDialog = imeiBuilder.create();
        imeiListDialog.show();
    }

    /**
     * Validates and de-duplicates the recipients off the main thread, then stores them as a Base64
     * string under "DEFAULT_ALERT_CONTACTS" in the user's preferences.
     */
    public final void saveDefaultContacts(View view) {
        progressDialog.setMessage(AbstractBaseApplication.resources.getString(StringRes.pleaseWait));
        progressDialog.show();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                UserAccount callback = AppEnvironment2.getInstance().getCallback();
                SharedPreferences mgr = UserWorkspaceStore.getUserPreferences(getContext(AlertEditor.this), callback);
                Handler mainHandler = AbstractBaseApplication.mainHandler;

                Vector<AlertContact> savedContacts = new Vector<>();
                for (final AlertContact contact : (List<AlertContact>) getContactAdapter(AlertEditor.this).getItems()) {
                    // Each contact gets a fresh lock, and running is set true first so that only a
                    // failed check clears it.
                    final Object lock = new Object();
                    setRunning(AlertEditor.this, true);
                    // validate each contact on the main thread and wait for the result
                    synchronized (lock) {
                        // The worker holds the lock while posting, and the runnable must take the
                        // same lock before notifying, so notify cannot run until wait has released
                        // the lock and is already listening.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                synchronized (lock) {
                                    if (ContactRepository.isValidContact(contact, true)) {
                                        lock.notify();
                                    } else {
                                        setRunning(AlertEditor.this, false);
                                        lock.notify();
                                    }
                                }
                            }
                        });

                        try {
                            // Blocks until the main thread's verdict arrives; an interrupt ends
                            // the save with nothing written.
                            lock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    // A failed check stops the save before anything is written, so contacts
                    // accepted earlier are not stored either.
                    if (!isRunning(AlertEditor.this)) {
                        getProgressDialog(AlertEditor.this).dismiss();
                        return;
                    }
                    // Duplicates are found with contains, which relies on AlertContact equality.
                    // The first repeat ends the whole save and names the contact in a toast, by
                    // device name or else by email.
                    if (savedContacts.contains(contact)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                getProgressDialog(AlertEditor.this).dismiss();
                                String contactName = contact.getDevice() != null ? contact.getDevice().getDeviceName() : contact.getEmail();
                                Toast.makeText(getContext(AlertEditor.this), AbstractBaseApplication.resources.getString(StringRes.duplicateContactError, contactName), Toast.LENGTH_LONG).show();
                            }
                        });
                        return;
                    } else {
                        savedContacts.add(contact);
                    }
                }
                // Reached only when every contact passed. commit writes before returning, and it
                // runs here on the worker thread, not on the main one.
                SharedPreferences.Editor editor = mgr.edit();
                editor.putString("DEFAULT_ALERT_CONTACTS", StringUtils3.serializeToBase64(savedContacts));
                editor.commit();
                // The dismiss and the confirmation dialog are posted to the main handler because
                // views are touched there.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        getProgressDialog(AlertEditor.this).dismiss();
                        AppUtils.showMessageDialog(getContext(AlertEditor.this), 0, StringRes.contactsSaved);
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Static accessors let the anonymous listeners and runnables reach the editor's fields through
     * the instance passed in.
     */
    public static Context getContext(AlertEditor alertEditor) {
        return alertEditor.context;
    }

    public static boolean isRunning(AlertEditor alertEditor) {
        return alertEditor.running;
    }

    public static BaseListAdapter getContactAdapter(AlertEditor alertEditor) {
        return alertEditor.contactAdapter;
    }

    public static LoadingDialog getProgressDialog(AlertEditor alertEditor) {
        return alertEditor.progressDialog;
    }

    public static void setRunning(AlertEditor alertEditor, boolean running) {
        alertEditor.running = running;
    }

    /**
     * Click bridges called by the button listeners that buildView installs.
     */
    public static void onPickClicked(AlertEditor alertEditor) {
        alertEditor.showContactPicker();
    }

    public static void onSaveClicked(AlertEditor alertEditor, View v) {
        alertEditor.saveDefaultContacts(v);
    }

    public static void onReloadClicked(AlertEditor alertEditor) {
        alertEditor.loadContacts();
    }
}
