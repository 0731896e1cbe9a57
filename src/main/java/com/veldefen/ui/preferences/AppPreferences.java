/*
 * Runs the app's settings screen as a PreferenceActivity. onCreate loads the preference XML, adds
 * a custom action bar, opens an account-scoped SharedPreferences plus a second per-user store,
 * attaches listeners to many preferences, and then removes whole sections that the user's access
 * rights, premium state or configuration do not allow. onResume calls refreshPreferenceValues,
 * which brings the communication-mode checkboxes, polling interval and account rows back in line
 * with the live quote session. List-style preferences never show their stock dialogs:
 * onPreferenceTreeClick maps each key to a dialog id, onCreateDialog builds a themed single-choice
 * dialog, and the item click passes the chosen value to the preference's own change listener, so
 * saving happens in one place. Gated actions go through isFeatureEnabled, which shows a
 * locked-feature dialog whenever a right is missing, and a SCREEN_KEY extra makes the activity
 * show only that nested screen without any of the wiring.
 */
package com.veldefen.ui.preferences;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.text.Html;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.veldefen.core.login.LoginTypes;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.AppAbout;
import com.veldefen.ui.BackupRestorer;
import com.veldefen.ui.actionbar.ActionBarDelegate;
import com.veldefen.ui.actionbar.ActionBarView;
import com.veldefen.ui.actionbar.ActionBarViewDelegate;
import com.veldefen.ui.views.HoloSwitchPreference;
import com.veldefen.ui.views.SwitchPreference;
import com.veldefen.utils.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import unnamed.AccountDeletionDialog;
import unnamed.AccountDialog;
import unnamed.AccountGroup;
import unnamed.AccountRecord;
import unnamed.ActivityLauncher;
import unnamed.AlertPolicy;
import unnamed.AnimRes;
import unnamed.AppEnvironment2;
import unnamed.AppEventBus;
import unnamed.AppNavigation;
import unnamed.AccountPreferences;
import unnamed.UserConfigStorage;
import unnamed.AppUtils;
import unnamed.ArrayIds;
import unnamed.ArrayUtils;
import unnamed.BaseQuoteSession;
import unnamed.BaseTradingSession;
import unnamed.ChartDataLoader;
import unnamed.ChartSkinInfo;
import unnamed.ArgbColorUtils;
import unnamed.ConfigLoader;
import unnamed.CreateQuoteListAction;
import unnamed.DialogHelper;
import unnamed.DisclaimerRepository;
import unnamed.EmailPolicyManager;
import unnamed.InputDialog;
import unnamed.LoadingDialog;
import unnamed.LogoutTask;
import unnamed.NewsMonitor;
import unnamed.PairAdapter;
import unnamed.PrefResIds;
import unnamed.PushDeviceManager;
import unnamed.Quote2;
import unnamed.QuoteListItem;
import unnamed.ResourceIds4;
import unnamed.RestoreDefaultsTask;
import unnamed.SaveBackupTask;
import unnamed.StringRes;
import unnamed.ChartStyle;
import unnamed.ThemedAlertDialog;
import unnamed.ThemedArrayAdapter;
import unnamed.UserAccount;
import unnamed.UserWorkspaceStore;
import unnamed.ViewIds;
import unnamed.ViewStyles;
import unnamed.WidgetProvider;
import unnamed.WorkspaceDTO;
import unnamed.WorkspaceModel;

/**
 * Holds the widgets that onCreate looks up once and that the listeners, dialogs and
 * refreshPreferenceValues reuse later. It also holds the background tasks that onStop reruns, and
 * the selection index shared by the list-picking dialogs.
 */
public class AppPreferences extends BasePreferenceActivity {
    /**
     * Keys compared with the clicked key in onPreferenceTreeClick. The chart, alert and push keys
     * route to other activities through pending navigation. The calendar and show-as keys open
     * dialogs 28 and 35.
     */
    public static String chartSettingsScreenKey = "chartSettingsScreen";
    public static String alertSettingsKey = "PrefsAlertSettings";
    public static String pushDevicesSettingsKey = "PrefsPushDevicesSettings";
    public static String pushNotificationsSettingsKey = "PrefsPushNotificationsSettings";
    public static String pushCurrentDeviceSettingsKey = "PrefsPushCurrentDeviceSettings";
    public static String listUpdateCalendarKey = "prefsListUpdateCalendar";
    public static String showInstrAsKey = "showInstrAs";

    /**
     * Each stays null until the user confirms restore (dialog 12), load backup (dialog 39) or save
     * backup (dialog 38). Once set, the task is kept so that onStop can call rerun() on it.
     */
    public RestoreDefaultsTask resetTask;
    public BackupRestorer loadBackupTask;
    public SaveBackupTask saveBackupTask;

    // Set when opened from another preferences screen; back then reopens the main preferences.
    public boolean openedFromPrefs;
    /**
     * Value of the SCREEN_KEY extra. When non-null, getPreferenceScreen returns the nested screen
     * with this key instead of the root, and onCreate returns before wiring any listener.
     */
    public String screenKey;
    public ActionBarDelegate actionBar;
    public CustomPreference pushNotificationsPref;
    public CustomListPreference listUpdateCalendarPref;
    public CustomListPreference showInstrumentAsPref;
    /**
     * Checked by onResume: while it is false, every resume asks the trading services to start
     * asynchronously.
     */
    public boolean sessionStarted;
    public CustomCheckBoxPreference autoCommPref;
    public CustomCheckBoxPreference streamingPref;
    public CustomCheckBoxPreference pollingPref;
    public CustomListPreference pollingIntervalPref;
    public Preference signOutPref;
    public Preference changePasswordPref;
    public Preference changeAccountInfoPref;
    public Preference deleteAccountPref;
    public Preference emailPolicyPref;
    public Preference tradingTcPref;
    public CustomListPreference sortOrderPref;
    public CustomListPreference marketFilterPref;
    public PreferenceCategory loginCategory;
    public Preference restoreDefaultsPref;
    public Preference saveBackupPref;
    public Preference loadBackupPref;
    public Preference adsConsentPref;
    /**
     * Built in onCreate from the services' settings. defaultPrefs is its backing SharedPreferences
     * and receives most switch values and the three communication flags.
     */
    public AccountPreferences appSettings;
    public SharedPreferences defaultPrefs;
    /**
     * Row picked in the rename and remove single-choice dialogs. All four dialogs share this
     * field, so each one resets it to 0 before showing, because each starts with row 0 checked.
     */
    public int selectedIndex;
    /**
     * Store obtained from UserConfigStorage. Language and save-chart mode are written to both this
     * store and defaultPrefs. The save-chart summary and dialog 34 read from this one.
     */
    public SharedPreferences screenPrefs;
    /**
     * Workspace looked up with the itemId extra. Bundle.getInt returns 0 when that extra is
     * absent, so the lookup then runs with id 0.
     */
    public Quote2 selectedItem;
    public List listItems = new ArrayList<>();

    /**
     * Looks for a string resource named after the style in lower case; for example, a style named
     * Classic is looked up as the string classic. getIdentifier returns 0 when no such resource
     * exists in the app package, and the raw style name is returned instead.
     */
    public static String lookupStringResource(ChartStyle style) {
        String resName = style.getName().toLowerCase();
        Resources res = AbstractBaseApplication.resources;
        int resID = res.
            getIdentifier(resName, "string", AbstractBaseApplication.appContext.getPackageName());
        if(resID != 0) {
            return res.getString(resID);
        }
        return style.getName();
    }

    /**
     * Row layout used by every themed single-choice adapter this activity builds.
     */
    public static int getDialogItemLayout() {
        return ResourceIds4.dialog_list_item;
    }

