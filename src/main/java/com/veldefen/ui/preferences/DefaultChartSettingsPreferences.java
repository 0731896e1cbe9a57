/*
 * Lets the user edit default chart settings and saves them when the screen is left. onCreate
 * inflates the preference screen, adds one analysis checkbox per supported timeframe, wires the
 * listeners and starts loadStudies; the chart type list stays empty and unselectable until the
 * background load task calls applyChartData. applyChartData stores chartTypeFactories, marketData
 * and dataSource and fills every preference. A time period change is forwarded to the time scale
 * listener, which reapplies the chart type. Back or home goes through handleBack, which either
 * offers restart or save, or calls saveSettings. saveSettings writes only once chartTypeFactories
 * has been loaded, then finishes the activity.
 */
package com.veldefen.ui.preferences;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.exceptions.MarketDataException;
import com.veldefen.nfta.client.requests.NftaRequest;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.actionbar.ActionBarDelegate;
import com.veldefen.ui.actionbar.ActionBarView;
import com.veldefen.ui.actionbar.ActionBarViewDelegate;
import com.veldefen.ui.chart.NDChartType;
import com.veldefen.ui.prefs.GradusViewPreference;
import com.veldefen.ui.prefs.StudyPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.AlertSourceMap;
import unnamed.AnalysisUtils;
import unnamed.AnimRes;
import unnamed.AppNavigation;
import unnamed.ArrayIds;
import unnamed.CandleStickPatternBaseDialog;
import unnamed.ChartLayout;
import unnamed.ChartSettingsSaveTask;
import unnamed.ChartStudies;
import unnamed.ChartStudiesLoadTask;
import unnamed.ConditionNode;
import unnamed.ConfigLoader;
import unnamed.DefaultStudyInterestsTask;
import unnamed.EntryIndex;
import unnamed.FieldLookup;
import unnamed.InterestSubscription;
import unnamed.NamedValues;
import unnamed.PackedKey;
import unnamed.PrefResIds;
import unnamed.Quote2;
import unnamed.ResourceIds4;
import unnamed.Sized;
import unnamed.StreamingManager;
import unnamed.StringRes;
import unnamed.SeriesMatcher;
import unnamed.StudyRegistry;
import unnamed.StudySettingsDialog;
import unnamed.ThemedAlertDialog;
import unnamed.ThemedArrayAdapter;
import unnamed.UserAccount;

public class DefaultChartSettingsPreferences extends BasePreferenceActivity {

    /**
     * Static, so it outlives the activity; handleBack writes the current time period value here
     * each time the user leaves the screen.
     */
    public static int lastTimePeriod;

    public CustomListPreference chartTypePreference;
    public CustomListPreference timeScalePreference;
    public CustomListPreference timePeriodPreference;
    public GradusViewPreference periodPreference;
    public CustomCheckBoxPreference volumePreference;
    public PreferenceCategory studyCategory;
    public PreferenceCategory otherCategory;

    /**
     * Null until applyChartData runs; saveSettings, openAddStudyDialog and openEditStudyDialog do
     * nothing while it is null. Lookups use the chart type as a boxed Byte key.
     */
    public Map chartTypeFactories;
    /**
     * Set by applyChartData and closed in onPause.
     */
    public InterestSubscription dataSource;
    public ChartData marketData;
    /**
     * Fallback for getPeriodValue when the slider text falls outside the slider's range;
     * applyChartData sets it to the same value it gives the slider.
     */
    public int defaultPeriod;

    /**
     * Both listeners expect the clicked view's tag to be the StudyPreference it belongs to.
     * Removing a study only drops its row; nothing is written until saveSettings builds the study
     * config from the rows that remain.
     */
    public View.OnClickListener editStudyListener;
    public View.OnClickListener removeStudyListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops before any preference is inflated when the base class reports the screen cannot be
        // shown, so none of the fields are set in that case.
        if (!checkAndRedirect()) {
            return;
        }

        addPreferencesFromResource(PrefResIds.defaultChartSettings);
        getListView().setDivider(null);

        // Runs before the background is set, so the action bar and divider are already children of
        // the list's parent when its colour is applied.
        setupActionBar();

