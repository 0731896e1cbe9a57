/*
 * Builds and runs a form for editing an alert's repeat schedule, notes, instrument and recipient
 * contacts. The constructor stores its arguments and calls init, which inflates the layout, fills
 * the widgets from the AlertRequest, wires the listeners and attaches the view to root; the
 * getters and buildRecord only work after that, because init assigns the widget fields.
 * buildRecord reads the widgets back into a TradeRecord. contactsAdapter holds the working contact
 * list that the add-contact dialog, the load-defaults action and the save-defaults thread all read
 * or change.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.veldefen.alert.object.ExecutionType;
import com.veldefen.alerts.component.AlertContact;
import com.veldefen.alerts.component.ContactFields;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.preferences.AppPreferences;
import com.veldefen.ui.preferences.PushDevicesSettingsPreference;
import com.veldefen.ui.views.HoloButton;
import com.veldefen.ui.views.HoloEditText;
import com.veldefen.ui.views.HoloSpinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class AlertContactView
{
    /**
     * Set once in the constructor; init uses it for the inflater, spinner binding and the loading
     * dialog, and the add dialog uses it to start the settings screen.
     */
    public Context context;
    /**
     * Parent for the inflated layout; init adds contentView to it as its final step.
     */
    public ViewGroup root;
    public View contentView;
    /**
     * Source of the starting values: init reads the repeat count, execution type and contacts from
     * it, and nothing else here reads it.
     */
    public AlertRequest request;

    public TextView instrumentTitle;
    public HoloEditText notesInput;
    public HoloEditText instrumentInput;
    /**
     * When checked, getRepeatSeconds returns 0 and the interval title and unit row are hidden.
     */
    public Switch onceSwitch; // once
    public HoloEditText repeatAmountInput; // time value

    public HoloSpinner repeatUnitSpinner; // time unit
    public HoloSpinner executionTypeSpinner; // event type
    /**
     * Holds the working contact list; getContacts, the add dialog, load defaults and the save
     * thread all go through its getItems.
     */
    public BaseListAdapter contactsAdapter;

    /**
     * When true, init hides the notes and instrument fields and moves the once switch.
     */
    public boolean hasSummaryView;
    public LoadingDialog loadingDialog;
    public LayoutInflater inflater;
    /**
     * The save thread sets this before each check and the main-thread check sets it on failure;
     * the save thread reads it after wait returns.
     */
    public boolean contactValid;

    /**
     * Stores all four arguments before calling init, because init reads every one of them.
     */
    public AlertContactView(Context context, ViewGroup root, AlertRequest request, boolean hasSummaryView)
    {
        this.context = context;
        this.root = root;
        this.request = request;
        this.hasSummaryView = hasSummaryView;
        init();
    }

    public final String getInstrument()
    {
        return instrumentInput.getText().toString();
    }

    public final String getNotes()
    {
        return notesInput.getText().toString();
    }

    /**
     * Returns the list exactly as the adapter's getItems gives it; buildRecord puts this list into
     * the record.
     */
    public final List getContacts()
    {
        return contactsAdapter.getItems();
    }

    // event type
    public final int getExecutionTypeIndex()
    {
        return executionTypeSpinner.getSelectedItemPosition();
    }

    /**
     * Copies the form into a new TradeRecord field by field: execution type position into
     * precision, repeat seconds into lotDigits, instrument text into name, notes text into symbol
     * and the contact list into items. Each call reads the widgets again, so the record reflects
     * the current edits.
     */
    public TradeRecord buildRecord()
    {
        TradeRecord record = new TradeRecord();
        record.setPrecision(getExecutionTypeIndex());
        record.setLotDigits(getRepeatSeconds());
        record.setName(getInstrument());
        record.setSymbol(getNotes());
        record.setItems(getContacts());
        return record;
    }

    // repeat interval in seconds, 0 when the alert fires once
    public final int getRepeatSeconds()
    {
        int appliedSeconds;
        boolean once = onceSwitch.isChecked();
        if (once)
        {
            appliedSeconds = 0;
            return appliedSeconds;
        }

        // Empty or non-numeric text counts as an amount of 0, giving the same value as "once". A
        // leading minus parses, giving a negative interval.
        int timeAmount;
        try
        {
            timeAmount = Integer.parseInt(repeatAmountInput.getText().toString());
        }
        catch (NumberFormatException e)
        {
            timeAmount = 0;
        }
        // time unit spinner selection
        int timeUnit = repeatUnitSpinner.getSelectedItemPosition();

        // Multiplies the amount by the seconds in the selected unit, in spinner order minute,
        // hour, day, week and 30-day month; for example, 2 with Hour selected gives 7200. The
        // product is an int, so large amounts wrap: 1000 months is 2,592,000,000, which becomes
        // -1,702,967,296.
        switch (timeUnit)
        {
            case 0: // Minute
                appliedSeconds = timeAmount * 60;
                break;
            case 1: // Hour
                appliedSeconds = timeAmount * 3600;
                break;
            case 2: // Day
                appliedSeconds = timeAmount * 86400;
                break;
            case 3: // Week
                appliedSeconds = timeAmount * 604800;
                break;
            case 4: // Month (30 days)
                appliedSeconds = timeAmount * 2592000;
                break;
            // Any position outside 0 to 4 yields 0, including -1 when nothing is selected.
            default:
                appliedSeconds = 0;
                break;
        }
        return appliedSeconds;
    }

    /**
     * Three labels for the execution type spinner; a label's position is what
     * getExecutionTypeIndex returns and what init selects from ExecutionType.getValue.
     */
    public final String[] executionTypeLabels()
    {
        return new String[] {AbstractBaseApplication.appContext.getString(StringRes.executionTypeFirstLabel), AbstractBaseApplication.appContext.getString(StringRes.executionTypeSecondLabel), AbstractBaseApplication.appContext.getString(StringRes.executionTypeThirdLabel)};
    }

    /**
     * Five unit labels whose positions 0 to 4 must stay in step with the cases in getRepeatSeconds
     * and with setting.unit.getIndex in init.
     */
    public final String[] repeatUnitLabels()
    {
        return new String[] {AbstractBaseApplication.appContext.getString(StringRes.minutesLabel), AbstractBaseApplication.appContext.getString(StringRes.hoursLabel), AbstractBaseApplication.appContext.getString(StringRes.daysLabel), AbstractBaseApplication.appContext.getString(StringRes.weeksLabel), AbstractBaseApplication.appContext.getString(StringRes.monthsLabel)};
    }

    /**
     * Builds the form in one pass. It inflates the layout, reads the request and styles the
     * headers. It then fills and selects both spinners, sets the once switch and its visibility
     * rule, and loads the contacts. Finally it wires the add, save and load buttons, prepares the
     * loading dialog and attaches the view to root.
     */
    public final void init()
    {
        // layout_inflater is the value of Context.LAYOUT_INFLATER_SERVICE.
        inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        // Not attached yet; root.addView at the end of init attaches it once every widget is set
        // up.
        contentView = inflater.inflate(ResourceIds4.alertContactLayout, root, false);

        // set views data
        int repeatCount = request.getRepeatCount();

        ExecutionType executionType = request.getExecutionType();
        int degrees;

        // A null execution type selects the first spinner position.
        if (executionType != null)
        {
            degrees = executionType.getValue();
        }
        else
        {
            degrees = 0;
        }

        boolean visible = hasSummaryView;
        // Splits repeatCount into an amount and a unit; the split is only read when repeatCount is
        // above 0.
        ContactRepository.Frequency setting = ContactRepository.parseFrequency(repeatCount);

        ViewStyles.applyDefaultTheme((TextView) contentView.findViewById(ViewIds.recipientsTitle));

        ViewStyles.applyDefaultTheme((TextView) contentView.findViewById(ViewIds.repeatIntervalTitle));
        ((FrameLayout) contentView.findViewById(ViewIds.contentFrame)).setBackgroundColor(AppNavigation.getAppState().getTheme().getBackgroundColor());

        // Scroll Container
        TextView title_name = (TextView) contentView.findViewById(ViewIds.headerTitle);
        title_name.setTextColor(AppNavigation.getAppState().getTextColor());
        ViewStyles.applyDefaultStyle(title_name);

        TextView title_names = (TextView) contentView.findViewById(ViewIds.executionTypeTitle);
        ViewStyles.applyDefaultTheme(title_names);
        title_names.setTextColor(AppNavigation.getAppState().getTextColor());

        // Event Type Spinner
        String[] eventTypesContactPage = executionTypeLabels();

        executionTypeSpinner = (HoloSpinner) contentView.findViewById(ViewIds.executionTypeSpinner);
        HoloSpinner.SpinnerAlignment spinnerAlignment = HoloSpinner.SpinnerAlignment.LEFT;
        List event_types_list = Arrays.asList(eventTypesContactPage);
        HoloSpinner.bindSpinner(context, event_types_list, null, executionTypeSpinner, -1, spinnerAlignment);
        // Set after bindSpinner so the spinner already holds its three items; degrees must be 0 to
        // 2.
        executionTypeSpinner.setSelection(degrees);

        // Notes
        TextView notes_title = (TextView) contentView.findViewById(ViewIds.notesTitle);
        notes_title.setTextColor(AppNavigation.getAppState().getTextColor());
        notesInput = (HoloEditText) contentView.findViewById(ViewIds.notesInput);
        notesInput.setTextSize(16f);

        // Instrument
        instrumentTitle = (TextView) contentView.findViewById(ViewIds.instrumentTitle);
        instrumentTitle.setTextColor(AppNavigation.getAppState().getTextColor());
        instrumentInput = (HoloEditText) contentView.findViewById(ViewIds.instrumentInput);
        instrumentInput.setTextSize(16f);

        // Once
        onceSwitch = (Switch) contentView.findViewById(ViewIds.onceSwitch);
        onceSwitch.setFocusable(true);
        onceSwitch.setClickable(true);
        // A repeatCount of 0 means the alert fires once. A negative count also leaves the switch
        // off but fails the later above-0 checks, so the amount shows 60 and the unit shows
        // minutes: with a count of -5, getRepeatSeconds returns 3600.
        if (repeatCount == 0)
        {
            // Once
            onceSwitch.setChecked(true);
        }
        else
        {
            // custom, daily, weekly, monthly
            onceSwitch.setChecked(false);
        }

        // when showing summary, hide the text inputs programmatically
        if (visible)
        {
            notesInput.setVisibility(View.GONE);
            notes_title.setVisibility(View.GONE);
            instrumentTitle.setVisibility(View.GONE);
            instrumentInput.setVisibility(View.GONE);
            // adjust the switch margins
            ViewGroup.MarginLayoutParams params2 = (RelativeLayout.LayoutParams) onceSwitch.getLayoutParams();
            // Converts 10 and 5 density-independent units to pixels by screen density, for the top
            // and right margins.
            params2.setMargins(0, (int) (10 * AbstractBaseApplication.density), (int) (5 * AbstractBaseApplication.density), 0);
            onceSwitch.setLayoutParams(params2);
        }

        // Repeat Interval Title
        TextView repeat_interval = (TextView) contentView.findViewById(ViewIds.repeatIntervalTitle);
        repeat_interval.setTextColor(AppNavigation.getAppState().getTextColor());

        LinearLayout timeUnitLayout = (LinearLayout) contentView.findViewById(ViewIds.repeatIntervalLayout);
        repeatAmountInput = (HoloEditText) contentView.findViewById(ViewIds.repeatAmountInput);

        if (repeatCount > 0)
        {
            // repeat time values
            repeat_interval.setVisibility(View.VISIBLE);
            // Shows the parsed amount so that, together with the unit selected below,
            // getRepeatSeconds rebuilds the interval.
            repeatAmountInput.setText(setting.value + "");
        }
        else
        { // once
            // Default of 60 paired with unit index 0 below, so unchecking once later offers 60
            // minutes.
            repeatAmountInput.setText("60");
        }

        // time unit spinner
        String[] timeUnit = repeatUnitLabels();

        repeatUnitSpinner = (HoloSpinner) contentView.findViewById(ViewIds.repeatUnitSpinner);
        HoloSpinner.bindSpinner(context, Arrays.asList(timeUnit), null, repeatUnitSpinner, -1, spinnerAlignment);
        if (repeatCount > 0)
        {
            // setting.unit.getIndex() must fall in 0 to 4, in repeatUnitLabels order.
            repeatUnitSpinner.setSelection(setting.unit.getIndex());
        }
        else
        { // once
            repeatUnitSpinner.setSelection(0);
        }

        // if 'once' checked  then hide interval settings
        if (onceSwitch.isChecked())
        {
            repeat_interval.setVisibility(View.GONE);
            timeUnitLayout.setVisibility(View.GONE);
        }
        else
        {
            repeat_interval.setVisibility(View.VISIBLE);
            timeUnitLayout.setVisibility(View.VISIBLE);
        }

        // once check or uncheck
        onceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Keeps the title and unit row in step with the switch: off shows them, on hides
                // them, the same rule as the block above.
                if (!isChecked)
                {
                    repeat_interval.setVisibility(View.VISIBLE);
                    timeUnitLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    repeat_interval.setVisibility(View.GONE);
                    timeUnitLayout.setVisibility(View.GONE);
                }
            }
        });

        /* Recipients List Card */
        ((TextView) contentView.findViewById(ViewIds.recipientsTitle)).setTextColor(AppNavigation.getAppState().getTextColor());
        RelativeLayout default_device_area = (RelativeLayout) contentView.findViewById(ViewIds.defaultContactsArea);
        default_device_area.setBackgroundColor(AppNavigation.getAppState().getTheme().getBackgroundColor());
        TextView default_device_title = (TextView) contentView.findViewById(ViewIds.defaultContactsTitle);
        ViewStyles.applyDefaultStyle(default_device_title);
        default_device_title.setTextColor(AppNavigation.getAppState().getTextColor());

        ListView listView = (ListView) contentView.findViewById(ViewIds.contactsList);
        // Contacts already on the request take priority; the saved defaults load only when that
        // list is empty.
        List items = ContactRepository.contactsOf(request);
        // The adapter is created and the list filled only when the ListView has no adapter yet.
        if (listView.getAdapter() == null)
        {
            contactsAdapter = new ContactListAdapter(context);
            listView.setAdapter(contactsAdapter);
            // no contacts on the request: load the saved defaults
            if (items.isEmpty())
            {
                loadDefaultContacts();
            }
            else
            {
                // notifyDataSetChanged follows so the list redraws with the new items.
                contactsAdapter.setItemsSilently(items);
                contactsAdapter.notifyDataSetChanged();
            }
        }

        /* Button 'Add Contact' */
        ImageView imageView2 = (ImageView) contentView.findViewById(ViewIds.addContactButton);
        // The add icon is tinted with the theme's icon colour.
        imageView2.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.addContactIcon, AppNavigation.getAppState().getTheme().getIconColor()));
        imageView2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showAddContactDialog();
            }
        });

        // footer card
        ((RelativeLayout) contentView.findViewById(ViewIds.footerArea)).setBackgroundColor(AppNavigation.getAppState().getTheme().getBackgroundColor());

        TextView dialog_title = (TextView) contentView.findViewById(ViewIds.footerTitle);
        ViewStyles.applyDefaultStyle(dialog_title);
        dialog_title.setTextColor(AppNavigation.getAppState().getTextColor());

        /* Footer Button Bar */
        HoloButton button_left = (HoloButton) contentView.findViewById(ViewIds.saveDefaultsButton);
        button_left.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                saveDefaultContacts(v);
            }
        });
        HoloButton button_right = (HoloButton) contentView.findViewById(ViewIds.loadDefaultsButton);
        button_right.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                loadDefaultContacts();
            }
        });

        loadingDialog = new LoadingDialog(context);
        // The feature has to be requested before the dialog is shown.
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setMessage(AbstractBaseApplication.appContext.getString(StringRes.loadingMessage));
        // Not cancelable, so the user cannot close it while saving; the save thread dismisses it
        // when it finishes, hits an invalid contact or finds a duplicate.
        loadingDialog.setCancelable(false);
        root.addView(contentView);
    }

    /**
     * Replaces the adapter's contents in place with the saved defaults. A null result leaves the
     * current list untouched, and an empty one clears it. Each element is cast to AlertContact, so
     * the stored list must hold only those.
     */
    public final void loadDefaultContacts()
    {
        List items = ContactRepository.loadDefaultContacts(context);
        if (items == null)
        {
            return;
        }
        else
        {
            contactsAdapter.getItems().clear();
            contactsAdapter.notifyDataSetChanged();

            Iterator iterator = items.iterator();

            while (iterator.hasNext())
            {
                AlertContact c = (AlertContact) iterator.next();
                contactsAdapter.getItems().add(c);
            }

            contactsAdapter.notifyDataSetChanged();
        }
    }

    /* set current contacts as default */
    public final void saveDefaultContacts(final View v)
    {
        loadingDialog.setMessage(AbstractBaseApplication.appContext.getString(StringRes.loadingMessage));
        loadingDialog.show();

        (new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // The preferences written below are the ones tied to this account.
                UserAccount account = AppEnvironment2.getInstance().getCallback();
                SharedPreferences preferences = UserWorkspaceStore.getUserPreferences(context, account);
                Vector _vector = new Vector();
                Iterator _iterator = contactsAdapter.getItems().iterator();

                while (true)
                {
                    final AlertContact _contact;
                    final Object obj;
                    if (_iterator.hasNext())
                    {
                        _contact = (AlertContact) _iterator.next();
                        obj = new Object();
                        // Reset to true before each check; the main-thread check only ever sets it
                        // to false.
                        contactValid = true;
                    }
                    else
                    {
                        SharedPreferences.Editor _editor = preferences.edit();
                        // Written only after every contact has passed, so a stopped save leaves
                        // the earlier defaults as they were; commit blocks until written, here on
                        // the worker thread.
                        _editor.putString("DEFAULT_ALERT_CONTACTS", StringUtils3.serializeToBase64(_vector));
                        _editor.commit();
                        AbstractBaseApplication.mainHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                loadingDialog.dismiss();
                                AppUtils.showMessageDialog(context, 0, StringRes.defaultContactsSavedMessage);
                            }
                        });
                        break;
                    }

                    // validate the contact on the main thread and wait for the result
                    synchronized (obj)
                    {
                        // The worker already holds obj's lock when it posts, so the main-thread
                        // block cannot enter and call notify until wait releases the lock; notify
                        // therefore cannot run before wait.
                        AbstractBaseApplication.mainHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                synchronized (obj)
                                {
                                    if (!ContactRepository.isValidContact(_contact, true))
                                    {
                                        contactValid = false;
                                        obj.notify();
                                    }
                                    else
                                    {
                                        obj.notify();
                                    }
                                }
                            }
                        });

                        try
                        {
                            obj.wait();
                        }
                        catch (InterruptedException ie)
                        {
                            // An interrupt ends the thread without writing the preferences.
                            ie.printStackTrace();
                            return;
                        }
                    }

                    if (!contactValid)
                    {
                        loadingDialog.dismiss();
                        return;
                    }
                    else if (_vector.contains(_contact))
                    {
                        // Vector.contains compares with equals; with contacts A, B, A the third
                        // one matches, the toast names A's email and nothing is saved.
                        AbstractBaseApplication.mainHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                loadingDialog.dismiss();
                                Toast.makeText(context, AbstractBaseApplication.appContext.getString(StringRes.duplicateContactMessage, _contact.getEmail()), Toast.LENGTH_LONG).show();
                            }
                        });
                        break;
                    }
                    else
                    {
                        // Kept in the same order as the adapter's list.
                        _vector.add(_contact);
                    }
                }
            }
        })).

                start();
    }

    /* show add contact dialog */
    public final void showAddContactDialog()
    {
        AlertDialog.Builder _builder = new AlertDialog.Builder(new ContextThemeWrapper(context, ThemedAlertDialog.getThemeResId()));
        Vector deviceArray = new Vector();
        final List allContacts = ContactRepository.getAvailableContacts();
        int _i = 0;
        _builder.setPositiveButton(StringRes.pushDevicesSettingsLabel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                Intent _intent = new Intent(context, PushDevicesSettingsPreference.class);
                _intent.putExtra("SCREEN_KEY", AppPreferences.pushDevicesSettingsKey);
                context.startActivity(_intent);
            }
        });
        Iterator iterator = allContacts.iterator();

        String deviceName;
        // Runs until the iterator is exhausted; the break at the top is the only exit.
        do
        {
            if (!iterator.hasNext())
            {
                break;
            }

            AlertContact ac = (AlertContact) iterator.next();

            switch (ac.getContactField())
            {
                case EMAIL_ADDRESS:
                {
                    deviceName = ContactFields.EMAIL_ADDRESS.toString();
                    deviceArray.add(deviceName);
                    break;
                }
                case DEVICE:
                {
                    if (ac.getDevice() != null)
                    {
                        deviceName = ac.getDevice().getDeviceName();
                        deviceArray.add(deviceName);
                    }
                    break;
                }
                default:
                {
                    break;
                }
            }
        }
        while (true);

        // Sized after filtering, so a dialog position indexes deviceEntries, not allContacts; for
        // that reason the choice is matched back by label. All email contacts share one label.
        final CharSequence[] deviceEntries = new CharSequence[deviceArray.size()];

        for (Iterator deviceIterator = deviceArray.iterator(); deviceIterator.hasNext(); _i++)
        {
            CharSequence entry = (CharSequence) deviceIterator.next();
            deviceEntries[_i] = entry;
        }

        // -1 starts with no item checked.
        _builder.setSingleChoiceItems(new ThemedArrayAdapter(context, android.R.layout.simple_list_item_1, deviceEntries), -1, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                // A null list is replaced by a new one that holds just the chosen contact.
                if (contactsAdapter.getItems() == null)
                {
                    List _list = new ArrayList();
                    _list.add(ContactRepository.findByLabel(allContacts, deviceEntries[i].toString()));
                    contactsAdapter.setItemsSilently(_list);
                }
                else
                {
                    contactsAdapter.getItems().add(ContactRepository.findByLabel(allContacts, deviceEntries[i].toString()));
                }

                contactsAdapter.notifyDataSetChanged();
                dialogInterface.dismiss();
            }
        });
        _builder.create().show();
    }
}
