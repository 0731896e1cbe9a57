/*
 * Builds the chart settings screen from PrefResIds.chartSettings and binds each switch and the
 * save-mode list to keys in two preference stores. onCreate copies stored values from chartPrefs,
 * obtained through AccountPreferences, into the widgets and installs change listeners that commit
 * edits back. Rows whose feature name is absent from getServices().getInstruments() are disabled
 * instead. The save-mode row does not use its built-in list dialog: onPreferenceTreeClick shows
 * dialog 34, onCreateDialog builds a themed single-choice list, and a pick goes through the row's
 * own change listener, which writes both chartPrefs and sharedPrefs. The chart settings screen key
 * instead queues navigation to DefaultChartSettingsPreferences.
 */
package com.veldefen.ui.preferences;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.HoloSwitchPreference;
import com.veldefen.ui.views.SwitchPreference;

import java.util.Arrays;
import java.util.List;

import unnamed.AnimRes;
import unnamed.AccountPreferences;
import unnamed.ArrayIds;
import unnamed.ActivityLauncher;
import unnamed.PrefResIds;
import unnamed.ResourceIds4;
import unnamed.StringRes;
import unnamed.AppNavigation;
import unnamed.ThemeManager;
import unnamed.ThemedAlertDialog;
import unnamed.ThemedArrayAdapter;
import unnamed.UserConfigStorage;

public class ChartSettingsPreferences extends BasePreferenceActivity {

    /**
     * Wraps the account settings; its getPrefs() supplies chartPrefs.
     */
    public AccountPreferences preferenceManager;
    /**
     * Store that every switch listener here reads from and commits to, and one of the two targets
     * for save_chart_mode.
     */
    public SharedPreferences chartPrefs;
    /**
     * Store from UserConfigStorage holding the save_chart_mode copy that the row summary and the
     * dialog's checked item are read from.
     */
    public SharedPreferences sharedPrefs;

    /*
     * Layout for radio button
	 */
    private int getRadioLayoutId() {
        // Looks up a layout named from the lowercased theme name plus _btn_radio_dark or
        // _btn_radio_light; for example, a dark theme named Ocean gives ocean_btn_radio_dark.
        // getIdentifier returns 0 when no such layout exists, and the fixed ResourceIds4 layout
        // for the same brightness is used instead.
        int layoutId;
        if (ThemeManager.getAppState().isDark()) {
            layoutId = AbstractBaseApplication.resources.getIdentifier(ThemeManager.getAppState().getName().toLowerCase() + "_btn_radio_dark", "layout", this.getApplicationContext().getPackageName());
        } else {
            layoutId = AbstractBaseApplication.resources.getIdentifier(ThemeManager.getAppState().getName().toLowerCase() + "_btn_radio_light", "layout", this.getApplicationContext().getPackageName());
        }
        if (layoutId == 0) {
            if (ThemeManager.getAppState().isDark()) {
                layoutId = ResourceIds4.resourceUpperY;
            } else {
                layoutId = ResourceIds4.resourceUpperZ;
            }
        }
        return layoutId;
    }