    /**
     * Puts an action bar at index 0 and a separator at index 1 of the list view's parent, so both
     * sit above the list. It needs getListView().getParent(), so the content view must already
     * exist. Width -1 is MATCH_PARENT. Heights are dp values scaled by density: 48 at density 2.0
     * gives 96 px, and the 1 dp separator casts down to 0 px at any density below 1.0.
     */
    private void setupActionBar() {
        ViewGroup parent = (ViewGroup) getListView().getParent();
        // Clears the parent's padding so the bar and separator span its full width.
        parent.setPadding(0, 0, 0, 0);
        ActionBarView actionBarView = new ActionBarView(this);
        parent.addView(actionBarView, 0, new ActionBarDelegate.ActionBarLayoutParams(-1,
                (int) (AbstractBaseApplication.density * 48.0F)));
        View separator = new View(this);
        separator.setBackgroundColor(AppNavigation.getAppState().getSeparatorColor());
        parent.addView(separator, 1, new ViewGroup.LayoutParams(-1, (int) (AbstractBaseApplication.density * 1.0F)));
        actionBar = new ActionBarViewDelegate(actionBarView);
        // The home-click listener returns false and does nothing else.
        actionBar.setOnNavigationListener(new ActionBarView.HomeClickListener() {
            @Override
            public boolean onHomeClicked(View view) {
                return false;
            }
        });
        actionBar.setDisplayOptions(16);
        // The logo view is inflated without a parent and becomes the bar's custom view. Its image
        // is the primary drawable for the current app state.
        View logoView = View.inflate(this, ResourceIds4.action_bar_logo, null);
        ((ImageView) logoView.findViewById(ViewIds.action_bar_logo_image)).setImageDrawable(
                ViewStyles.getPrimaryDrawable(AppNavigation.getAppState(), AbstractBaseApplication.resources));
        actionBar.setCustomView(logoView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When checkAndRedirect returns false, creation stops here. No preferences are loaded and
        // every field set below keeps its default.
        if(!checkAndRedirect()) {
            return;
        }
        PushDeviceManager.getInstance().setReady(true);
        // Must come before every findPreference call below, because the hierarchy is empty until
        // the XML is loaded.
        addPreferencesFromResource(PrefResIds.pref_layout);
        applyBackgroundColor();

        setupActionBar();

        getListView().setDivider(null);

        appSettings = new AccountPreferences(this, getServices().getSettings());
        defaultPrefs = appSettings.getPrefs();
        screenPrefs = UserConfigStorage.getPreferences(this);

        Bundle extras = getIntent().getExtras();
        screenKey = null;
        selectedItem = null;
        // Without extras, the screen opens as the full main settings list.
        if (extras != null) {
            screenKey = extras.getString("SCREEN_KEY");
            openedFromPrefs = extras.getBoolean("fromPrefs");
            int itemId = extras.getInt("itemId");
            selectedItem = getServices().getStreamHandler().getWorkspace(itemId);
        }

        CustomPreference askAddAlertPref = (CustomPreference)findPreference("askAddAlert");
        CustomPreference showLinesFromHigherTimescales = (CustomPreference)findPreference("showLinesFromHigherTimescales");
        CustomPreference showToolbarOnTap = (CustomPreference)findPreference("showToolbarOnTap");
        CustomPreference showChartGridLines = (CustomPreference)findPreference("showChartGridLines");

        // These two are stored in fields before the SCREEN_KEY branch returns. That lets
        // refreshPreferenceValues and dialogs 28 and 35 reach them on a nested screen too.
        listUpdateCalendarPref = (CustomListPreference)findPreference(AppPreferences.listUpdateCalendarKey);
        showInstrumentAsPref = (CustomListPreference)findPreference(AppPreferences.showInstrAsKey);

        AppEnvironment2 environment = getSession();
        // Nested-screen mode shows only the requested PreferenceScreen and returns before any
        // listener setup or section pruning below.
        if (screenKey != null) {
            PreferenceScreen screen = (PreferenceScreen) findPreference(screenKey);
            setPreferenceScreen(screen);
            // savedInstanceState is null only on first creation, so the refresh prompt is not
            // repeated when the activity is recreated, for example after rotation.
            if (savedInstanceState == null) {
                showRefreshDialog(-1);
            }
            return;
        }

        // The add, remove and rename rows for workspaces and tradeboards each open a dialog. The
        // remove and rename dialogs check the quote-list creation right themselves; the two add
        // dialogs check no right.
        Preference workspacesAdd = findPreference("AddWorkspace");
        Preference tradeboardsAdd = (CustomPreference) findPreference("AddTradeboard");
        Preference workspacesRemove = findPreference("RemoveWorkspace");
        Preference tradeboardsRemove = (CustomPreference) findPreference("RemoveTradeboard");
        Preference workspacesRename = findPreference("RenameWorkspace");
        Preference tradeboardsRename = (CustomPreference) findPreference("RenameTradeboard");
        CustomPreference showTradingNotifications = (CustomPreference) findPreference("showTradingNotifications");
        // Each switch is one of two widget types. The else branch casts to SwitchPreference, so a
        // widget of any other type throws ClassCastException here. The same two-way pattern
        // repeats for most switches below.
        if(showTradingNotifications instanceof HoloSwitchPreference) {
            ((HoloSwitchPreference)showTradingNotifications).setSwitchChecked(appSettings.isShowTradingNotifications());
        } else {
            ((SwitchPreference)showTradingNotifications).setSwitchChecked(appSettings.isShowTradingNotifications());
        }
        CustomPreference persistTradeboardInstrumentsPerAccount = (CustomPreference) findPreference("persistTradeboardInstrumentsPerAccount");
        if(persistTradeboardInstrumentsPerAccount instanceof HoloSwitchPreference) {
            ((HoloSwitchPreference)persistTradeboardInstrumentsPerAccount).setSwitchChecked(appSettings.isPersistTradeboardInstrumentsPerAccount());
        } else {
            ((SwitchPreference)persistTradeboardInstrumentsPerAccount).setSwitchChecked(appSettings.isPersistTradeboardInstrumentsPerAccount());
        }
        CustomPreference prefillWithLastTicket = (CustomPreference) findPreference("prefillWithLastTicket");
        if(prefillWithLastTicket instanceof HoloSwitchPreference) {
            ((HoloSwitchPreference)prefillWithLastTicket).setSwitchChecked(appSettings.isPrefillWithLastTicket(getVeldefenApp().isRatingPromptEnabled()));
        } else {
            ((SwitchPreference)prefillWithLastTicket).setSwitchChecked(appSettings.isPrefillWithLastTicket(getVeldefenApp().isRatingPromptEnabled()));
        }
        CustomPreference showNewsInWk = (CustomPreference) findPreference("showNewsInWk");
        if(showNewsInWk instanceof HoloSwitchPreference) {
            ((HoloSwitchPreference)showNewsInWk).setSwitchChecked(appSettings.isShowNewsInWk());
        } else {
            ((SwitchPreference)showNewsInWk).setSwitchChecked(appSettings.isShowNewsInWk());
        }
        // ask_add_alert counts as true when it was never saved.
        if(askAddAlertPref instanceof HoloSwitchPreference) {
            ((HoloSwitchPreference)askAddAlertPref).setSwitchChecked(
                    defaultPrefs.getBoolean("ask_add_alert", true));
        } else {
            ((SwitchPreference)askAddAlertPref).setSwitchChecked(
                    defaultPrefs.getBoolean("ask_add_alert", true));
        }
        // Without the place-alert right, isFeatureEnabled shows the locked dialog and the listener
        // returns true without writing ask_add_alert. The stored value therefore stays as it was.
        askAddAlertPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference,
                    Object newValue) {
                if(!isFeatureEnabled("com.veldefen.alert.place_alert")) {
                    return true;
                }
                defaultPrefs.edit().
                    putBoolean("ask_add_alert",
                            Boolean.valueOf(newValue.toString())
                    ).commit();
                return true;
            }

        });

        // The push row may be absent from the XML, hence the null check. Its title is replaced
        // with the device-availability text.
        pushNotificationsPref = (CustomPreference) findPreference(pushNotificationsSettingsKey);
        if(pushNotificationsPref != null) {
            pushNotificationsPref.setTitle(StringRes.push_available_for_device);
        }

        workspacesAdd.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference paramPreference) {
                showAddWorkspaceDialog();
                return true;
            }
        });

        workspacesRemove.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference paramPreference) {
                showRemoveWorkspaceDialog();
                return true;
            }
        });

        workspacesRename.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference paramPreference) {
                showRenameWorkspaceDialog();
                return true;
            }
        });

        // Without the trading-settings right, the three trading switches are shown off whatever
        // was saved, and their listeners below refuse changes.
        boolean tradingEnabled = getServices().getInstruments().contains("com.veldefen.trading.settings");
        // Write index for the theme-entries loop further down. Nothing changes it before that
        // loop, so it is still 0 there.
        int i = 0;
        if (!tradingEnabled) {
            uncheckSwitch(showTradingNotifications);
            uncheckSwitch(persistTradeboardInstrumentsPerAccount);
            uncheckSwitch(prefillWithLastTicket);
        }

        tradeboardsAdd.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference paramPreference) {
                showAddTradeboardDialog();
                return true;
            }
        });

        tradeboardsRemove.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference paramPreference) {
                showRemoveTradeboardDialog();
                return true;
            }
        });

        tradeboardsRename.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference paramPreference) {
                showRenameTradeboardDialog();
                return true;
            }
        });

        showTradingNotifications.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
            @Override
            public boolean onPreferenceChange(Preference preference,
                    Object newValue) {
                // With the right missing, the locked dialog appears and the switch is set to the
                // opposite of newValue, which is its prior state, and nothing is saved. The next
                // two listeners use the same guard.
                if (!isFeatureEnabled("com.veldefen.trading.settings")) {
                    ((SwitchPreference)preference).setSwitchChecked(!(Boolean)newValue);
                    return true;
                }
                defaultPrefs.edit().putBoolean("showTradingNotifications", (Boolean)newValue).commit();
                return true;
            }
        });
        persistTradeboardInstrumentsPerAccount.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
            @Override
            public boolean onPreferenceChange(Preference preference,
                    Object newValue) {
                if (!isFeatureEnabled("com.veldefen.trading.settings")) {
                    ((SwitchPreference)preference).setSwitchChecked(!(Boolean)newValue);
                    return true;
                }
                // setPersistPerAccount saves the flag and also moves existing alerts between
                // global and per-account storage to match.
                boolean persistPerAccount = (Boolean)newValue;
                setPersistPerAccount(persistPerAccount);
                return true;
            }

        });
        prefillWithLastTicket.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (!isFeatureEnabled("com.veldefen.trading.settings")) {
                    ((SwitchPreference)preference).setSwitchChecked(!(Boolean)newValue);
                    return true;
                }
                appSettings.setPrefillWithLastTicket((Boolean)newValue);
                return true;
            }
        });

        if(showLinesFromHigherTimescales instanceof HoloSwitchPreference) {
            ((HoloSwitchPreference)showLinesFromHigherTimescales).setSwitchChecked(
                    defaultPrefs.getBoolean("show_lines_from_higher_timescales", true));
        } else {
            ((SwitchPreference)showLinesFromHigherTimescales).setSwitchChecked(
                    defaultPrefs.getBoolean("show_lines_from_higher_timescales", true));
        }
        showLinesFromHigherTimescales.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // This listener and the chart switches below parse the value through toString, so
                // they accept either a Boolean or a String.
                if(!isFeatureEnabled("com.veldefen.show_lines_from_higher_timescales")) {
                    ((SwitchPreference)preference).setSwitchChecked(!Boolean.valueOf(newValue.toString()));
                    return true;
                }
                defaultPrefs.edit().putBoolean("show_lines_from_higher_timescales",
                        Boolean.valueOf(newValue.toString())).commit();
                // The save is committed before fire(256), so anything reacting to that event reads
                // the new value.
                getVeldefenApp().getConfigStore().fire(256);
                return true;
            }
        });
        // Defaults differ by key: show_toolbar_on_tap is false when unset, while the
        // higher-timescales and grid-lines switches default to true.
        if(showToolbarOnTap instanceof HoloSwitchPreference) {
            ((HoloSwitchPreference)showToolbarOnTap).setSwitchChecked(
                    defaultPrefs.getBoolean("show_toolbar_on_tap", false));
        } else {
            ((SwitchPreference)showToolbarOnTap).setSwitchChecked(
                    defaultPrefs.getBoolean("show_toolbar_on_tap", false));
        }
        // No feature gate applies here or to the grid-lines switch, so any user can change them.
        showToolbarOnTap.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                defaultPrefs.edit().
                putBoolean("show_toolbar_on_tap", Boolean.valueOf(newValue.toString())).
                commit();
                return true;
            }

        });


        if(showChartGridLines instanceof HoloSwitchPreference) {
            ((HoloSwitchPreference)showChartGridLines).setSwitchChecked(
                    defaultPrefs.getBoolean("show_chart_grid_lines", true));
        } else {
            ((SwitchPreference)showChartGridLines).setSwitchChecked(
                    defaultPrefs.getBoolean("show_chart_grid_lines", true));
        }
        // Uses the same save-then-fire order as the higher-timescales switch, with event 1024.
        showChartGridLines.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                defaultPrefs.edit().
                putBoolean("show_chart_grid_lines", Boolean.valueOf(newValue.toString())).
                commit();
                getVeldefenApp().getConfigStore().fire(1024);
                return true;
            }

        });

        // Besides saving, copies the value into the static AppNavigation.hasEntitlement in the
        // same step.
        showNewsInWk.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean enabled = (Boolean) newValue;

                defaultPrefs
                    .edit()
                    .putBoolean("showNewsInWk", enabled)
                    .commit();

                AppNavigation.hasEntitlement = enabled;
                return true;
            }
        });

        // Kept in a field because account rows are removed from this category in several places
        // below.
        this.loginCategory = (PreferenceCategory)findPreference("categoryLogin");

        Resources resources = getResources();
        CustomPreference prefsContact = (CustomPreference)findPreference("PrefsContact");
        // Accent color as an HTML color string. It is reused in the contact title and summary
        // markup, where Html.fromHtml applies the font tag's color attribute.
        String resourceHtmlColor = ArgbColorUtils.toHtmlColor(AppNavigation.getAppState().getAccentColor());
        String spanStartTag = "font font-family: inherit";
        // In right-to-left layouts the colored contact text comes first, with no space between.
        // Otherwise it follows the support label after a space.
        if(ViewStyles.isRtl()) {
            prefsContact.setTitle(
                Html.fromHtml(
                    "<" + spanStartTag + " color=\"" + resourceHtmlColor + "\">" +
                    resources.getString(StringRes.prefs_contact) +
                    "</font>" + resources.getString(StringRes.mobile_support)));
        } else {
            prefsContact.setTitle(
                    Html.fromHtml(
                        resources.getString(StringRes.mobile_support) + " <" + spanStartTag + " color=\"" + resourceHtmlColor + "\">" +
                                resources.getString(StringRes.prefs_contact) +
                        "</font>"));
        }
        prefsContact.setSummary(
                Html.fromHtml("<" + spanStartTag + " color=\"" + resourceHtmlColor + "\">" +
                        resources.getString(StringRes.application_support_url) + "</font>"
        ));
        prefsContact.setSummaryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "http://" + resources.getString(StringRes.application_support_url))
                );
                startActivity(myIntent);
            }
        });
        // Tapping the row itself opens dialog 19, the mail-app chooser. Returning false lets the
        // default click handling run as well.
        prefsContact.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                showDialog(19);
                return false;
            }
        });

        // Opens dialog 12, which asks for confirmation before resetting settings.
        restoreDefaultsPref = findPreference("PrefsRestoreDefaults");
        restoreDefaultsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                showDialog(12);
                return false;
            }
        });

        // Backup rows stay only in demo mode, for a non-guest account with a non-empty user name
        // and password. Otherwise both rows are removed from the cloud options category.
        if (getVeldefenApp().isDemoMode()
                && !getAppConfig().isGuest()
                && getAppConfig().getUserName() != null
                && !getAppConfig().getUserName().isEmpty()
                && getAppConfig().getPassword() != null
                && !getAppConfig().getPassword().isEmpty()) {
            loadBackupPref = findPreference("PrefsLoadBackUpData");
            loadBackupPref.setOnPreferenceClickListener(this::onLoadBackupClick);

            saveBackupPref = findPreference("PrefsSaveBackUpData");
            saveBackupPref.setOnPreferenceClickListener(this::onSaveBackupClick);
        } else {
            PreferenceCategory cloudOptions = (PreferenceCategory)findPreference("categoryCloudOptions");
            removePreferenceByKey(cloudOptions, "PrefsLoadBackUpData");
            removePreferenceByKey(cloudOptions, "PrefsSaveBackUpData");
        }

        CustomPreference invertUpDownPref = (CustomPreference)findPreference("prefsInvertUpDown");
        // Label and value arrays for the theme list. They are sized to the theme item count and
        // filled by the loop further down.
        CharSequence entries[] = new CharSequence[AppEnvironment2.getInstance().getTheme().getItems().size()];
        CharSequence entryValues[] = new CharSequence[AppEnvironment2.getInstance().getTheme().getItems().size()];

        CustomListPreference listLanguage = (CustomListPreference)findPreference("listLanguage");
        CustomListPreference listTheme = (CustomListPreference)findPreference("listTheme");

        // The communication checkboxes and the polling list are stored in fields because their
        // listeners update one another and refreshPreferenceValues resets them on every resume.
        autoCommPref = (CustomCheckBoxPreference)findPreference("prefsCheckboxAutoComm");
        streamingPref = (CustomCheckBoxPreference)findPreference("PrefsCheckboxStreaming");
        pollingPref = (CustomCheckBoxPreference)findPreference("PrefsCheckboxPolling");
        pollingIntervalPref = (CustomListPreference)findPreference("prefsListPolling");
        CustomListPreference saveChartMode = (CustomListPreference)findPreference("saveChartMode");

        signOutPref = findPreference("PrefsSignOut");
        deleteAccountPref = findPreference("DeleteAccount");
        changeAccountInfoPref = findPreference("ChangeAccountInfo");
        changePasswordPref = findPreference("ChangePassword");
        emailPolicyPref = findPreference("EmailPolicy");
        tradingTcPref = findPreference("TradingCentralTC");
        adsConsentPref = findPreference("AdsConsent");

        // Saved language code, falling back to the default resource string, used below to set the
        // list value and summary.
        String language = defaultPrefs.getString("language",
                AbstractBaseApplication.resources.getString(StringRes.language_default));

        // Unlike the other switches, this uses else-if, so a widget of a third type is left unset
        // instead of being cast.
        if(invertUpDownPref instanceof HoloSwitchPreference) {
            ((HoloSwitchPreference)invertUpDownPref).setSwitchChecked(
                    appSettings.isInvertUpDownColors());
        } else if(invertUpDownPref instanceof SwitchPreference) {
            ((SwitchPreference)invertUpDownPref).setSwitchChecked(
                    appSettings.isInvertUpDownColors());
        }
        invertUpDownPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {

				// Saves the flag, then applies the same value to the app's chart style
				// (setReversed) and chart studies (setHistorical).
				AccountPreferences settings = appSettings;
				Boolean invert = (Boolean)newValue;
				settings.setInvertUpDownColors(invert);

				getVeldefenApp().getChartStyle().setReversed(invert);
				getVeldefenApp().getChartStudies().setHistorical(invert);

				return true;
			}

        });


        // Entries and values use the same array, so the stored value is the raw language code, not
        // a display label.
        if(listLanguage != null) {
            listLanguage.setEntries(ArrayIds.supported_languages);
            listLanguage.setEntryValues(ArrayIds.supported_languages);
            listLanguage.setValue(language);

            Locale locale = parseLocale(language);
            // The summary is the language's own name, capitalised, followed by its US-English
            // display name. For example, pt_BR gives Português (Portuguese (Brazil)).
            listLanguage.setSummary(capitalizeFirst(locale, locale.getDisplayLanguage(locale))+" ("+locale.getDisplayName(Locale.US)+")");
        }

        // The summary comes from screenPrefs and falls back to entry 1. The list index is set to 1
        // no matter which mode was saved.
        if(saveChartMode != null) {
            String[] entriesBar = AbstractBaseApplication.resources.getStringArray(ArrayIds.save_chart_mode_entries);
            saveChartMode.setEntries(ArrayIds.save_chart_mode_entries);
            saveChartMode.setEntryValues(ArrayIds.save_chart_mode_entryValues);
            saveChartMode.setValueIndex(1);
            saveChartMode.setSummary(screenPrefs.getString("save_chart_mode",
                    entriesBar[1]));
            saveChartMode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Written to both stores so that reads from either agree. When the value comes
                    // from dialog 34 it is an entry label, and it also becomes the summary text.
                    String mode = newValue.toString();
                    defaultPrefs.edit().putString("save_chart_mode", mode).commit();
                    screenPrefs.edit().
                        putString("save_chart_mode", mode).commit();
                    saveChartMode.setSummary(mode);
                    getVeldefenApp().getConfigStore().fire(4096);
                    return true;
                }

            });
        }


        // A theme entry's label is its symbol when one is set; otherwise it is the string resource
        // named after the style. The value is the style name, which the theme listener later maps
        // back to an index with findIndexOfValue.
        for(ChartStyle object: AppEnvironment2.getInstance().getTheme().getItems()) {
            if(object.getSymbol()!=null) {
                entries[i] = object.getSymbol();
            } else {
                entries[i] = lookupStringResource(object);
            }

            entryValues[i] = object.getName();
            i++;
        }
        // Position of the current app state among the theme items. It selects the list value and
        // picks the summary label from the same entries array.
        int themePreselected = AppEnvironment2.getInstance().getTheme().indexOfItem(AppNavigation.getAppState());
        if(listTheme != null) {
            listTheme.setEntries(entries);
            listTheme.setEntryValues(entryValues);
            listTheme.setDefaultValue(themePreselected);
            listTheme.setValueIndex(themePreselected);
            listTheme.setSummary(entries[themePreselected]);
        }

        // The three communication checkboxes act as one radio group. Each listener refuses the
        // change when its own box is already checked, because isChecked still returns the old
        // state during the callback, so a box can only be turned on. Turning polling on makes
        // prePollingState true, clears streaming and auto, enables the interval row, and saves
        // auto false, streaming false and polling true.
        if(pollingPref!=null) {
            pollingPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean prePollingState = Boolean.valueOf(newValue.toString());
                    boolean preAutoState = !prePollingState;
                    // Auto is forced false here, so every accepted change from this listener saves
                    // auto as false.
                    if(!prePollingState) {
                        preAutoState=false;
                    }

                    if(pollingPref.isChecked()) {
                        return false;
                    }
                    streamingPref.setChecked(!prePollingState);
                    autoCommPref.setChecked(preAutoState);
                    pollingPref.setChecked(prePollingState);
                    pollingIntervalPref.setEnabled(prePollingState);

                    SharedPreferences.Editor edit = defaultPrefs.edit();
                    edit.putBoolean("COMMUNICATION_AUTO", preAutoState);
                    edit.putBoolean("COMMUNICATION_STREAMING", !prePollingState);
                    edit.putBoolean("COMMUNICATION_POLLING", prePollingState);
                    edit.commit();

                    // Quote mode 2 is requested only when the session status is not already 2.
                    // After that, the refresh prompt may appear for guests.
                    BaseQuoteSession quoteSession = getServices().getGlobalState();
                    if(quoteSession.getSessionStatus() != 2) {
                        quoteSession.setQuoteModeAsync(2);
                    }

                    showRefreshDialog(-1);
                    return true;
                }
            });
        }

        // Turning auto on is the only accepted change. preStreamingState ends false, so the result
        // is auto true, streaming false, polling false, and the interval row disabled.
        if(autoCommPref != null) {
            autoCommPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean preAutoState = Boolean.valueOf(newValue.toString());
                    boolean preStreamingState = !preAutoState;
                    if(!preAutoState) {
                        preStreamingState=false;
                    }

                    if(autoCommPref.isChecked()) {
                        return false;
                    }
                    autoCommPref.setChecked(preAutoState);
                    streamingPref.setChecked(preStreamingState);
                    pollingPref.setChecked(!preAutoState);
                    pollingIntervalPref.setEnabled(!preAutoState);

                    SharedPreferences.Editor edit = defaultPrefs.edit();
                    edit.putBoolean("COMMUNICATION_AUTO", preAutoState);
                    edit.putBoolean("COMMUNICATION_STREAMING", preStreamingState);
                    edit.putBoolean("COMMUNICATION_POLLING", !preAutoState);
                    edit.commit();

                    BaseQuoteSession quoteSession = getServices().getGlobalState();
                    // Auto and streaming both request mode 1 when the status is not already 1.
                    // They differ only in the setStreaming flag, which is false here and true in
                    // the streaming listener.
                    quoteSession.setStreaming(false);
                    if(quoteSession.getSessionStatus() != 1) {
                        quoteSession.setQuoteModeAsync(1);
                    }

                    showRefreshDialog(-1);
                    return true;
                }
            });
        }

        // Turning streaming on saves auto false, streaming true and polling false, and disables
        // the interval row. It then calls setStreaming(true) and requests mode 1 unless the status
        // is already 1.
        if(streamingPref != null) {
            streamingPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean preStreamingState = Boolean.valueOf(newValue.toString());
                    boolean preAutoState = !preStreamingState;
                    if(!preStreamingState) {
                        preAutoState=false;
                    }

                    if(streamingPref.isChecked()) {
                        return false;
                    }
                    streamingPref.setChecked(preStreamingState);
                    autoCommPref.setChecked(preAutoState);
                    pollingPref.setChecked(!preStreamingState);
                    pollingIntervalPref.setEnabled(!preStreamingState);

                    SharedPreferences.Editor edit = defaultPrefs.edit();
                    edit.putBoolean("COMMUNICATION_AUTO", preAutoState);
                    edit.putBoolean("COMMUNICATION_STREAMING", preStreamingState);
                    edit.putBoolean("COMMUNICATION_POLLING", !preStreamingState);
                    edit.commit();

                    BaseQuoteSession quoteSession = getServices().getGlobalState();
                    quoteSession.setStreaming(true);
                    if(quoteSession.getSessionStatus() != 1) {
                        quoteSession.setQuoteModeAsync(1);
                    }

                    showRefreshDialog(-1);
                    return true;
                }
            });
        }

        // newValue must be an integer string, because Integer.valueOf throws on anything else. The
        // same number becomes the summary prefix, the saved interval and the live session's update
        // interval; for example, 5 gives a summary of 5 followed by the seconds suffix.
        if(pollingIntervalPref != null) {
            pollingIntervalPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    preference.setSummary(newValue.toString() +
                            getString(StringRes.prefs_pollinginterval_seconds));
                    int pollingInterval = Integer.valueOf(newValue.toString());
                    pollingIntervalPref.setValue(newValue.toString());

                    SharedPreferences.Editor edit = defaultPrefs.edit();
                    edit.putInt("COMMUNICATION_POLLING_INTERVAL", pollingInterval);
                    edit.commit();

                    BaseQuoteSession quoteSession = getServices().getGlobalState();
                    quoteSession.setUpdateInterval(pollingInterval);

                    showRefreshDialog(-1);
                    return true;
                }
            });
        }

        if(listLanguage != null) {
            listLanguage.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference arg0, Object arg1) {
                    // Cached news state is cleared first. The code is then saved to both stores
                    // and the restart notice is shown.
                    NewsMonitor.clearAll();

                    String language = arg1.toString();

                    defaultPrefs.edit().putString("language",
                            language).commit();
                    screenPrefs.edit().
                        putString("language", language).commit();

                    showRestartDialog();
                    return true;
                }
            });
        }

        if(listTheme != null) {
            listTheme.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference arg0, Object arg1) {
                    // arg1 is a style name. Its index among listTheme's values is also the index
                    // into the theme items, because both arrays were built in the same loop order.
                    int index = listTheme.findIndexOfValue(arg1.toString());

                    AbstractBaseApplication.setCurrentSession(AppEnvironment2.getInstance().getTheme().getItem(index));

                    final int findIndexOfValue = index;
                    // The chosen index is saved on a separate thread, and nothing waits for that
                    // thread to finish.
                    final Thread thread = new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {

                            appSettings.setLookTheme(findIndexOfValue);
                        }

                    });
                    thread.start();

                    // Guests get the refresh prompt carrying event 2048, which fires only if a
                    // non-premium guest picks postpone. Everyone else fires 2048 at once.
                    if(getAppConfig().isGuest()) {
                        showRefreshDialog(2048);
                    } else {
                        getVeldefenApp().getConfigStore().fire(2048);
                    }
                    // The summary and background are then reread from the current app state.
                    listTheme.setSummary(lookupStringResource(AppNavigation.getAppState()));

                    applyBackgroundColor();
                    return true;
                }
            });
        }

        // Whether sign-out asks for confirmation depends on the account; see confirmSignOut.
        signOutPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                confirmSignOut();
                return true;
            }
        });
        deleteAccountPref.setOnPreferenceClickListener(this::showDeleteAccountDialog);
        // When login is not required, the ads-consent row is dropped from the login category.
        if(!getVeldefenApp().isLoginRequired()) {
            removePreferenceIfPresent(loginCategory, adsConsentPref);
        }

        // The account-management rows (info, email policy, trading TC, password, delete) are
        // removed when the change-account-info right is missing, the user is a guest, or the
        // session is premium. Otherwise each row gets a handler, and email policy and TC are
        // further gated by their own rights.
        if(!getServices().getInstruments().contains("com.veldefen.change_account_info") ||
                getServices().getSettings().isGuest() ||
                environment.getSession().isPremium()) {
            removePreferenceIfPresent(loginCategory, changeAccountInfoPref);
            removePreferenceIfPresent(loginCategory, emailPolicyPref);
            removePreferenceIfPresent(loginCategory, tradingTcPref);
            removePreferenceIfPresent(loginCategory, changePasswordPref);
            removePreferenceIfPresent(loginCategory, deleteAccountPref);
        } else {
            changeAccountInfoPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    launchChangeAccountInfo();
                    return true;
                }
            });

            if(changePasswordPref != null) {

                changePasswordPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference arg0) {
                        launchChangePassword();
                        return true;
                    }
                });
            }

            if(getServices().getInstruments().contains("com.veldefen.show_empolicy")) {
                if(emailPolicyPref != null) {
                    emailPolicyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference arg0) {
                            EmailPolicyManager edmPolicy = getVeldefenApp().getDisclaimerPolicies();
                            // Runs the email-policy check for the current user id with this
                            // activity as host.
                            edmPolicy.checkAndFetch(
                                    (AbstractBaseApplication) getApplication(),
                                    AppPreferences.this,
                                    0,
                                    true,
                                    getServices().getSettings().getUserId(),
                                    true);
                            return true;
                        }
                    });
                }
            } else {
                removePreferenceIfPresent(loginCategory, emailPolicyPref);
            }

            if(getServices().getInstruments().contains("com.veldefen.show_tc")) {
                if(tradingTcPref != null) {
                    tradingTcPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference arg0) {

                            DisclaimerRepository pdRep = getServices().getConnectionInfo();
                            // Shows the trading disclaimer for the current user id and the app's
                            // language code.
                            pdRep.showDisclaimer(null,
                                    AppPreferences.this,
                                    getAppConfig().getUserId(),
                                    AppNavigation.languageCode, true, null);
                            return true;
                        }
                    });
                }
            } else {
                removePreferenceIfPresent(loginCategory, tradingTcPref);
            }
        }

        if(adsConsentPref != null) {
            adsConsentPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // createDataProvider may return null, in which case the tap does nothing
                    // beyond being consumed.
                    WidgetProvider dataProvider = getVeldefenApp().createDataProvider();
                    if(dataProvider != null) {
                        dataProvider.showPrompt(AppPreferences.this, true, null);
                    }
                    return true;
                }
            });
        }

        // Premium users lose the ask-add-alert switch in the chart settings category, as well as
        // the whole iap category.
        boolean isIapUser = environment.getSession().isPremium();
        boolean alertsAvailable = getServices().getInstruments().contains(
                "com.veldefen.alert");

        PreferenceScreen preferenceScreen = getPreferenceScreen();
        if(isIapUser) {
            Preference chartStyleCat = findPreference("chartSettings");
            if(chartStyleCat instanceof PreferenceCategory) {
                PreferenceCategory chartSettings = (PreferenceCategory)chartStyleCat;
                removePreferenceIfPresent(chartSettings, askAddAlertPref);
            }
            removePreferenceByKey(preferenceScreen, "iapCategory");
        }

        // The news section is removed for premium users, or when the network config's chart
        // entries are empty. Its top delimiter is looked up first because it may be absent.
        boolean newsMetadataAvailable = !AppEnvironment2.getInstance().getNetworkConfig().getContext().getChart().getEntries().isEmpty();
        if (isIapUser || !newsMetadataAvailable) {
            if (findPreference("newsSttingsCatDelimitTopCategory") != null) {
                removePreferenceByKey(preferenceScreen, "newsSttingsCatDelimitTopCategory");
            }
            removePreferenceByKey(preferenceScreen, "newsSttingsCat");
            removePreferenceByKey(preferenceScreen, "newsSttingsCatDelimitBottomCategory");
        }

        // Each section is a top delimiter, a category and a bottom delimiter. All three are
        // removed together so that no stray separator stays behind.
        if(!getServices().getInstruments().contains("com.veldefen.quotelist.create_user_list")) {
            removePreferenceIfPresent(preferenceScreen, findPreference("workspacesDelimitTopCategory"));
            removePreferenceByKey(preferenceScreen, "workspacesCategory");
            removePreferenceByKey(preferenceScreen, "workspacesDelimitBottomCategory");

        }
        // The alert and push sections are removed only when the user is premium and the alert
        // right is missing.
        if(isIapUser && !alertsAvailable) {
            removePreferenceByKey(preferenceScreen, "alertsDelimitTopCategory");
            removePreferenceByKey(preferenceScreen, "alertsCategory");
            removePreferenceByKey(preferenceScreen, "alertsDelimitBottomCategory");
            removePreferenceByKey(preferenceScreen, "pushNotifsDelimitTopCategory");
            removePreferenceByKey(preferenceScreen, "pushNotifsCategory");
            removePreferenceByKey(preferenceScreen, "pushNotifsDelimitBottomCategory");
        }

        List tradeboards = AppEnvironment2.getInstance().getNetworkConfig().
            getSecondaryList();
        // The tradeboard and trading sections, plus the trading TC row, are removed when the
        // trading right is missing or the secondary list is null or empty.
        if(!getServices().getInstruments().
                contains("com.veldefen.trading") || tradeboards == null || tradeboards.isEmpty()) {
            findPreference("tradeBoardsDelimitTopCategory");
            removePreferenceByKey(preferenceScreen, "tradeBoardsDelimitTopCategory");
            removePreferenceByKey(preferenceScreen, "tradeboardsCategory");
            removePreferenceByKey(preferenceScreen, "tradeBoardsDelimitBottomCategory");

            removePreferenceIfPresent(preferenceScreen, findPreference("tradingCatDelimitTopCategory"));
            removePreferenceByKey(preferenceScreen, "tradingCat");
            removePreferenceByKey(preferenceScreen, "tradingCatDelimitBottomCategory");
            removePreferenceIfPresent(loginCategory, tradingTcPref);
        }
        // Hide the skin section when there is at most one skin
        if(AppEnvironment2.getInstance().getConfig().getItems().size() <= 1) {
            removePreferenceByKey(preferenceScreen, "skinDelimitTopCategory");
            removePreferenceByKey(preferenceScreen, "skinCategory");
            removePreferenceByKey(preferenceScreen, "skinDelimitBottomCategory");
        }

        // With the calendar right, the listener stores the chosen value under ask_update_calendar.
        // setValue runs first so that getEntry returns the new label for the summary.
        if(!getServices().getInstruments().contains("com.veldefen.calendar")) {
            removePreferenceByKey(preferenceScreen, "calendarSettingsDelimitTopCategory");
            removePreferenceByKey(preferenceScreen, "calendarSettingsCat");
            removePreferenceByKey(preferenceScreen, "calendarSettingsDelimitBottomCategory");
        } else {
            listUpdateCalendarPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference,
                        Object newValue) {
                    String calendarUpdateModeRecord = (String) newValue;
                    listUpdateCalendarPref.setValue(calendarUpdateModeRecord);
                    listUpdateCalendarPref.setSummary(listUpdateCalendarPref.getEntry());
                    SharedPreferences.Editor edit2 = defaultPrefs.edit();
                    edit2.putString("ask_update_calendar", calendarUpdateModeRecord);
                    edit2.commit();
                    getVeldefenApp().getConfigStore().fire(4096);
                    return true;
                }
            });
        }

        // Works like the calendar listener but saves under show_instrument_as. It returns false,
        // so the framework does not persist the value, and the save done here is the only one.
        if (showInstrumentAsPref!= null) {
            showInstrumentAsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference,
                        Object newValue)
                {
                    String showInstrumentAsRecord = (String) newValue;
                    showInstrumentAsPref.setValue(showInstrumentAsRecord);
                    showInstrumentAsPref.setSummary(showInstrumentAsPref.getEntry());
                    SharedPreferences.Editor edit2 = defaultPrefs.edit();
                    edit2.putString("show_instrument_as", showInstrumentAsRecord);
                    edit2.commit();
                    getVeldefenApp().getConfigStore().fire(4096);
                    return false;
                }
            });
        }

    }

    /**
     * Opens load-backup confirmation dialog 39. Returning false lets the default click handling
     * run as well.
     */
    public final boolean onLoadBackupClick(Preference preference) {
        showDialog(39);
        return false;
    }

    /**
     * Opens save-backup confirmation dialog 38, returning false like the load handler.
     */
    public final boolean onSaveBackupClick(Preference preference) {
        showDialog(38);
        return false;
    }

    /**
     * Builds the deletion dialog for the current account config and shows it at once. Returns true
     * so the click is consumed.
     */
    public final boolean showDeleteAccountDialog(Preference arg0) {
        new AccountDeletionDialog(getActivity()).createDialog(getAppConfig()).show();
        return true;
    }

    /**
     * Splits on underscore into language, country and variant; for example, en_GB gives Locale(en,
     * GB). Four or more parts fall back to the whole string as the language. An empty string
     * splits into one empty part, which gives Locale("").
     */
    public final Locale parseLocale(String language) {
        String[] splitLocale = language.split("_");
        if(splitLocale.length == 1) {
            return new Locale(splitLocale[0]);
        } else if(splitLocale.length == 2) {
            return new Locale(splitLocale[0], splitLocale[1]);
        } else if(splitLocale.length == 3) {
            return new Locale(splitLocale[0], splitLocale[1], splitLocale[2]);
        } else {
            return new Locale(language);
        }
    }

    /**
     * Non-guests, and guests with an email, get a confirmation dialog. A guest without an email is
     * restarted straight away under the same user name, with no prompt.
     */
    public final void confirmSignOut() {
        UserAccount account = getAppConfig();
        if(!account.isGuest() || account.getEmail() != null) {
            AppEnvironment2 environment = getSession();
            new DialogHelper(this, environment, account).
                showConfirmDialog(getString(StringRes.prefs_signout), StringRes.ok, StringRes.cancel);
        } else {
            ConfigLoader.restartWithUser(this, account.getUserName(), false);
        }
    }

    /**
     * Paints the list's parent, or the list itself when it has no parent, with the current state's
     * background color. It runs at creation and again after each theme change.
     */
    public final void applyBackgroundColor() {
        View listContainer = (View) getListView().getParent();
        if (listContainer == null) {
            listContainer = getListView();
        }
        listContainer.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());
    }

    /**
     * Uses the same two-way cast as the switch setup: anything that is not a HoloSwitchPreference
     * is cast to SwitchPreference.
     */
    private void uncheckSwitch(CustomPreference pref) {
        if(pref instanceof HoloSwitchPreference) {
            ((HoloSwitchPreference)pref).setSwitchChecked(false);
        } else {
            ((SwitchPreference)pref).setSwitchChecked(false);
        }
    }

    /**
     * findPreference may return null, and removePreferenceIfPresent then does nothing, so keys
     * that are absent cause no error.
     */
    public final void removePreferenceByKey(PreferenceGroup preferenceGroup, String key) {
        removePreferenceIfPresent(preferenceGroup, findPreference(key));
    }

    /**
     * PreferenceGroup.removePreference only detaches a direct child, so a preference that sits in
     * a different group stays where it is.
     */
    public final void removePreferenceIfPresent(PreferenceGroup preferenceGroup, Preference preference) {
        if (preference != null) {
            preferenceGroup.removePreference(preference);
        }
    }

    /**
     * Searches the supported language codes without regard to case. Returns 0, the first language,
     * when nothing matches, including when value is null.
     */
    public final int findLanguageIndex(String value) {
        String[] strArray = AbstractBaseApplication.resources.getStringArray(ArrayIds.supported_languages);

        for(int i = 0; i< strArray.length; i++) {
            if(strArray[i].equalsIgnoreCase(value)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Saves the setting, then moves alerts into the new scope. Turning per-account on moves global
     * alerts to accounts, and turning it off moves account alerts to global; each move runs only
     * when its source count is above zero.
     */
    public final void setPersistPerAccount(boolean persistPerAccount) {
        appSettings.setPersistTradeboardInstrumentsPerAccount(persistPerAccount);
        AlertPolicy alertPolicy = new AlertPolicy(this, getAppConfig());
        if(persistPerAccount) {
            if(alertPolicy.getGlobalCount() > 0) {
                alertPolicy.moveToAccounts();
            }
        } else {
            if(alertPolicy.getAccountCount() > 0) {
                alertPolicy.moveToGlobal();
            }
        }
    }

    /**
     * Lets anonymous listeners and dialogs get this activity as an Activity.
     */
    public final Activity getActivity() {
        return this;
    }

    /**
     * Opens the about screen, animating only its entry.
     */
    public void aboutVeldefen(View view) {
        Intent aboutPage = new Intent().setClass(this, AppAbout.class);
        startActivity(aboutPage);
        overridePendingTransition(AnimRes.about_enter, 0);
    }

    @Override
    public void onBackPressed() {
        if(openedFromPrefs) {
            Intent preferences = new Intent(this, AppPreferences.class);
            startActivity(preferences);
            finish();
            overridePendingTransition(0, 0);
        } else {
            super.onBackPressed();
            overridePendingTransition(0, AnimRes.prefs_exit);
        }
    }

    /**
     * Uppercases the first character using the given locale's rules and keeps the rest; for
     * example, português gives Português. An empty string throws from substring(0, 1).
     */
    public final String capitalizeFirst(Locale locale, String displayLanguage) {
        return displayLanguage.substring(0, 1).toUpperCase(locale)+displayLanguage.substring(1);
    }


    /**
     * Brings the communication, account, calendar and show-as rows in line with current state. It
     * runs on every resume, so changes made elsewhere appear when the user returns.
     */
    public final void refreshPreferenceValues() {
        BaseQuoteSession session = getServices().getGlobalState();

        boolean auto;
        boolean streaming;
        boolean polling;
        int pollingInterval;

        // With a live session, the modes come from the session itself. Status 1 means auto while
        // the session is not ready and streaming once it is ready; any other status means polling.
        // The interval is divided by 1000, so 5000 gives 5.
        if(session != null && !session.isOffline()) {
            pollingInterval = (int)(session.getUpdateInterval() / 1000L);
            if(session.getSessionStatus() == 1) {

                if(!session.isSessionReady()) {
                    auto = true;
                    streaming = false;
                } else {
                    auto = false;
                    streaming = true;
                }
                polling = false;
            } else {
                auto = false;
                streaming = false;
                polling = true;
            }
        } else {
            // With no session, or an offline one, the saved flags are used, with defaults of auto
            // false, streaming false, polling true and interval 1.
            auto = defaultPrefs.getBoolean("COMMUNICATION_AUTO", false);
            streaming = defaultPrefs.getBoolean("COMMUNICATION_STREAMING", false);
            polling = defaultPrefs.getBoolean("COMMUNICATION_POLLING", true);
            pollingInterval = defaultPrefs.getInt("COMMUNICATION_POLLING_INTERVAL", 1);
        }

        if(signOutPref != null) {
            // No user name means signed out, and the row becomes a sign-in entry. Otherwise it
            // gets the user title and shows the email when the account has one, else the user
            // name.
            if(getServices().getSettings().getUserName()==null) {
                signOutPref.setTitle(getResources().getString(StringRes.prefs_signin));
            } else {
                if(getAppConfig().getEmail() != null) {
                    signOutPref.setSummary(getServices().getSettings().getEmail());
                } else {
                    signOutPref.setSummary(getServices().getSettings().getUserName());
                }
                signOutPref.setTitle(getResources().getString(StringRes.prefs_user));
            }
        }

        if(deleteAccountPref != null) {
            // Deleting needs a signed-in user. Without one the row is disabled and keeps its XML
            // title; with one the title is drawn in red.
            if(getServices().getSettings().getUserName()==null) {
                deleteAccountPref.setEnabled(false);
            } else {
                getAppConfig().getEmail();
                deleteAccountPref.setTitle(Html.fromHtml("<font color='red'>"+getResources().
                        getString(StringRes.delete_account)+"</font>"));
            }
        }


        // Without the user-login right, the whole login section is removed. In SCREEN_KEY mode
        // getPreferenceScreen returns the nested screen, so the removal then targets that screen.
        if(!getServices().getInstruments().contains("com.veldefen.user_login")) {
            PreferenceScreen preferenceScreen = getPreferenceScreen();
            removePreferenceIfPresent(preferenceScreen, findPreference("loginDelimitTopCategory"));
            removePreferenceIfPresent(preferenceScreen, findPreference("categoryLogin"));
            removePreferenceIfPresent(preferenceScreen, findPreference("loginDelimitBottomCategory"));
        }

        String calendarUpdateSetting = defaultPrefs.getString("ask_update_calendar", "0");

        if(pollingIntervalPref != null) {
            // findIndexOfValue returns -1 when the interval is not among the values. Both -1 and 0
            // select the first entry.
            int index = pollingIntervalPref.findIndexOfValue(String.valueOf(pollingInterval));
            pollingIntervalPref.setValueIndex(index > 0 ? index : 0);
        }
        // ask_update_calendar reads as the string 0 when it was never saved.
        listUpdateCalendarPref.setValueIndex(listUpdateCalendarPref.findIndexOfValue(calendarUpdateSetting));
        if (showInstrumentAsPref != null) {
            String defaultShowInstrumentAsSetting = getString(
                                    StringRes.show_instrument_default);
            String showInstrumentAsSetting = defaultPrefs.getString("show_instrument_as",
                                              defaultShowInstrumentAsSetting);
            showInstrumentAsPref.setValueIndex(
                    showInstrumentAsPref.findIndexOfValue(
                            showInstrumentAsSetting));
            showInstrumentAsPref.setSummary(showInstrumentAsPref.getEntry());
        }

        if(autoCommPref!= null) {
            autoCommPref.setChecked(auto);
        }
        if(streamingPref != null) {

            streamingPref.setChecked(streaming);
        }
        if(pollingPref != null) {
            pollingPref.setChecked(polling);
        }
        if(pollingIntervalPref != null) {
            // The interval row can only be edited while polling is the active mode.
            pollingIntervalPref.setEnabled(polling);
        }
        if(pollingIntervalPref != null) {
            pollingIntervalPref.setSummary(pollingInterval +
                    getResources().getString(StringRes.prefs_pollinginterval_seconds));
        }
        listUpdateCalendarPref.setSummary(listUpdateCalendarPref.getEntry());
    }

    @Override
    public PreferenceScreen getPreferenceScreen() {
        PreferenceScreen rootScreen = super.getPreferenceScreen();
        if (screenKey == null) {
            return rootScreen;
        }
        if (rootScreen != null)
        {
            PreferenceScreen screen = (PreferenceScreen) findPreference(screenKey);
            if (screen == null)
            {
                throw new RuntimeException("key " + screenKey + " not found");
            }
            return screen;
        }
        return null;
    }

    @Override
    public Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(this, ThemedAlertDialog.getThemeResId()));
        // i is the running index for the theme and market-filter loops. selectedIndex is reset for
        // every newly built dialog.
        int i = 0;
        selectedIndex = 0;
        PackageManager pm = getPackageManager();
        switch(id) {
        case 4:
            // Id 4 is created from the shared navigation bundle and rebuilt in onPrepareDialog
            // each time it is shown.
            return AbstractBaseApplication.createNotificationDialog(AppNavigation.sharedBundle, this);
        case 10: {
            LoadingDialog dialog = new LoadingDialog(this);
            // A blocking progress dialog with no title. Because it is not cancelable, the back key
            // cannot dismiss it.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setMessage(AbstractBaseApplication.resources.getString(
                    StringRes.loading));
            dialog.setCancelable(false);
            return dialog;
        }
        case 12: {
            builder.setTitle(StringRes.app_name);
            builder.setMessage(getResources().getString(StringRes.restore_confirm));
            builder.setPositiveButton(StringRes.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Settings are reset first, and then the restore task runs on the app
                    // executor. The task is kept in a field so onStop can rerun it.
                    getVeldefenApp().resetSettings();
                    resetTask = new RestoreDefaultsTask(AppPreferences.this);
                    resetTask.start(getVeldefenApp().getExecutor());
                }

            });
            builder.setNegativeButton(StringRes.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }

            });
            Dialog alert = builder.create();
            alert.show();
            return alert;
        }
        case 14: {
            // Rebuilds the theme labels the same way onCreate does, and preselects the current
            // state's position.
            CharSequence entries[] = new CharSequence[AppEnvironment2.getInstance().getTheme().getItems().size()];
            CharSequence entryValues[] = new CharSequence[AppEnvironment2.getInstance().getTheme().getItems().size()];
            for(ChartStyle object: AppEnvironment2.getInstance().getTheme().getItems()) {
                if(object.getSymbol()!=null) {
                    entries[i] = object.getSymbol();
                } else {
                    entries[i] = lookupStringResource(object);
                }
                entryValues[i] = object.getName();
                i++;
            }
            int themePreselected = AppEnvironment2.getInstance().getTheme().indexOfItem(AppNavigation.getAppState());
            CustomListPreference listTheme = (CustomListPreference)findPreference("listTheme");
            // Closes any stock list dialog already open on the preference, so only the themed
            // dialog is visible. The other list dialogs below do the same.
            if(listTheme.getDialog() != null) {
                listTheme.getDialog().dismiss();
            }
            ThemedArrayAdapter adapter = new ThemedArrayAdapter(this, getDialogItemLayout(), Arrays.asList(entries));
            builder.setTitle(AbstractBaseApplication.resources.getString(StringRes.prefs_choose_theme_title));
            builder.setSingleChoiceItems(adapter, themePreselected, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Passes the chosen style name to listTheme's listener, which saves and
                    // applies it. It then loads chart data for the skin with the same name and
                    // waits for the loader. A failed wait is printed, and the dialog closes either
                    // way.
                    CustomListPreference listTheme = (CustomListPreference)findPreference("listTheme");
                    if(listTheme.getOnPreferenceChangeListener() != null) {
                        ChartStyle style = AppEnvironment2.getInstance().getTheme().getItem(which);
                        listTheme.getOnPreferenceChangeListener().onPreferenceChange(listTheme, style.getName());
                        String styleName = style.getName();
                        ChartSkinInfo skin = AppEnvironment2.getInstance().getConfig().findItem(styleName);
                        ChartDataLoader loader = new ChartDataLoader(getVeldefenApp(),
                                getAppConfig().getProvider(), skin, null, null, true, style);
                        getVeldefenApp().getExecutor().execute(loader);
                        try {
                            loader.await();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    dialog.dismiss();
                }
            });
            return builder.create();
        }
        case 15: {
            // Entries and values come from the polling preference. A click passes
            // entryValues[which], which the interval listener parses as an integer.
            CharSequence entries[] = pollingIntervalPref.getEntries();
            CharSequence entryValues[] = pollingIntervalPref.getEntryValues();

            if(pollingIntervalPref.getDialog() !=null) {
                pollingIntervalPref.getDialog().dismiss();
            }

            ThemedArrayAdapter adapter = new ThemedArrayAdapter(this, getDialogItemLayout(), Arrays.asList(entries));
            builder.setTitle(AbstractBaseApplication.resources.getString(
                    StringRes.prefs_choose_interval_title));
            builder.setSingleChoiceItems(adapter, pollingIntervalPref.findIndexOfValue(pollingIntervalPref.getValue()), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (pollingIntervalPref.getOnPreferenceChangeListener() != null) {
                        pollingIntervalPref.getOnPreferenceChangeListener().
                        onPreferenceChange(pollingIntervalPref,
                                entryValues[which]);
                    }
                    dialog.dismiss();
                }
            });
            return builder.create();
        }
        case 16: {
            // Sort labels and values come from two parallel resource arrays, and a click passes
            // the value at the same position as the label.
            String[] strArray = AbstractBaseApplication.resources.getStringArray(ArrayIds.sort_by_order);
            CharSequence entries[] = strArray;

            strArray = AbstractBaseApplication.resources.getStringArray(ArrayIds.sort_by_order_values);
            CharSequence entryValues[] = strArray;

            if(sortOrderPref.getDialog() !=null) {
                sortOrderPref.getDialog().dismiss();
            }
            ThemedArrayAdapter adapter = new ThemedArrayAdapter(this,
                    getDialogItemLayout(), Arrays.asList(entries));
            builder.setTitle(sortOrderPref.getTitle());
            builder.setSingleChoiceItems(adapter,
                    sortOrderPref.findIndexOfValue(sortOrderPref.getValue()), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (sortOrderPref.getOnPreferenceChangeListener() != null) {
                        sortOrderPref.getOnPreferenceChangeListener().onPreferenceChange(sortOrderPref,
                                entryValues[which]);
                    }
                    dialog.dismiss();
                }
            });
            return builder.create();
        }
        case 17: {
            String[] strArray = AbstractBaseApplication.resources.getStringArray(ArrayIds.market_filter_group);
            String[] markets = strArray;

            strArray = AbstractBaseApplication.resources.getStringArray(ArrayIds.market_filter_group_code);
            String[] codes = strArray;

            // When the market filter lists group codes, only those codes and their labels are
            // kept. The list is wrapped in commas so that a code matches whole: groups EU,US
            // become ,EU,US, so code US matches ,US, but code U finds no ,U, and is dropped.
            if(getServices().getAppConfig().getContext().getMarketFilter().getGroupCodes() != null) {
                String filterCodes = ","+getServices().getAppConfig().getContext().getMarketFilter().getGroupCodes()+",";
                List<String> filteredCodes = new ArrayList<String>();
                List<String> filteredMarkets = new ArrayList<String>();
                for(String codeRecord: codes) {
                    if(filterCodes.contains(","+codeRecord+",")) {
                        // i counts every code seen, so codes[i] and markets[i] are the pair at the
                        // current position.
                        filteredCodes.add(codes[i]);
                        filteredMarkets.add(markets[i]);
                    }
                    i++;
                }
                // Copies the kept pairs back into arrays, with i restarting at 0 as the write
                // index.
                codes = new String[filteredCodes.size()];
                markets = new String[filteredCodes.size()];
                i = 0;
                for(String code: filteredCodes) {
                    codes[i] = code;
                    markets[i] = filteredMarkets.get(i);
                    i++;
                }
            }
            // Final copy so the click listener can pass the code for the chosen row, which lines
            // up with the label shown there.
            final String[] filterCodes = codes;
            if(marketFilterPref.getDialog() !=null) {
                marketFilterPref.getDialog().dismiss();
            }
            ThemedArrayAdapter adapter = new ThemedArrayAdapter(this, getDialogItemLayout(), Arrays.asList(markets));
            builder.setTitle(marketFilterPref.getTitle());
            builder.setSingleChoiceItems(adapter, marketFilterPref.findIndexOfValue(marketFilterPref.getValue()), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (marketFilterPref.getOnPreferenceChangeListener() != null) {
                        marketFilterPref.getOnPreferenceChangeListener()
                        .onPreferenceChange(marketFilterPref, filterCodes[which]);
                    }
                    dialog.dismiss();
                }
            });
            return builder.create();
        }
        case 19: {
            // Lists apps that handle ACTION_SEND for this type. The support address and subject
            // are added as extras before an app is chosen.
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("plain/text");

            List<ResolveInfo> mailApps = pm.queryIntentActivities(emailIntent, 0);
            emailIntent.putExtra(Intent.EXTRA_EMAIL,
                new String[] { AbstractBaseApplication.resources.getString(StringRes.prefs_contact) });
            emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                            AbstractBaseApplication.resources.getString(StringRes.mobile_support_email_subject));

            // Walks backwards so that removing an entry does not shift any index still to be
            // visited. Only apps whose label contains the lowercase text mail are kept, and the
            // test is case-sensitive.
            for (int k = mailApps.size()-1; k >= 0; k--) {
                ResolveInfo info = mailApps.get(k);
                String appName = info.loadLabel(pm).toString();
                if (!appName.contains("mail")) {
                    mailApps.remove(k);
                }
            }
            ArrayUtils.removeNulls(mailApps);

            List<Pair> items = new ArrayList<>();
            for (ResolveInfo info : mailApps) {
                // Each row pairs the app label with its icon. A row's position equals its index in
                // mailApps, which the click handler relies on.
                items.add(new Pair(info.loadLabel(pm).toString(), info.loadIcon(pm)));
            }

            builder.setTitle(StringRes.mobile_support);
            builder.setSingleChoiceItems(
                new PairAdapter(
                    this,
                    ResourceIds4.mail_app_item,
                    items
                ), -1, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Makes the intent explicit for the chosen app's activity, so no system
                        // chooser appears.
                        String className = mailApps.get(which).activityInfo.name;
                        String packageName = mailApps.get(which).activityInfo.packageName;
                        emailIntent.setComponent(new ComponentName(packageName, className));
                        getActivity().startActivity(emailIntent);
                        dialog.dismiss();
                    }
                }
            );
            return builder.create();
        }
        case 25: {
            CustomListPreference listLanguage = (CustomListPreference)findPreference("listLanguage");

            // Labels are built for each code the same way as the language summary, so a label's
            // index matches its code's index in supported_languages.
            String[] languages = AbstractBaseApplication.resources.getStringArray(ArrayIds.supported_languages);
            String[] labels = new String[languages.length];
            int counter = 0;

            for (String language : languages) {
                Locale locale = parseLocale(language);
                labels[counter] = capitalizeFirst(locale, locale.getDisplayLanguage(locale)) + " ("+locale.getDisplayName(Locale.US)+")";
                counter++;
            }

            List<String> items = new ArrayList<String>();
            for(i = 0; i<labels.length; i++) {
                items.add(labels[i]);
            }

            ThemedArrayAdapter adapter = new ThemedArrayAdapter(this, getDialogItemLayout(), items);

            builder.setTitle(AbstractBaseApplication.resources.getString(
                    StringRes.setting_language));
            // Preselection uses findLanguageIndex, so an unknown saved value highlights the first
            // language. A click passes the raw code, not the label.
            builder.setSingleChoiceItems(adapter, findLanguageIndex(listLanguage.getValue()),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CustomListPreference listLanguage = (CustomListPreference)findPreference("listLanguage");
                            if(listLanguage.getOnPreferenceChangeListener() != null) {
                                listLanguage.getOnPreferenceChangeListener().onPreferenceChange(listLanguage, AbstractBaseApplication.resources.getStringArray(ArrayIds.supported_languages)[which]);
                            }
                            dialog.dismiss();
                        }
            });
            return builder.create();
        }
        case 28: {
            CharSequence entries[] = listUpdateCalendarPref.getEntries();
            CharSequence entryValues[] = listUpdateCalendarPref.getEntryValues();

            if(listUpdateCalendarPref.getDialog() !=null) {
                listUpdateCalendarPref.getDialog().dismiss();
            }

            ThemedArrayAdapter adapter = new ThemedArrayAdapter(this, getDialogItemLayout(), Arrays.asList(entries));
            // Calendar choices come from the preference's own entries and values. This dialog sets
            // no title.
            builder.setSingleChoiceItems(adapter, listUpdateCalendarPref.findIndexOfValue(listUpdateCalendarPref.getValue()), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listUpdateCalendarPref.getOnPreferenceChangeListener() != null) {
                        listUpdateCalendarPref.getOnPreferenceChangeListener().onPreferenceChange(listUpdateCalendarPref,
                                entryValues[which]);
                    }
                    dialog.dismiss();
                }
            });
            return builder.create();
        }
        case 34: {
            CustomListPreference saveChartMode = (CustomListPreference)findPreference("saveChartMode");

            String[] entriesBar =
                AbstractBaseApplication.resources.
                    getStringArray(ArrayIds.save_chart_mode_entries);
            ThemedArrayAdapter adapter = new ThemedArrayAdapter(this,
                    getDialogItemLayout(), entriesBar);

            builder.setTitle(AbstractBaseApplication.resources.getString(StringRes.save_chart_mode_title));
            // Entries double as values here, and entry 1 is the default. The saved mode is found
            // with indexOf on the labels, which returns -1, and no row is checked, when the saved
            // string is not one of the entries.
            String defaultValue = entriesBar[1];
            String selectedMode = screenPrefs.
                getString("save_chart_mode", defaultValue);
            int selected = Arrays.asList(entriesBar).indexOf(selectedMode);

            builder.setSingleChoiceItems(adapter,
                    selected,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CustomListPreference saveChartMode = (CustomListPreference)findPreference("saveChartMode");

                            if (saveChartMode.getOnPreferenceChangeListener() != null) {
                                String changedTo = AbstractBaseApplication.resources.
                                    getStringArray(ArrayIds.save_chart_mode_entries)[which];
                                saveChartMode.getOnPreferenceChangeListener().
                                    onPreferenceChange(saveChartMode,
                                        changedTo);
                            }
                            dialog.dismiss();
                        }
                    });
            return builder.create();
        }
        case 35: {

            // Labels and values come from the show-as preference. A click passes the value, which
            // the listener set in onCreate saves.
            CharSequence entries[] = showInstrumentAsPref.getEntries();
            CharSequence entryValues[] = showInstrumentAsPref.getEntryValues();

            if(showInstrumentAsPref.getDialog() !=null) {
                showInstrumentAsPref.getDialog().dismiss();
            }

            ThemedArrayAdapter adapter = new ThemedArrayAdapter(this,
                    getDialogItemLayout(), Arrays.asList(entries));

            builder.setTitle(AbstractBaseApplication.resources.getString(
                    StringRes.prefs_choose_show_instrument_as_title));
            builder.setSingleChoiceItems(adapter, showInstrumentAsPref.findIndexOfValue(
                    showInstrumentAsPref.getValue()),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (showInstrumentAsPref.getOnPreferenceChangeListener() != null) {
                                showInstrumentAsPref.getOnPreferenceChangeListener().
                                onPreferenceChange(showInstrumentAsPref,
                                        entryValues[which]);
                            }
                            dialog.dismiss();
                        }
                    });
            return builder.create();
        }
        case 38: {
            builder.setTitle(StringRes.app_name);
            builder.setMessage(
                getResources().getString(StringRes.save_backup_confirm));
            builder.setPositiveButton(StringRes.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The analytics event is sent before the task starts on the executor. The task
                    // is kept in a field for onStop.
                    AbstractBaseApplication.sendAnalyticsEvent("backup_save_intent",
                        new HashMap<>());
                    saveBackupTask = new SaveBackupTask(AppPreferences.this);
                    saveBackupTask.start(getVeldefenApp().getExecutor());
                }

            });
            builder.setNegativeButton(StringRes.cancel, (dialog, which) -> cancelSaveBackup(dialog, which));
            return builder.create();
        }
        case 39: {
            builder.setTitle(StringRes.app_name);
            builder.setMessage(getResources().getString(StringRes.load_backup_confirm));
            builder.setPositiveButton(StringRes.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Works like the save case: the analytics event is sent, then the restore task
                    // starts and is kept for onStop.
                    AbstractBaseApplication.sendAnalyticsEvent("backup_load_intent",
                        new HashMap<>());
                    loadBackupTask = new BackupRestorer(AppPreferences.this);
                    loadBackupTask.start(getVeldefenApp().getExecutor());
                }

            });
            builder.setNegativeButton(StringRes.cancel, (dialog, which) -> cancelLoadBackup(dialog, which));
            return builder.create();
        }
        default:
            return super.onCreateDialog(id);
        }
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        if(id == 4 && dialog instanceof ThemedAlertDialog) {
            AbstractBaseApplication.buildNotificationDialog(AppNavigation.sharedBundle, this,
                (ThemedAlertDialog)dialog);
            return;
        }
        super.onPrepareDialog(id, dialog);
    }

    @Override
    public void onResume() {
        // On each resume, requests dialog 4, registers this activity as both current and detail
        // activity, and refreshes values before super.onResume. It then starts the trading
        // services while sessionStarted is false.
        showDialog(4);
        AppNavigation.setCurrentActivity(this);
        AppNavigation.detailActivity = this;
        refreshPreferenceValues();
        super.onResume();

        BaseTradingSession ms = getServices();
        if(ms != null && !sessionStarted) {
            AbstractBaseApplication app = getVeldefenApp();
            ms.startTradingAsync(this,
                    app.getExecutor(),
                    app.getSessionId(), app.getActiveConfig().getCache(), app.getWorkspaceList());
        }
    }

    @Override
    public void onPause() {
        // Clears the current activity only if it is still this one, so an activity that has
        // already registered itself is not cleared.
        if(AppNavigation.getCurrentActivity()==this) {
            AppNavigation.setCurrentActivity(null);
        }
        super.onPause();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (preference.getKey() == null) {
            return false;
        }
        // The launch is deferred through setPendingNavigation rather than started directly, and
        // returning false lets default processing continue.
        if(chartSettingsScreenKey.equals(preference.getKey())){
            Intent prefScreen = new Intent();
            prefScreen.setClass(this, DefaultChartSettingsPreferences.class);
            ((AbstractBaseApplication)getApplication()).setPendingNavigation(new ActivityLauncher(
                    this, prefScreen, AnimRes.screen_enter, 0, false));
            return false;
        }
        preference.getKey().equals(alertSettingsKey);

        if(preference.getKey().equals("listTheme")) {
            CustomListPreference listTheme = (CustomListPreference)findPreference("listTheme");
            if(listTheme.getDialog() != null) {
                listTheme.getDialog().dismiss();
            }
            showDialog(14);
            return true;
        }

        if(preference.getKey().equals("listLanguage")) {
            CustomListPreference listLanguage = (CustomListPreference)findPreference("listLanguage");
            if(listLanguage.getDialog() != null) {
                listLanguage.getDialog().dismiss();
            }
            showDialog(25);
            return true;
        }

        if(preference.getKey().equals("saveChartMode")) {
            CustomListPreference saveChartMode = (CustomListPreference)findPreference("saveChartMode");
            if(saveChartMode.getDialog() != null) {
                saveChartMode.getDialog().dismiss();
            }
            // The stock dialog is closed before the right is checked, so a locked user sees only
            // the locked-feature dialog.
            if(!isFeatureEnabled("com.veldefen.save_mode")) {
                return true;
            }
            showDialog(34);
            return true;
        }

        if(preference.getKey().equals("prefsListPolling")) {
            if(pollingIntervalPref.getDialog() != null) {
                pollingIntervalPref.getDialog().dismiss();
            }
            showDialog(15);
            return true;
        }

        if(preference.getKey().equals(listUpdateCalendarKey)) {
            if(listUpdateCalendarPref.getDialog() != null) {
                listUpdateCalendarPref.getDialog().dismiss();
            }
            if(!isFeatureEnabled("com.veldefen.modify_calendar")) {
                return true;
            }
            showDialog(28);
            return true;
        }

        if(preference.getKey().equals(showInstrAsKey)) {
            if(showInstrumentAsPref.getDialog() != null) {
                showInstrumentAsPref.getDialog().dismiss();
            }

            if(!isFeatureEnabled("com.veldefen.show_instrument_as")) {
                return true;
            }
            showDialog(35);
            return true;
        }

        // sortOrderPref and marketFilterPref may be null, which is why they are checked before
        // their keys are compared.
        if(sortOrderPref != null && preference.getKey().equals(sortOrderPref.getKey())) {
            showDialog(16);
            return true;
        }

        if(marketFilterPref != null && preference.getKey().equals(marketFilterPref.getKey())) {
            showDialog(17);
            return true;
        }

        if(preference.getKey().equals(alertSettingsKey)) {
            if(!isFeatureEnabled("com.veldefen.modify_alerts")) {
                return true;
            }
            Intent prefScreen = new Intent();
            prefScreen.setClass(this, AlertRecipientsPreferences.class);
            ((AbstractBaseApplication) getApplication()).setPendingNavigation(new ActivityLauncher(
                    this, prefScreen, AnimRes.screen_enter, 0, false));
            return false;
        }

        if(preference.getKey().equals(pushDevicesSettingsKey)) {
            if(!isFeatureEnabled("com.veldefen.modify_push_notifs")) {
                return true;
            }
            Intent prefScreen = new Intent();
            prefScreen.setClass(this, PushDevicesSettingsPreference.class);
            ((AbstractBaseApplication)getApplication()).setPendingNavigation(new ActivityLauncher(
                this, prefScreen, AnimRes.screen_enter, 0, false));
            return false;
        }

        if(preference.getKey().equals(pushNotificationsSettingsKey)) {
            if(!isFeatureEnabled("com.veldefen.modify_push_notifs")) {
                return true;
            }
            // Unlike the other launches, this one returns true and passes showCurrentDeviceName as
            // false.
            Intent prefScreen = new Intent();
            prefScreen.putExtra(
                "showCurrentDeviceName",
                false
            );
            prefScreen.setClass(this, PushNotificationsSettingsActivity.class);
            ((AbstractBaseApplication) getApplication()).setPendingNavigation(new ActivityLauncher(
                this, prefScreen, AnimRes.screen_enter, 0, false));
            return true;
        }

        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /**
     * Lists only deletable quote lists. idSparseArray maps a dialog row to a list code, because
     * rows skip lists that cannot be deleted: lists A (fixed), B and C give rows B and C and the
     * map {0: code of B, 1: code of C}.
     */
    public final void showRenameWorkspaceDialog() {

        if(!isFeatureEnabled("com.veldefen.quotelist.create_user_list")) {
            return;
        }

        AlertDialog.Builder builder =new AlertDialog.Builder(
            new ContextThemeWrapper(this, ThemedAlertDialog.getThemeResId()));

        List<String> items = new ArrayList<String>();
        SparseArray<String> idSparseArray = new SparseArray<String>();

        List<QuoteListItem> quoteLists = getServices().getAppConfig().getPrimaryList();
        int totalLists = quoteLists.size();
        for(int i = 0; i < totalLists; i++) {
            QuoteListItem config = quoteLists.get(i);
            WorkspaceDTO quoteList = config.getQuoteList();

            if(quoteList.isDeletable()) {
                idSparseArray.put(items.size(), quoteList.getCode());
                items.add(quoteList.getName3());
            }
        }

        // With no deletable list, the user gets a toast and no dialog appears.
        if(items.size() == 0) {
            Toast.makeText(this, StringRes.workspaces_no_quotelists_rename,
                    Toast.LENGTH_LONG).show();
            return;
        }
        ThemedArrayAdapter adapter = new ThemedArrayAdapter(this,
            getDialogItemLayout(),
            items);

        builder.setTitle(getString(StringRes.menu_rename_quotelist));
        selectedIndex = 0;
        builder.setSingleChoiceItems(adapter, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedIndex = which;
            }

        });

        // The OK handler receives the row labels together with the row-to-code map.
        builder.setPositiveButton(StringRes.dialog_ok, new RenameQuoteListListener(this, items, idSparseArray));
        builder.setNegativeButton(StringRes.dialog_cancel, new DialogInterface.OnClickListener()  {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Builds rows the same way as the rename dialog. OK dismisses the dialog first, then applies
     * user settings for the picked row's code, and logs any exception instead of letting it
     * escape.
     */
    public final void showRemoveWorkspaceDialog() {
        if(!isFeatureEnabled("com.veldefen.quotelist.create_user_list")) {
            return;
        }

        AlertDialog.Builder builder =new AlertDialog.Builder(
            new ContextThemeWrapper(this, ThemedAlertDialog.getThemeResId()));
        List<String> items = new ArrayList<String>();
        final SparseArray<String> idSparseArray = new SparseArray<String>();

        List<QuoteListItem> quoteLists = getServices().getAppConfig().getPrimaryList();
        int totalLists = quoteLists.size();
        for(int i = 0; i < totalLists; i++) {
            QuoteListItem config = quoteLists.get(i);
            WorkspaceDTO quoteList = config.getQuoteList();

            if(quoteList.isDeletable()) {
                idSparseArray.put(items.size(), quoteList.getCode());
                items.add(quoteList.getName3());
            }
        }

        if(items.size() == 0) {
            Toast.makeText(this, StringRes.workspaces_no_quotelists_remove,
                    Toast.LENGTH_LONG).show();
            return;
        }
        ThemedArrayAdapter adapter = new ThemedArrayAdapter(this,
            getDialogItemLayout(),
            items);

        builder.setTitle(getString(StringRes.menu_remove_workspace));
        selectedIndex = 0;
        builder.setSingleChoiceItems(adapter, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedIndex = which;
            }

        });

        builder.setPositiveButton(StringRes.dialog_ok, new DialogInterface.OnClickListener()  {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            AbstractBaseApplication veldefenApp = getVeldefenApp();
            try {
                dialog.dismiss();
                AppUtils.applyUserSettings(veldefenApp, idSparseArray.get(selectedIndex));
            } catch (Exception ex) {

                veldefenApp.logError("Exception while removing the quote list.", ex);
            }
            }
        });
        builder.setNegativeButton(StringRes.dialog_cancel, new DialogInterface.OnClickListener()  {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Removes a tradeboard chosen by name. The record is found with getDrawingById using that
     * name, removed from the config and the trade info, the workspaces are saved, its provider tab
     * is removed, and it is finally dropped from the per-account or shared group, depending on the
     * persist-per-account setting.
     */
    public final void showRemoveTradeboardDialog() {
        BaseTradingSession ms = getServices();
        getVeldefenApp();

        if(!isFeatureEnabled("com.veldefen.quotelist.create_user_list")) {
            return;
        }

        AlertDialog.Builder builder =new AlertDialog.Builder(
            new ContextThemeWrapper(this, ThemedAlertDialog.getThemeResId()));
        List<String> quoteListNames = new ArrayList<String>();

        List<AccountRecord> quoteLists = ms.getAppConfig().getSecondaryList();
        for (int i=0, totalLists = quoteLists.size(); i < totalLists; i++) {
            quoteListNames.add(quoteLists.get(i).getName());
        }

        if(quoteLists.size() == 0) {
            Toast.makeText(this, StringRes.no_tradeboards,
                    Toast.LENGTH_LONG).show();
            return;
        }
        ThemedArrayAdapter adapter = new ThemedArrayAdapter(this,
            getDialogItemLayout(),
            quoteListNames);

        builder.setTitle(AbstractBaseApplication.resources.
                getString(StringRes.menu_remove_tradeboard));
        selectedIndex = 0;
        builder.setSingleChoiceItems(adapter, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedIndex = which;
            }

        });

        builder.setPositiveButton(StringRes.dialog_ok, new DialogInterface.OnClickListener()  {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AbstractBaseApplication veldefenApp = getVeldefenApp();
                try {
                    BaseTradingSession tradingSession = veldefenApp.
                        getCurrentSession();
                    Context applicationContext = veldefenApp.getApplicationContext();
                    WorkspaceModel appSettings = tradingSession.getAppConfig();
                    // An exception at any step skips the remaining steps and is logged, and the
                    // dialog closes either way.
                    AccountRecord record =
                        appSettings.getDrawingById(quoteListNames.get(selectedIndex));
                    appSettings.removeDrawing(record.getId());
                    appSettings.getContext().
                        getTradeInfo().
                        removeItem(record.getId());
                    new UserWorkspaceStore(
                        AppPreferences.this,
                        tradingSession.getSettings()).saveWorkspaces(appSettings, false,
                        veldefenApp.getSubscriptionManager());
                    tradingSession.
                        getProviderRegistry().removeTab(record.getId(), veldefenApp.getExecutor(),
                            applicationContext);

                    AccountGroup groups = new AccountGroup(applicationContext,
                        tradingSession.getSettings());

                    // A new AccountPreferences reads the persist-per-account flag as it stands
                    // when the removal runs.
                    if(new AccountPreferences(applicationContext,
                            tradingSession.getSettings()).isPersistTradeboardInstrumentsPerAccount()) {
                        groups.removeAccountWorkspace(record);
                    } else {
                        groups.removeSharedWorkspace(record);
                    }
                } catch (Exception ex) {
                    veldefenApp.logError("Exception while removing the tradeboard.", ex);
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(StringRes.dialog_cancel, new DialogInterface.OnClickListener()  {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public final void showAddTradeboardDialog() {
        // Shows the tradeboard-add dialog without checking any right.
        new AccountDialog(this, null, null).show();
    }

    public final void showAddWorkspaceDialog() {
        new CreateQuoteListAction(this, null).showDialog();
    }

    /**
     * Works in two steps: pick a tradeboard by name, then edit its name in an InputDialog
     * pre-filled with the current name.
     */
    public void showRenameTradeboardDialog() {
        if(!isFeatureEnabled("com.veldefen.quotelist.create_user_list")) {
            return;
        }

        AlertDialog.Builder builder =new AlertDialog.Builder(
            new ContextThemeWrapper(this, ThemedAlertDialog.getThemeResId()));
        final List<String> items = new ArrayList<String>();

        List<AccountRecord> quoteLists = getServices().getAppConfig().getSecondaryList();
        for (int i=0, totalLists = quoteLists.size(); i < totalLists; i++) {
            items.add(quoteLists.get(i).getName());
        }

        if(quoteLists.size() == 0) {
            Toast.makeText(this, StringRes.no_tradeboards,
                    Toast.LENGTH_LONG).show();
            return;
        }
        ThemedArrayAdapter adapter = new ThemedArrayAdapter(this,
            getDialogItemLayout(),
            items);

        builder.setTitle(getString(StringRes.menu_rename_tradeboard));
        selectedIndex = 0;
        builder.setSingleChoiceItems(adapter, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedIndex = which;
            }

        });

        builder.setPositiveButton(StringRes.dialog_ok, new DialogInterface.OnClickListener()  {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String currentName = items.get(selectedIndex);
                final WorkspaceModel appSettings = getServices().getAppConfig();
                final AccountRecord selectedTb = appSettings.getDrawingById(currentName);
                InputDialog askDialog = new InputDialog(getActivity());
                askDialog.setHint(getString(StringRes._name));
                askDialog.setTitle(AbstractBaseApplication.resources.
                    getString(StringRes.enter_text, Integer.valueOf(10)));
                askDialog.setInputText(selectedTb.getName());
                askDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(StringRes.dialog_ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface di, int arg1) {
                        AbstractBaseApplication veldefenApp = getVeldefenApp();

                        try {
                            InputDialog own = (InputDialog)di;
                            String newName = own.getValue();
                            // An empty name only shows a toast. Otherwise the name is set, event
                            // 512 is fired on the app event bus, the provider tab is renamed and
                            // the workspaces are saved, in that order. Errors are logged, and the
                            // input dialog is dismissed in every case.
                            if(newName.length() == 0) {
                                Toast.makeText(getActivity(),
                                    StringRes.tradeboards_enter_name, Toast.LENGTH_LONG).show();
                            } else {
                                BaseTradingSession tradingSession = veldefenApp.
                                    getCurrentSession();
                                Context applicationContext = veldefenApp.getApplicationContext();
                                selectedTb.getBasicWorkspace().setName(newName);
                                AppEventBus.getInstance().fire(512);
                                tradingSession.getProviderRegistry(
                                    ).renameTab(selectedTb.getId(), newName,
                                       veldefenApp.getExecutor(),
                                       applicationContext);
                                UserWorkspaceStore settingsStore = new UserWorkspaceStore(
                                    applicationContext,
                                    tradingSession.getSettings());

                                settingsStore.saveWorkspaces(appSettings, false,
                                    veldefenApp.getSubscriptionManager());
                            }

                        } catch (Exception ex) {
                            veldefenApp.logError("Exception while renaming the tradeboard.", ex);
                        }
                        di.dismiss();
                    }
                });
                // Cancel uses the neutral button slot, and its handler does nothing further.
                askDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(StringRes.dialog_cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                    }

                });

                askDialog.show();
            }
        });
        builder.setNegativeButton(StringRes.dialog_cancel, new DialogInterface.OnClickListener()  {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog builderA = builder.create();

        builderA.show();
    }

    /**
     * Prompts only guests without premium; for anyone else nothing is shown and mode is never
     * fired. Sign in runs startLogin. Postpone fires mode on the config store unless mode is -1,
     * which the callers here pass when no event should follow.
     */
    public final void showRefreshDialog(final int mode) {
        boolean iapUser = getSession().getSession().isPremium();

        if(getServices().getSettings().isGuest() &&
                !iapUser) {
            ThemedAlertDialog builder = new ThemedAlertDialog(this);
            builder.setTitle(StringRes.app_name);
            builder.setMessage(getString(StringRes.ask_restart));
            builder.setButton(
                DialogInterface.BUTTON_POSITIVE,
                getString(StringRes.prefs_signin),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startLogin();
                    }

                });
            builder.setButton(
                DialogInterface.BUTTON_NEGATIVE,
                getString(StringRes.postpone),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(mode!=-1) {
                            getVeldefenApp().getConfigStore().fire(mode);
                        }
                    }

                });
            builder.show();
        }
    }

    /**
     * Offers sign-in or postpone for a locked feature, built with the services' settings for the
     * account.
     */
    public final void showFeatureLockedDialog(BaseTradingSession ms, AbstractBaseApplication app) {
        AppEnvironment2 appState = app.getServiceLocator();

        new DialogHelper(this, appState, ms.getSettings()).
            showConfirmDialog(AbstractBaseApplication.resources.getString(StringRes.feature_locked),
                    StringRes.prefs_signin,
                    StringRes.postpone);
    }

    /**
     * Only informs the user: the single OK button dismisses the notice, and no restart is
     * triggered here.
     */
    public final void showRestartDialog() {
        ThemedAlertDialog builder = new ThemedAlertDialog(this);
        builder.setTitle(StringRes.app_name);
        builder.setMessage(getString(StringRes.restart_app));
        builder.setButton(
            DialogInterface.BUTTON_POSITIVE,
            getString(StringRes.button_ok),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });
        builder.show();
    }

    /**
     * Like the other screens, navigation is handed to the application as pending. The launch
     * activity receives the change-account-info registration type.
     */
    public final void launchChangeAccountInfo() {
        Intent contactScreen =
            new Intent(this, getVeldefenApp().getLaunchActivityClass());

        contactScreen.putExtra(
            "etRegType",
            LoginTypes.CHANGE_ACCOUNT_INFO);

        ActivityLauncher pendingAction = new ActivityLauncher(
                this, contactScreen, AnimRes.screen_enter, 0, false);
        getVeldefenApp().setPendingNavigation(pendingAction);
    }

    /**
     * Same approach as launchChangeAccountInfo, but targets the registration activity in
     * change-password mode, with the extra that shows the old-password field.
     */
    public final void launchChangePassword() {
        Intent contactScreen =
                new Intent(this, getVeldefenApp().getRegistrationActivityClass());

        contactScreen.putExtra(
                "etRegType",
                LoginTypes.CHANGE_PASSWORD);
        contactScreen.putExtra(
                "com.veldefen.show.old.password.field",
                true
        );

        ActivityLauncher pendingAction = new ActivityLauncher(this, contactScreen, AnimRes.screen_enter, 0, false);
        getVeldefenApp().setPendingNavigation(pendingAction);
    }

    @Override
    public void onStop() {
        if(resetTask != null) {
            resetTask.rerun();
        }
        if(loadBackupTask != null) {
            loadBackupTask.rerun();
        }
        if(saveBackupTask != null) {
            saveBackupTask.rerun();
        }
        super.onStop();
    }

    /**
     * Empty cancel handler for dialog 39. AlertDialog buttons dismiss the dialog on their own.
     */
    public static void cancelLoadBackup(DialogInterface dialog, int which) {
    }

    /**
     * Empty cancel handler for dialog 38, which closes the same way.
     */
    public static void cancelSaveBackup(DialogInterface dialog, int which) {
    }

    /**
     * Starts a LogoutTask for the current session and account on the session's executor. The
     * sign-in button of the refresh prompt calls it.
     */
    public final void startLogin() {
        new LogoutTask(
                this,
                getSession(),
                getAppConfig(),
                null).start(getSession().getExecutor());
    }

    /**
     * Returns true when the services' instrument list contains the right. Otherwise it shows the
     * locked-feature dialog as a side effect and returns false, so every failed check pops a
     * dialog.
     */
    public final boolean isFeatureEnabled(String accessRightIntrument) {
        BaseTradingSession ms = getServices();
        AbstractBaseApplication app = getVeldefenApp();

        if(ms.getInstruments().contains(accessRightIntrument)) {
            return true;
        } else {
            showFeatureLockedDialog(ms, app);
        }
        return false;
    }
}