        final View root = (View) getListView().getParent();
        // Colours the list's parent when it has one, otherwise the list itself.
        final View content = root == null ? getListView() : root;
        content.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());

        chartTypePreference = (CustomListPreference) findPreference("prefsListChartType");
        timeScalePreference = (CustomListPreference) findPreference("prefsListTimeScale");
        timePeriodPreference = (CustomListPreference) findPreference("prefsListTimePeriod");
        periodPreference = (GradusViewPreference) findPreference("prefsPeriod");
        volumePreference = (CustomCheckBoxPreference) findPreference("prefsCheckboxVolume");
        studyCategory = (PreferenceCategory) findPreference("prefsCategoryStudy");
        otherCategory = (PreferenceCategory) findPreference("prefsCategoryOther");

        Map values = getServices().getThemeProvider().getEntries();
        // Analysis checkboxes are only created when the theme provider has entries. For each
        // timeframe the checkbox is skipped for 0 or when no analysis label exists; 1, 2 and 3 get
        // their own titles, and any other value with a label throws.
        if (values != null && !values.isEmpty()) {
            for (int timeframe : NftaRequest.getTimeframes()) {
                int timeframeName;
                if (timeframe != 0 && AnalysisUtils.getAnalysisLabel(this.getActivityContext(), timeframe, true) != null) {
                    if (timeframe == 1) {
                        timeframeName = StringRes.timeframe1Title;
                    } else if (timeframe == 2) {
                        timeframeName = StringRes.timeframe2Title;
                    } else {
                        if (timeframe != 3) {
                            throw new RuntimeException("Timeframe not supported");
                        }

                        timeframeName = StringRes.timeframe3Title;
                    }

                    CustomCheckBoxPreference pref = new CustomCheckBoxPreference(this.getActivityContext());
                    pref.setTitle(this.getResources().getString(timeframeName));
                    // The key has the form "analysis_" plus the timeframe, so parseAnalysisId and
                    // applyChartData can find the checkbox again by timeframe.
                    pref.setKey(analysisKey(timeframe));
                    otherCategory.addPreference(pref);
                }
            }
        }

        CustomPreference addStudyPreference = (CustomPreference) findPreference("prefsAddStudy");
        // A fixed order of 100 keeps this row after study rows added later without an explicit
        // order.
        addStudyPreference.setOrder(100);
        addStudyPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                DefaultChartSettingsPreferences.openAddStudyDialogFor(DefaultChartSettingsPreferences.this);
                return true;
            }
        });
        chartTypePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                DefaultChartSettingsPreferences.onChartTypeChangedFor(DefaultChartSettingsPreferences.this, (String) newValue);
                return true;
            }
        });
        // Stores the new scale and its summary, then reapplies the current chart type with it; a
        // scale of 0 forces the line chart and disables the chart type row through applyChartType.
        timeScalePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                DefaultChartSettingsPreferences.getTimeScalePreference(DefaultChartSettingsPreferences.this).setValue(newValue.toString());
                DefaultChartSettingsPreferences.getTimeScalePreference(DefaultChartSettingsPreferences.this).setSummary(DefaultChartSettingsPreferences.getTimeScalePreference(DefaultChartSettingsPreferences.this).getEntry());
                DefaultChartSettingsPreferences.getTimeScalePreference(DefaultChartSettingsPreferences.this).setEnabled(true);

                DefaultChartSettingsPreferences preferences = DefaultChartSettingsPreferences.this;
                DefaultChartSettingsPreferences.applyChartTypeFor(preferences, DefaultChartSettingsPreferences.getChartTypeFor(preferences), DefaultChartSettingsPreferences.getTimeScaleFor(DefaultChartSettingsPreferences.this));
                return true;
            }
        });
        // Without a stored value the second scale entry is chosen, so getTimeScaleValue has
        // something to parse before the load finishes.
        if (this.timeScalePreference.getValue() == null) {
            this.timeScalePreference.setValueIndex(1);
        }

        // After storing the new period, the time scale is derived from it through FieldLookup and
        // pushed through the time scale listener, so one period change also updates the scale and
        // chart type rows.
        timePeriodPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                DefaultChartSettingsPreferences.getTimePeriodPreference(DefaultChartSettingsPreferences.this).setValue(newValue.toString());
                DefaultChartSettingsPreferences.getTimePeriodPreference(DefaultChartSettingsPreferences.this).setSummary(DefaultChartSettingsPreferences.getTimePeriodPreference(DefaultChartSettingsPreferences.this).getEntry());
                DefaultChartSettingsPreferences.getTimePeriodPreference(DefaultChartSettingsPreferences.this).setEnabled(true);
                newValue = String.valueOf(FieldLookup.getTimeScaleForPeriod(DefaultChartSettingsPreferences.getTimePeriodFor(DefaultChartSettingsPreferences.this)));
                if (DefaultChartSettingsPreferences.getTimeScalePreference(DefaultChartSettingsPreferences.this).getOnPreferenceChangeListener() != null) {
                    DefaultChartSettingsPreferences.getTimeScalePreference(DefaultChartSettingsPreferences.this).getOnPreferenceChangeListener().onPreferenceChange(DefaultChartSettingsPreferences.getTimeScalePreference(DefaultChartSettingsPreferences.this), newValue);
                }

                return true;
            }
        });
        // Without a stored value the first period entry is chosen.
        if (this.timePeriodPreference.getValue() == null) {
            this.timePeriodPreference.setValueIndex(0);
        }

        editStudyListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StudyPreference pref = (StudyPreference) view.getTag();
                DefaultChartSettingsPreferences.openEditStudyDialogFor(DefaultChartSettingsPreferences.this, pref.getStudy(), pref.getStudyId());
            }
        };
        removeStudyListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StudyPreference pref = (StudyPreference) view.getTag();
                DefaultChartSettingsPreferences.getStudyCategory(DefaultChartSettingsPreferences.this).removePreference(pref);
            }
        };

        // The chart type list is emptied and made unselectable until applyChartData supplies the
        // types the loaded chart data supports.
        chartTypePreference.setEntries(new String[0]);
        chartTypePreference.setEntryValues(new String[0]);
        chartTypePreference.setSelectable(false);

        loadStudies();
    }

    /**
     * Inserts a 48 dp action bar at position 0 and a 1 dp divider at position 1 of the list's
     * parent, using the application density to convert to pixels.
     */
    private void setupActionBar() {
        final ViewGroup root = (ViewGroup) getListView().getParent();
        root.setPadding(0, 0, 0, 0);
        final ActionBarView actionBar = new ActionBarView(this);
        root.addView(actionBar, 0, new ActionBarDelegate.ActionBarLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int)(48 * AbstractBaseApplication.density)));

        // View which divide action bar from main content.
        final View divider = new View(this);
        divider.setBackgroundColor(AppNavigation.getAppState().getSeparatorColor());
        root.addView(divider, 1, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (1 * AbstractBaseApplication.density)
        ));

        final ActionBarViewDelegate actionBarDelegate = new ActionBarViewDelegate(actionBar);
        // The home button follows the same path as the back key, so it also saves or prompts.
        actionBarDelegate.setOnNavigationListener(new ActionBarView.HomeClickListener() {
            @Override
            public boolean onHomeClicked(final View v) {
                DefaultChartSettingsPreferences.handleBackFor(DefaultChartSettingsPreferences.this);
                return true;
            }
        });
        actionBarDelegate.setDisplayOptions(14);
        actionBarDelegate.setSubtitle(AbstractBaseApplication.resources.getString(StringRes.chartSettingsTitle));
    }

    /**
     * Runs ChartStudiesLoadTask on the application executor. Its result is forwarded to
     * applyChartData by position, so the task's period becomes the time scale value, periodType
     * the time period value and gradus the period slider value, with getLoadedStudies as the
     * analysis list.
     */
    public final void loadStudies() {
        final UserAccount userAccount = getServices().getSettings();
        final AbstractBaseApplication application = getVeldefenApp();
        final ChartStudies s = application.getChartStudies();
        final NamedValues fieldsMap = getServices().getAppConfig().getFormatter().getNamedValues();
        ChartStudiesLoadTask loadTask = new ChartStudiesLoadTask(this, userAccount, application.getCurrentSession(), fieldsMap, s) {
            @Override
            public void applyLoadedStudies(Map chartTypeFactories, ChartData marketData, InterestSubscription dataSource, String[] chartType, String[] chartIndex, Map configuredStudies, int period, int periodType, int gradus, byte gradusTypeFactories, boolean chartData) {
                DefaultChartSettingsPreferences.applyChartDataFor(DefaultChartSettingsPreferences.this, chartTypeFactories, marketData, dataSource, chartType, chartIndex, configuredStudies, period, periodType, gradus, gradusTypeFactories, chartData, this.getLoadedStudies());
            }
        };
        loadTask.start(getVeldefenApp().getExecutor());
    }

    public final Context getActivityContext() {
        return this;
    }

    /**
     * Returns the number after "analysis_", for example "analysis_2" gives 2; any other prefix
     * gives null, and a non-numeric suffix makes Integer.valueOf throw NumberFormatException.
     */
    public static Integer parseAnalysisId(String s) {
        return s.startsWith("analysis_") ? Integer.valueOf(s.substring("analysis_".length())) : null;
    }

    public static String analysisKey(int analysisType) {
        return "analysis_" + analysisType;
    }

    /**
     * These three getters parse the stored string values, so Integer.parseInt or Byte.parseByte
     * throws when a value is null or not numeric.
     */
    public final int getTimePeriodValue() {
        return Integer.parseInt(timePeriodPreference.getValue());
    }

    public final int getTimeScaleValue() {
        return Integer.parseInt(timeScalePreference.getValue());
    }

    public final byte getChartTypeValue() {
        return Byte.parseByte(chartTypePreference.getValue());
    }

    /**
     * The slider text is parsed and kept only within the slider's minimum and maximum; for a range
     * of 1 to 200, "250" yields defaultPeriod while "50" yields 50.
     */
    public final int getPeriodValue() {
        int periodEntryValue = Integer.parseInt(periodPreference.getValueText());
        return periodEntryValue >= periodPreference.getMinValue() && periodEntryValue <= periodPreference.getMaxValue() ? periodEntryValue : defaultPeriod;
    }

    /**
     * Builds the series description for the selected chart type from the loaded marketData; it
     * needs applyChartData to have run, since chartTypeFactories is read directly.
     */
    public final SeriesMatcher getChartSettings() {
        byte chartType = Byte.parseByte(chartTypePreference.getValue());
        return ((ChartLayout) chartTypeFactories.get(chartType)).createOhlcData(marketData);
    }

    // The study dialogs are opened without a data provider.
    public final Quote2 getDataProvider() {
        return null;
    }

    /**
     * Collects every StudyPreference into an EntryIndex keyed by study id. A first pass finds the
     * highest id, starting from 1, and a second pass gives studies with no id the next numbers.
     * For ids 3, none, 2, none the highest is 3 and the two studies without an id get 4 and 5;
     * with no ids at all the first gets 2.
     */
    public final EntryIndex buildStudyConfig() {
        int fieldsCount = this.studyCategory.getPreferenceCount();
        int maxId = 1;

        int i;
        for(i = 0; i < fieldsCount; ++i) {
            Preference idState = this.studyCategory.getPreference(i);
            if (idState instanceof StudyPreference) {
                Integer id = ((StudyPreference) idState).getStudyId();
                if (id != null && id > maxId) {
                    maxId = id;
                }
            }
        }

        EntryIndex studyConfig = new EntryIndex();

        // Studies without an index get ids after the highest existing one.
        for(i = 0; i < fieldsCount; ++i) {
            Preference idState1 = this.studyCategory.getPreference(i);
            if (idState1 instanceof StudyPreference) {
                StudyPreference studyPref = (StudyPreference)idState1;
                Integer id1 = studyPref.getStudyId();
                int studyId;
                if (id1 == null) {
                    ++maxId;
                    studyId = maxId;
                } else {
                    studyId = id1.intValue();
                }

                studyConfig.addEntry(studyId, studyPref.getStudy());
            }
        }

        // The time scale and the period value travel with the config, so the study dialogs and
        // saveSettings see the current scale and period.
        studyConfig.setPriority(this.getTimeScaleValue());
        studyConfig.setSelectedId(this.getPeriodValue());
        studyConfig.setEnabled(false);
        return studyConfig;
    }

    /**
     * Builds a study node sized by the current network session, with the chosen actions and data
     * source, attaches the template map as extras and computes its series from the application's
     * chart studies.
     */
    public final ConditionNode createChartConfig(InterestSubscription dataSource, HashMap templateGUI, AlertSourceMap actionsMap, Integer index) {
        AbstractBaseApplication application = getVeldefenApp();
        Sized res = application.getCurrentSession().getNetwork().getSession();
        ConditionNode studyConfig = new ConditionNode(res.size(), actionsMap, dataSource);
        studyConfig.setExtras(templateGUI);
        studyConfig.computeSeries(0, 0, application.getChartStudies());
        return studyConfig;
    }

    /**
     * The selected position indexes the period values array and the value goes through the period
     * preference's listener, so the time scale follows as it does for a direct change.
     */
    public final void onTimePeriodSelected(DialogInterface dialog, int which) {
        Preference pref = (CustomListPreference) this.findPreference("prefsListTimePeriod");
        if (pref.getOnPreferenceChangeListener() != null) {
            pref.getOnPreferenceChangeListener().onPreferenceChange(pref, AbstractBaseApplication.resources.getStringArray(ArrayIds.timePeriodValues)[which]);
        }

        dialog.dismiss();
    }

    /**
     * New study rows get the shared edit and remove listeners and keep the dialog's index as their
     * study id, which buildStudyConfig later uses or replaces.
     */
    public final void addStudyPreference(InterestSubscription dataSource, HashMap templateGUI, AlertSourceMap actionsMap, Integer index) {
        ConditionNode studyConfigNode = createChartConfig(dataSource, templateGUI, actionsMap, index);
        StudyPreference pref = new StudyPreference(this, studyConfigNode, index, editStudyListener, removeStudyListener);
        studyCategory.addPreference(pref);
    }

    public final void onChartTypeChanged(final String newValue) {
        // The old type is read before applyChartType overwrites the stored value.
        final byte oldChartType = getChartTypeValue();
        final byte newChartType = Byte.parseByte(newValue);

        // Applied first so the row reflects the new type at once; with a time scale of 0 this
        // stores the line chart instead.
        applyChartType(newChartType, getTimeScaleValue());

        final ChartLayout oldChart = (ChartLayout)chartTypeFactories.get(oldChartType);
        final ChartLayout newChart = (ChartLayout)chartTypeFactories.get(newChartType);

        final SeriesMatcher oldGUI = oldChart.createOhlcData(marketData);
        final SeriesMatcher newGUI = newChart.createOhlcData(marketData);

        // When both chart types produce the same kind of series, the studies carry over unchanged
        // and the new type is stored directly.
        if (oldGUI.getClass().getName().equals(newGUI.getClass().getName())) {
            setChartType(newValue);
        } else {
            // Otherwise the current studies are gathered and a DefaultStudyInterestsTask is run
            // against the old and new series kinds; with no studies the type is stored at once.
            final List loadedStudies = new ArrayList();
            final int studyCount = studyCategory.getPreferenceCount();

            for(int i = 0; i < studyCount; ++i) {
                Preference pref = studyCategory.getPreference(i);
                if (pref instanceof StudyPreference) {
                    loadedStudies.add(((StudyPreference) pref).getStudy());
                }
            }

            if (loadedStudies.size() > 0) {
                final ChartStudies s = getVeldefenApp().getChartStudies();
                DefaultStudyInterestsTask studyTask = new DefaultStudyInterestsTask(s, oldGUI, newGUI, loadedStudies, newChartType) {
                    @Override
                    public void onCancelled(Exception err, Object newChartTypeArg1) {
                        this.handleResult(err, (Byte)newChartTypeArg1);
                    }

                    public void handleResult(Exception err, Byte newChartTypeArg1) {
                        if (err == null) {
                            DefaultChartSettingsPreferences.setChartTypeFor(DefaultChartSettingsPreferences.this, newChartTypeArg1.toString());
                        }
                    }
                };
                studyTask.start(getVeldefenApp().getExecutor());
            } else {
                setChartType(newValue);
            }
        }
    }

    /**
     * Replaces the study of the first row whose study id equals id with a freshly built node and
     * the given index; when no row matches nothing changes.
     */
    public final void updateStudyPreference(int id, InterestSubscription dataSource, HashMap templateGUI, AlertSourceMap actionsMap, Integer index) {
        int fieldsCount = studyCategory.getPreferenceCount();

        for(int i = 0; i < fieldsCount; ++i) {
            Preference pref = studyCategory.getPreference(i);
            if (pref instanceof StudyPreference) {
                StudyPreference studyPref = (StudyPreference)pref;
                if (studyPref.getStudy().getId() == id) {
                    studyPref.setStudy(createChartConfig(dataSource, templateGUI, actionsMap, index), index);
                    return;
                }
            }
        }
    }

    /**
     * Called once the load task finishes. It stores the chart data, enables the chart type list
     * with the supported names and values, and adds one study row per configured study keyed by
     * its template number.
     */
    public final void applyChartData(Map chartTypeFactories, ChartData marketData, InterestSubscription dataSource, String[] supportedChartTypes, String[] supportedGradusType, Map configuredStudies, int periodType, int defaultGradus, int gradusType, byte gradusTypeFactories, boolean chartData, List analysis) {
        this.marketData = marketData;
        this.chartTypeFactories = chartTypeFactories;
        this.dataSource = dataSource;
        chartTypePreference.setEntries(supportedChartTypes);
        chartTypePreference.setEntryValues(supportedGradusType);
        chartTypePreference.setSelectable(true);
        if (configuredStudies != null && configuredStudies.size() > 0) {
            for (Map.Entry entry : (Set<Map.Entry>) configuredStudies.entrySet()) {
                Integer template = (Integer) entry.getKey();

                List studies = (List) entry.getValue();

                for (int i = 0; i < studies.size(); ++i) {
                    ConditionNode study = (ConditionNode) studies.get(i);
                    StudyPreference studyPref = new StudyPreference(this, study, template, editStudyListener, removeStudyListener);
                    studyCategory.addPreference(studyPref);
                }
            }
        }

        // chartData drives the volume checkbox.
        volumePreference.setChecked(chartData);

        for (int timeframe : NftaRequest.getTimeframes()) {
            CustomCheckBoxPreference analysisPref = (CustomCheckBoxPreference) otherCategory.findPreference(analysisKey(timeframe));
            if (analysisPref != null) {
                // With no saved analysis list only timeframe 1 is checked; otherwise each checkbox
                // follows whether its timeframe is in the list. saveSettings reverses this by
                // saving null when only timeframe 1 is checked.
                if (analysis == null) {
                    analysisPref.setChecked(timeframe == 1);
                } else {
                    analysisPref.setChecked(analysis.contains(timeframe));
                }
            }
        }

        // gradusType feeds the period slider and its fallback; periodType becomes the time scale
        // and defaultGradus the time period before the chart type is applied with that scale.
        defaultPeriod = gradusType;
        periodPreference.setValue(gradusType);
        timeScalePreference.setValue(Integer.toString(periodType));
        timeScalePreference.setSummary(timeScalePreference.getEntry());
        timePeriodPreference.setValue(Integer.toString(defaultGradus));
        timePeriodPreference.setSummary(timePeriodPreference.getEntry());
        applyChartType(gradusTypeFactories, periodType);
    }

    /**
     * Stores the requested type, but a time scale of 0 replaces it with the line chart and
     * disables the row. For example, type 3 with scale 0 stores the line chart value, while type 3
     * with scale 2 stores 3 and leaves the row enabled.
     */
    public final void applyChartType(byte newChartType, int timeScale) {
        chartTypePreference.setValue(Byte.toString(newChartType));
        boolean showTechnicalAnalysis = true;
        if (timeScale == 0) {
            chartTypePreference.setValue(Byte.toString(NDChartType.LINE_CHART.getValue()));
            showTechnicalAnalysis = false;
        }

        // Disables the row when the scale is 0 and enables it otherwise.
        chartTypePreference.setSummary(chartTypePreference.getEntry());
        chartTypePreference.setEnabled(showTechnicalAnalysis);
    }

    public final void setChartType(String newChartType) {
        chartTypePreference.setValue(newChartType);
        chartTypePreference.setSummary(chartTypePreference.getEntry());
    }

    /**
     * Writes settings only when the chart data has loaded, then always finishes the activity with
     * the exit animation, so leaving before the load completes saves nothing.
     */
    public final void saveSettings() {
        if (chartTypeFactories != null) {
            byte newChartType = getChartTypeValue();
            int newGradusType = getPeriodValue();
            int newPeriodType = getTimeScaleValue();
            int newGradus = getTimePeriodValue();
            boolean showTechnicalAnalysis = volumePreference.isChecked();
            // The key carries the chosen time scale and time period along with fixed symbol and
            // provider strings.
            PackedKey settings = new PackedKey("dummySymbol", "dummyProvider", newPeriodType, newGradus);
            // Studies are saved in the order buildStudyConfig returns them, including the ids it
            // assigns to new studies.
            LinkedHashMap studyConfiguration = buildStudyConfig().getEntriesByKey();
            ChartLayout chartLayout = (ChartLayout)chartTypeFactories.get(newChartType);
            AbstractBaseApplication application = getVeldefenApp();
            UserAccount userAccount = application.getCurrentSession().getSettings();
            int[] timeframes = NftaRequest.getTimeframes();

            List analysis = new ArrayList();
            for (int timeframe : timeframes) {
                CustomCheckBoxPreference analysisPref = (CustomCheckBoxPreference) otherCategory.findPreference(analysisKey(timeframe));
                if (analysisPref != null && analysisPref.isChecked()) {
                    analysis.add(parseAnalysisId(analysisPref.getKey()));
                }
            }

            // Only the default analysis selected is saved as no selection.
            List savedAnalysis = analysis.size() == 1 && (Integer) analysis.get(0) == 1 ? null : analysis;

            ChartSettingsSaveTask saveTask = new ChartSettingsSaveTask(this, userAccount, settings, null, null, chartLayout, newGradusType, studyConfiguration, null, showTechnicalAnalysis, savedAnalysis);
            saveTask.start(application.getExecutor());
        }

        super.onBackPressed();
        overridePendingTransition(0, AnimRes.exitAnimation);
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Records the time period first, then either shows a dialog or saves. When login is required
     * the positive button restarts with the current user name and the negative button saves and
     * finishes; only that save path leaves the screen.
     */
    public final void handleBack() {
        lastTimePeriod = getTimePeriodValue();

        if (getVeldefenApp().isLoginRequired()) {
            String message = "\n\n" + this.getString(StringRes.saveAlertMessage);
            ThemedAlertDialog dialog = new ThemedAlertDialog(this);
            dialog.setIcon(android.R.drawable.ic_dialog_alert);
            dialog.setTitle(StringRes.saveAlertTitle);
            dialog.setMessage(message);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(StringRes.saveAlertRestart), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ConfigLoader.restartWithUser((Activity) DefaultChartSettingsPreferences.getContext(DefaultChartSettingsPreferences.this), DefaultChartSettingsPreferences.this.getAppConfig().getUserName(), false);
                }
            });
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(StringRes.saveAlertSave), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DefaultChartSettingsPreferences.saveSettingsFor(DefaultChartSettingsPreferences.this);
                }
            });
            dialog.show();
        } else {
            saveSettings();
        }

    }

    /**
     * Has no effect until chart data has loaded. The dialog receives the current series
     * description and study config, and an applied study becomes a new row through
     * addStudyPreference.
     */
    public final void openAddStudyDialog() {
        if (chartTypeFactories != null) {
            AbstractBaseApplication application = getVeldefenApp();
            StreamingManager manager = application.getStreamingManager();
            SeriesMatcher settings = getChartSettings();
            EntryIndex studyConfig = buildStudyConfig();
            StudyRegistry registry = application.getCurrentSession().getDataExecutor();
            StudySettingsDialog dialog = new StudySettingsDialog(this, getDataProvider(), settings, application, manager, true, studyConfig, registry, null) {
                @Override
                public void onSettingsApplied(InterestSubscription dataSource, HashMap templateGUI, AlertSourceMap actionsMap, String username, Integer index) {
                    DefaultChartSettingsPreferences.addStudyPreferenceFor(DefaultChartSettingsPreferences.this, dataSource, templateGUI, actionsMap, index);
                }
            };
            dialog.show();
        }

    }

    /**
     * Same preconditions as openAddStudyDialog; when the dialog finishes, the matching row is
     * rebuilt through updateStudyPreference, with the last callback argument used as the study's
     * index.
     */
    public final void openEditStudyDialog(ConditionNode studyNode, Integer index) {
        if (chartTypeFactories != null) {
            AbstractBaseApplication application = getVeldefenApp();
            StreamingManager streamingManager = application.getStreamingManager();
            SeriesMatcher chartSettings = getChartSettings();
            StudyRegistry registry = application.getCurrentSession().getDataExecutor();
            EntryIndex studyConfig = buildStudyConfig();
            CandleStickPatternBaseDialog dialog = new CandleStickPatternBaseDialog(this, getDataProvider(), chartSettings, application, studyNode, streamingManager, studyConfig, registry, null) {
                @Override
                public void createStudyContent(int id, InterestSubscription dataSource, HashMap templateGUI, AlertSourceMap actionsMap, String clientId, Integer accountId) {
                    DefaultChartSettingsPreferences.updateStudyPreferenceFor(DefaultChartSettingsPreferences.this, id, dataSource, templateGUI, actionsMap, accountId);
                }
            };
            dialog.show();
        }

    }

    @Override
    public Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, ThemedAlertDialog.getThemeResId()));
        String[] entries;
        String[] values;
        int i;
        final List adapter;
        ThemedArrayAdapter arrayAdapter;
        // The default label sits in the middle of the switch, yet only ids other than 29, 30 and
        // 37 reach it, since Java matches case labels regardless of their order.
        switch (id) {
            case 29:
                final ListPreference timeScalePreference = (CustomListPreference) this.findPreference("prefsListTimeScale");
                entries = AbstractBaseApplication.resources.getStringArray(ArrayIds.timeScaleEntries);
                adapter = new ArrayList();
                final List timeScaleValues = new ArrayList();
                values = AbstractBaseApplication.resources.getStringArray(ArrayIds.timeScaleValues);
                // Only scales equal to the one derived from the current time period are offered,
                // unless the time period value is 0, in which case every scale is listed.
                int selectedIndex = FieldLookup.getTimeScaleForPeriod(this.getTimePeriodValue());

                for (i = 0; i < entries.length; ++i) {
                    if (Integer.parseInt(values[i]) == selectedIndex || this.getTimePeriodValue() == 0) {
                        adapter.add(entries[i]);
                        timeScaleValues.add(values[i]);
                    }
                }

                arrayAdapter = new ThemedArrayAdapter(this, ResourceIds4.listItemLayout, adapter);
                builder.setTitle(AbstractBaseApplication.resources.getString(StringRes.timeScaleTitle));
                int selectedIndex1 = 0;

                // The selected item is found by comparing the stored value with the entry texts
                // and stays 0 when none matches.
                for (i = 0; i < entries.length; ++i) {
                    if (timeScalePreference.getValue().equals(entries[i])) {
                        selectedIndex1 = i;
                    }
                }

                builder.setSingleChoiceItems(arrayAdapter, selectedIndex1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Preference pref = (CustomListPreference) DefaultChartSettingsPreferences.this.findPreference("prefsListTimeScale");
                        if (pref.getOnPreferenceChangeListener() != null) {
                            // which indexes the filtered value list, so it maps to the scale shown
                            // at that position and not to the full resource array.
                            pref.getOnPreferenceChangeListener().onPreferenceChange(pref, timeScaleValues.get(which));
                        }

                        dialog.dismiss();
                    }
                });
                return builder.create();
            case 30:
                final ListPreference chartTypePreference = (CustomListPreference) this.findPreference("prefsListChartType");
                entries = AbstractBaseApplication.resources.getStringArray(ArrayIds.chartTypeEntries);
                values = AbstractBaseApplication.resources.getStringArray(ArrayIds.chartTypeValues);
                adapter = new ArrayList();

                // Every chart type from resources is listed, and the current one is found by
                // value.
                for (i = 0; i < entries.length; ++i) {
                    adapter.add(entries[i]);
                }

                arrayAdapter = new ThemedArrayAdapter(this, ResourceIds4.listItemLayout, adapter);
                builder.setTitle(AbstractBaseApplication.resources.getString(StringRes.chartTypeTitle));
                int selectedIndex2 = 0;

                for (i = 0; i < values.length; ++i) {
                    if (chartTypePreference.getValue().equals(values[i])) {
                        selectedIndex2 = i;
                    }
                }

                builder.setSingleChoiceItems(arrayAdapter, selectedIndex2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Preference pref = (CustomListPreference) DefaultChartSettingsPreferences.this.findPreference("prefsListChartType");
                        if (pref.getOnPreferenceChangeListener() != null) {
                            // The chosen value comes from the resource array and goes through the
                            // chart type listener, so onChartTypeChanged runs as it would for a
                            // direct change.
                            pref.getOnPreferenceChangeListener().onPreferenceChange(pref, AbstractBaseApplication.resources.getStringArray(ArrayIds.chartTypeValues)[which]);
                        }

                        dialog.dismiss();
                    }
                });
                return builder.create();
            default:
                return super.onCreateDialog(id);
            case 37:
                final ListPreference timePeriodPreference = (CustomListPreference) this.findPreference("prefsListTimePeriod");
                entries = AbstractBaseApplication.resources.getStringArray(ArrayIds.timePeriodEntries);
                adapter = new ArrayList();

                for (i = 0; i < entries.length; ++i) {
                    adapter.add(entries[i]);
                }

                arrayAdapter = new ThemedArrayAdapter(this, ResourceIds4.listItemLayout, adapter);
                builder.setTitle(AbstractBaseApplication.resources.getString(StringRes.timePeriodTitle));
                int selectedIndex3 = 0;

                // The current period is found by comparing the stored value with the entry texts,
                // defaulting to the first item.
                for (i = 0; i < entries.length; ++i) {
                    if (timePeriodPreference.getValue().equals(entries[i])) {
                        selectedIndex3 = i;
                    }
                }

                builder.setSingleChoiceItems(arrayAdapter, selectedIndex3, (dialog, which) -> onTimePeriodSelected(dialog, which));
                return builder.create();
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Preferences without a key are not handled here.
        if (preference.getKey() == null) {
            return false;
        } else {
            ListPreference timeScalePref;
            if (preference.getKey().equals("prefsListTimeScale")) {
                timeScalePref = (CustomListPreference) this.findPreference("prefsListTimeScale");
                // Any stock ListPreference dialog is dismissed and the activity-managed dialog is
                // shown instead. Managed dialogs are built once per id and then reused, so this one
                // is removed first and onCreateDialog offers the scales of the current period.
                if (timeScalePref.getDialog() != null) {
                    timeScalePref.getDialog().dismiss();
                }

                this.removeDialog(29);
                this.showDialog(29);
                return true;
            } else if (preference.getKey().equals("prefsListTimePeriod")) {
                // The period dialog is not removed before showing, so it is built on first use and
                // then reused.
                timeScalePref = (CustomListPreference) this.findPreference("prefsListTimePeriod");
                if (timeScalePref.getDialog() != null) {
                    timeScalePref.getDialog().dismiss();
                }

                this.showDialog(37);
                return true;
            } else if (!preference.getKey().equals("prefsListChartType")) {
                // Keys other than the three list rows fall through to the base behaviour.
                return super.onPreferenceTreeClick(preferenceScreen, preference);
            } else {
                timeScalePref = (CustomListPreference) this.findPreference("prefsListChartType");
                if (timeScalePref.getDialog() != null) {
                    timeScalePref.getDialog().dismiss();
                }

                // As with the period, the chart type dialog is reused after it is first built.
                this.showDialog(30);
                return true;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any exception from closing the data source is ignored. The field is not cleared, so a
        // later pause closes it again.
        if (dataSource != null) {
            try {
                dataSource.close();
            } catch (Exception e) {
                ;
            }
        }

    }

    /**
     * The static helpers below forward to the instance members; the anonymous listeners, dialogs
     * and tasks above call the activity through them.
     */
    public static PreferenceCategory getStudyCategory(DefaultChartSettingsPreferences preferences) {
        return preferences.studyCategory;
    }

    public static CustomListPreference getTimePeriodPreference(DefaultChartSettingsPreferences preferences) {
        return preferences.timePeriodPreference;
    }

    public static CustomListPreference getTimeScalePreference(DefaultChartSettingsPreferences preferences) {
        return preferences.timeScalePreference;
    }

    public static Context getContext(DefaultChartSettingsPreferences preferences) {
        return preferences.getActivityContext();
    }

    public static int getTimePeriodFor(DefaultChartSettingsPreferences preferences) {
        return preferences.getTimePeriodValue();
    }

    public static int getTimeScaleFor(DefaultChartSettingsPreferences preferences) {
        return preferences.getTimeScaleValue();
    }

    public static byte getChartTypeFor(DefaultChartSettingsPreferences preferences) {
        return preferences.getChartTypeValue();
    }

    public static void addStudyPreferenceFor(DefaultChartSettingsPreferences preferences, InterestSubscription dataSource, HashMap templateGUI, AlertSourceMap actionsMap, Integer index) {
        preferences.addStudyPreference(dataSource, templateGUI, actionsMap, index);
    }

    /**
     * Reached from the chart type listener and from the chart type dialog's click handler.
     */
    public static void onChartTypeChangedFor(DefaultChartSettingsPreferences preferences, String s) {
        preferences.onChartTypeChanged(s);
    }

    public static void updateStudyPreferenceFor(DefaultChartSettingsPreferences preferences, int id, InterestSubscription dataSource, HashMap templateGUI, AlertSourceMap actionsMap, Integer index) {
        preferences.updateStudyPreference(id, dataSource, templateGUI, actionsMap, index);
    }

    public static void applyChartDataFor(DefaultChartSettingsPreferences preferences, Map chartTypeFactories, ChartData marketData, InterestSubscription dataSource, String[] supportedChartTypes, String[] supportedGradusType, Map configuredStudies, int periodType, int defaultGradus, int gradusType, byte gradusTypeFactories, boolean chartData, List analysis) {
        preferences.applyChartData(chartTypeFactories, marketData, dataSource, supportedChartTypes, supportedGradusType, configuredStudies, periodType, defaultGradus, gradusType, gradusTypeFactories, chartData, analysis);
    }

    /**
     * Reached from the time scale listener with the current chart type and the newly stored scale.
     */
    public static void applyChartTypeFor(DefaultChartSettingsPreferences preferences, byte newChartType, int timeScale) {
        preferences.applyChartType(newChartType, timeScale);
    }

    /**
     * Used by the save button of the login-required dialog in handleBack.
     */
    public static void saveSettingsFor(DefaultChartSettingsPreferences preferences) {
        preferences.saveSettings();
    }

    public static void handleBackFor(DefaultChartSettingsPreferences preferences) {
        preferences.handleBack();
    }

    public static void openAddStudyDialogFor(DefaultChartSettingsPreferences preferences) {
        preferences.openAddStudyDialog();
    }

    public static void openEditStudyDialogFor(DefaultChartSettingsPreferences preferences, ConditionNode studyNode, Integer index) {
        preferences.openEditStudyDialog(studyNode, index);
    }

    /**
     * Used by the study task once it finishes without an error.
     */
    public static void setChartTypeFor(DefaultChartSettingsPreferences preferences, String s) {
        preferences.setChartType(s);
    }

}