    /**
     * All setup runs only when checkAndRedirect() returns true; otherwise the fields stay null.
     * Preferences must be inflated before findPreference is used, and both stores must be assigned
     * before any listener fires, since the listeners read the fields at change time.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (checkAndRedirect()) {
            addPreferencesFromResource(PrefResIds.chartSettings);

            getListView().setDivider(null);
            // The list's parent is painted with the theme background; when the list has no parent,
            // the list itself is painted.
            View parent = (View) getListView().getParent();
            if (parent == null)
                parent = getListView();
            parent.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());

            preferenceManager = new AccountPreferences(this, getServices().getSettings());
            chartPrefs = preferenceManager.getPrefs();
            sharedPrefs = UserConfigStorage.getPreferences(this);

            //ask add alert
            final Preference askAddAlertPref = (CustomPreference) this.findPreference("askAddAlert");
            // Without the place-alert feature the row is disabled with an unavailable summary and
            // gets no listener, so its switch is neither loaded from nor written to chartPrefs.
            if (!getServices().getInstruments().contains("com.veldefen.alert.place_alert")) {
                askAddAlertPref.setEnabled(false);
                askAddAlertPref.setSummary(StringRes.featureUnavailable);
            } else {

                // The row may be either switch type, and both expose setSwitchChecked; the stored
                // value defaults to true when the key is absent.
                if (askAddAlertPref instanceof HoloSwitchPreference)
                    ((HoloSwitchPreference) askAddAlertPref).setSwitchChecked(chartPrefs.getBoolean("ask_add_alert", true));
                else
                    ((SwitchPreference) askAddAlertPref).setSwitchChecked(chartPrefs.getBoolean("ask_add_alert", true));
                askAddAlertPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // Boolean.valueOf yields true only for the text true in any letter case,
                        // so any other value stores false. commit writes synchronously, and
                        // returning true lets the preference keep its new state.
                        chartPrefs.edit().putBoolean("ask_add_alert", Boolean.valueOf(newValue.toString())).commit();
                        return true;
                    }
                });
            }

            //show lines from higher timescales
            final Preference showLinesTimescalesPref = (CustomPreference) this.findPreference("showLinesFromHigherTimescales");
            // Gated by its own feature name, in the same way as the alert row.
            if (!getServices().getInstruments().contains("com.veldefen.show_lines_from_higher_timescales")) {
                showLinesTimescalesPref.setEnabled(false);
                showLinesTimescalesPref.setSummary(StringRes.featureUnavailable);
            } else {
                if (showLinesTimescalesPref instanceof HoloSwitchPreference)
                    ((HoloSwitchPreference) showLinesTimescalesPref).setSwitchChecked(chartPrefs.getBoolean("show_lines_from_higher_timescales", true));
                else
                    ((SwitchPreference) showLinesTimescalesPref).setSwitchChecked(chartPrefs.getBoolean("show_lines_from_higher_timescales", true));
                showLinesTimescalesPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        chartPrefs.edit().putBoolean("show_lines_from_higher_timescales", Boolean.valueOf(newValue.toString())).commit();
                        // Fires code 256 only after the commit, so the new value is already stored
                        // when the fire runs.
                        getVeldefenApp().getConfigStore().fire(256);
                        return true;
                    }
                });
            }

            //show toolbar on tap
            final Preference showToolbarTapPref = (CustomPreference) this.findPreference("showToolbarOnTap");
            // Not gated by any feature, and defaults to false when unset.
            if (showToolbarTapPref instanceof HoloSwitchPreference)
                ((HoloSwitchPreference) showToolbarTapPref).setSwitchChecked(chartPrefs.getBoolean("show_toolbar_on_tap", false));
            else
                ((SwitchPreference) showToolbarTapPref).setSwitchChecked(chartPrefs.getBoolean("show_toolbar_on_tap", false));
            showToolbarTapPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    chartPrefs.edit().putBoolean("show_toolbar_on_tap", Boolean.valueOf(newValue.toString())).commit();
                    return true;
                }
            });

            //show chart grid lines
            final Preference showChartGridLines = (CustomPreference) this.findPreference("showChartGridLines");
            if (showChartGridLines instanceof HoloSwitchPreference)
                ((HoloSwitchPreference) showChartGridLines).setSwitchChecked(chartPrefs.getBoolean("show_chart_grid_lines", true));
            else
                ((SwitchPreference) showChartGridLines).setSwitchChecked(chartPrefs.getBoolean("show_chart_grid_lines", true));
            showChartGridLines.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    chartPrefs.edit().putBoolean("show_chart_grid_lines", Boolean.valueOf(newValue.toString())).commit();
                    // Same order as the timescales switch: commit first, then fire code 1024.
                    getVeldefenApp().getConfigStore().fire(1024);
                    return true;
                }
            });

            //save chart mode
            final CustomListPreference chartModePref = (CustomListPreference) this.findPreference("saveChartMode");
            // Gated like the other rows. When enabled, its entries and entry values come from
            // resource arrays, and the entry texts are also read here for the default.
            if (!getServices().getInstruments().contains("com.veldefen.save_mode")) {
                chartModePref.setEnabled(false);
                chartModePref.setSummary(StringRes.featureUnavailable);
            } else {
                String[] saveModeValues = AbstractBaseApplication.resources.getStringArray(ArrayIds.saveChartModeEntries);
                chartModePref.setEntries(ArrayIds.saveChartModeEntries);
                chartModePref.setEntryValues(ArrayIds.saveChartModeValues);
                // Sets the list's own selection to index 1 on each creation. The summary shows the
                // stored save_chart_mode from sharedPrefs, falling back to the second entry text.
                chartModePref.setValueIndex(1);
                chartModePref.setSummary(sharedPrefs.getString("save_chart_mode", saveModeValues[1]));
                chartModePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // Stores the same text in both stores and shows it as the summary. When
                        // called from dialog 34, the value passed is the entry display text, not
                        // an entry value.
                        String saveMode = newValue.toString();
                        chartPrefs.edit().putString("save_chart_mode", saveMode).commit();
                        sharedPrefs.edit().putString("save_chart_mode", saveMode).commit();
                        chartModePref.setSummary(saveMode);
                        return true;
                    }
                });
            }

        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Handles managed dialogs opened with showDialog; only id 34, the save-mode picker, is
        // built here, and any other id goes to the superclass.
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, ThemedAlertDialog.getThemeResId()));
        switch (id) {
            case 34:
                String[] values = AbstractBaseApplication.resources.getStringArray(ArrayIds.saveChartModeEntries);
                String defValue = values[1];
                String currValue = sharedPrefs.getString("save_chart_mode", defValue);
                List<String> valuesList = Arrays.asList(values);
                // The checked row is the position of the stored text within the entry array, so
                // stored text equal to entry 2 checks the third row. If the text matches no entry,
                // indexOf gives -1 and no row is checked.
                int index = valuesList.indexOf(currValue);
                // Rows use the theme-dependent radio layout from getRadioLayoutId.
                ThemedArrayAdapter arrayAdapter = new ThemedArrayAdapter(this, getRadioLayoutId(), values);
                builder.setTitle(AbstractBaseApplication.resources.getString(StringRes.saveChartModeTitle));
                builder.setSingleChoiceItems(arrayAdapter, index, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        CustomListPreference saveChartModePref = (CustomListPreference) ChartSettingsPreferences.this.findPreference("saveChartMode");
                        // A pick goes through the row's change listener, so both stores and the
                        // summary update exactly as for any other change; the dialog is dismissed
                        // either way.
                        if (saveChartModePref.getOnPreferenceChangeListener() != null)
                            saveChartModePref.getOnPreferenceChangeListener().
                                    onPreferenceChange(
                                            saveChartModePref,
                                            AbstractBaseApplication.resources.getStringArray(ArrayIds.saveChartModeEntries)[which]);
                        dialog.dismiss();
                    }
                });
                break;
            default:
                return super.onCreateDialog(id);
        }
        return builder.create();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // A preference without a key is reported as unhandled before any key comparison.
        if (preference.getKey() == null)
            return false;
        // Navigation to DefaultChartSettingsPreferences is not started here: it is handed to the
        // application as a pending ActivityLauncher with the enter animation, and the click is
        // reported as unhandled.
        if (AppPreferences.chartSettingsScreenKey.equals(preference.getKey())) {
            Intent intent = new Intent();
            intent.setClass(this, DefaultChartSettingsPreferences.class);
            ((AbstractBaseApplication) getApplication()).setPendingNavigation(
                    new ActivityLauncher(
                            this,
                            intent,
                            AnimRes.enter,
                            0,
                            false));
            return false;
        } else if (preference.getKey().equals("saveChartMode")) {
            // If the list preference's own dialog is showing, it is dismissed so that only the
            // themed picker from dialog 34 remains; returning true marks the click as handled.
            DialogPreference saveChartModePref = (CustomListPreference) this.findPreference("saveChartMode");
            if (saveChartModePref.getDialog() != null)
                saveChartModePref.getDialog().dismiss();
            this.showDialog(34);
            return true;
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

}
