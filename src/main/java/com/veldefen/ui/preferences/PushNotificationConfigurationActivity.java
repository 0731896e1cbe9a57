/*
 * Lets the user configure push notifications from one push source on the active device. The screen
 * has an on/off switch, quiet hours, sound and color, an optional tree of the source's child
 * sources, and either keyword/country/instrument filter lists or analysis composition rows.
 * onCreate reads the source id from the intent, and initialize loads the stored
 * DevicePushSourceStatus from preferences; the show...Section methods then draw each section from
 * it and wire its rows to sub-screens. Edits come back through onActivityResult and live in the
 * views, adapters and fields until saveSettings turns them into a new status with
 * buildPushSourceStatus, sends it for the device and stores it locally. Between onResume and
 * onPause the activity listens for device updates and redraws everything when one arrives.
 */
package com.veldefen.ui.preferences;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.veldefen.alerts.component.Device;
import com.veldefen.core.config.application.FeatureTypeEnum;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.core.trading.TradingProvider;
import com.veldefen.datastorage.notifications.DevicePushSourceStatus;
import com.veldefen.datastorage.notifications.PushSourceAnalysisOption;
import com.veldefen.datastorage.notifications.PushSourceFilter;
import com.veldefen.datastorage.notifications.PushSourceFilterInstrument;
import com.veldefen.datastorage.notifications.PushSourceFilterUserAction;
import com.veldefen.swsapi.AnalysisOptionsDefinition;
import com.veldefen.swsapi.AnalysisTrend;
import com.veldefen.swsapi.PushSource;
import com.veldefen.swsapi.PushSourceFilterDefinition;
import com.veldefen.swsapi.PushSourceFilterMarket;
import com.veldefen.swsapi.PushSourceFilterType;
import com.veldefen.swsapi.PushSourceVersion;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.actionbar.ActionBarView;
import com.veldefen.ui.nfta.NftaTrialManager;
import com.veldefen.ui.trading.account.TradingAccountController;
import com.veldefen.ui.views.RoundedRectView;
import com.veldefen.ui.views.editableTreeView.InMemoryTreeStateManager;
import com.veldefen.ui.views.editableTreeView.NonScrollableTreeViewList;
import com.veldefen.ui.views.editableTreeView.TreeStateManager;
import com.veldefen.utils.Pair;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ItemFilter;
import unnamed.TreeNodeInfo;
import unnamed.AppUtils;
import unnamed.ChartStyle;
import unnamed.ArrayUtils;
import unnamed.ItemHolder;
import unnamed.AccountPreferences;
import unnamed.DimenRes;
import unnamed.BaseTradingSession;
import unnamed.AnalysesConfig;
import unnamed.DisclaimerRepository;
import unnamed.AnalysesDemoDto;
import unnamed.DualNameItem;
import unnamed.ResourceIds2;
import unnamed.ViewIds;
import unnamed.InstrumentFilter;
import unnamed.AppNavigation;
import unnamed.ThemedAlertDialog;
import unnamed.BaseListAdapter;
import unnamed.ResourceIds4;
import unnamed.DrawableUtils;
import unnamed.PushSourceTreeAdapter;
import unnamed.LabelItem;
import unnamed.StringRes;
import unnamed.Partner;
import unnamed.ArrayIds;
import unnamed.ListenerGroup;
import unnamed.ViewStyles;
import unnamed.PushDeviceManager;
import unnamed.TreeBuilder;
import unnamed.LabeledEntry;
import unnamed.ListUtils2;
import unnamed.PushSourceUtils;
import unnamed.ColorPickerDialog;
import unnamed.DialogItem;
import unnamed.PushRequests;

/**
 * Implements the device listener so that a changed active device triggers a full redraw. Source id
 * 1111 takes a reduced path throughout: only a stored boolean preference is toggled, saveSettings
 * returns at once, and back behaves normally.
 */
public class PushNotificationConfigurationActivity extends BaseActivity implements PushDeviceManager.DeviceListener {

    /**
     * Callback the list adapters fire when the user removes a row; each section's handler first
     * saves with a DELETE for that filter when the row has a stored id.
     */
    public interface ItemRemovedListener {
        void onRemove(LabeledEntry item);
    }

    /**
     * Tree state and adapter are recreated on every showTreeSection call and stay null while the
     * tree is not shown, so code outside that method checks showTree or null before using them.
     */
    public TreeStateManager<PushSource> treeState = null;
    public NonScrollableTreeViewList treeView;
    public PushSourceTreeAdapter treeAdapter;
    /**
     * The source being edited, looked up by sourceId among all sources in sources; both stay null
     * when the intent carries no id.
     */
    public PushSource pushSource;
    public List<PushSource> sources;
    /**
     * Several of these text views hold state, not just display. The time fields hold the HH:mm
     * values that get saved, ringtoneText reading "no-sound" marks a silenced source, and the
     * three status texts are compared with the Active string to decide whether each composition
     * filter is active.
     */
    public TextView quietHoursText, ringtoneText, colorText, allInstrumentsText, trendChangeText, exceptInstrumentsText, allStatusText, trendChangeStatusText,
            exceptStatusText, fromTimeText, toTimeText, appliesToLabel;
    /**
     * sourceId is -1 when the intent has no push.source.id extra, and 1111 selects the reduced
     * path. color is the int picked in the color dialog, with -1 meaning the default, so no custom
     * color is sent or stored.
     */
    public int sourceId, color;
    /**
     * Exclude flags for the ALL, TREND_CHANGE and except composition rows. They are loaded from
     * the stored filters, replaced from the analysis sub-screen's result, and copied into each
     * composition filter by buildPushSourceStatus.
     */
    public boolean allExceptFlag, trendChangeExceptFlag, exceptFlag;
    public RoundedRectView colorSwatch;
    /**
     * Used both to parse the time fields and as the shape pickTime writes, e.g. 07:05, so the two
     * stay compatible.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    public Switch enableSwitch, timeZoneSwitch;
    /**
     * Stored status for this source as loaded from preferences. The sections read its filters,
     * interval and sound from it, and only initialize reassigns it; saving writes a fresh status
     * to preferences instead.
     */
    public DevicePushSourceStatus pushStatus;
    /**
     * The source's definition of type ANALYSIS, set by showFilterSections; its id becomes the
     * definition id of every composition filter that is built.
     */
    public PushSourceFilterDefinition analysisDefinition;
    /**
     * Chosen notification sound. When it is null and ringtoneText reads "no-sound", the source is
     * silent; when it is null otherwise, the default sound applies.
     */
    public Uri ringtoneUri;
    public ListView keywordList, countryList, instrumentList;
    /**
     * Read from the intent's push.source.show.tree extra; when false, the tree section is never
     * drawn or touched.
     */
    public boolean showTree;
    /**
     * trial, partner and tradingProvider are filled by loadTrialState from the child sources'
     * partner, and they decide what setPushEnabled does when the switch is turned on.
     */
    public NftaTrialManager.TrialEntry trial;
    public String partner;
    public TradingProvider tradingProvider;

    /**
     * Instruments chosen for each composition row. Null or empty means no instrument list is sent,
     * and the row's label reads as all instruments.
     */
    public PushSourceFilterInstrument[] allInstruments, trendChangeInstruments, exceptInstruments;
    /**
     * Active push device whose id saveSettings sends the status for; onDeviceUpdated replaces it.
     */
    public Device device;
    /**
     * Built from the current session's settings; every locally stored value used here (status,
     * color, ringtone, the flag for id 1111) lives in prefs.
     */
    public AccountPreferences prefsHelper;
    public SharedPreferences prefs;
    public ChartStyle navigationState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!canProceed()){
            return;
        }

        setContentView(ResourceIds4.pushNotificationConfiguration);

        BaseTradingSession userSession = getAppInstance().getCurrentSession();

        prefsHelper = new AccountPreferences(this, userSession.getSettings());
        prefs = prefsHelper.getPrefs();

        device = PushDeviceManager.getInstance().getActiveDevice();
        sourceId = getIntent().getIntExtra("push.source.id", -1);
        initialize(userSession);
    }

    /**
     * Called from initialize only for ids other than -1 and 1111. The home button saves the same
     * way back does: saveSettings(false, -1) sends and stores the status and then leaves the
     * screen. Returning true marks the click as handled.
     */
    private void setupActionBar() {
        actionBar.setDisplayOptions(14);
        actionBar.setTitle(pushSource.getName());
        actionBar.setOnNavigationListener(new ActionBarView.HomeClickListener() {
            @Override
            public boolean onHomeClicked(View homeView) {
                if (sourceId == 1111) {
                    onBackPressed();
                } else {
                    saveSettings(false, -1);
                }
                return true;
            }
        });
    }

    @Override
    public void onDeviceUpdated(final Device device) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PushNotificationConfigurationActivity.this.device = device;
                initialize(getUserSession());
            }
        });
    }

    /**
     * Builds a row's instruments label from an analysis sub-screen result. When the chosen count
     * equals instrumentsSize (the total the sub-screen reported), the label is the all-instruments
     * string whatever the except flag is. Otherwise it is the optional except prefix plus a space,
     * then the names joined by ", ". Example: names A and B out of 5 with exceptStatus true give
     * "<except prefix> A, B"; 5 of 5 give the all-instruments text.
     */
    public final String formatInstrumentsLabel(PushSourceFilterInstrument[] filterInstruments, boolean exceptStatus, int instrumentsSize) {
        StringBuilder builder = new StringBuilder();

        if (filterInstruments.length == instrumentsSize) {
            builder.append(AbstractBaseApplication.resources.getString(StringRes.allInstruments));
        } else {
            if (exceptStatus) {
                builder.append(AbstractBaseApplication.resources.getString(StringRes.exceptPrefix) + " ");
            }
            for (int i = 0; i < filterInstruments.length; i++) {
                if (i != filterInstruments.length - 1) {
                    builder.append(filterInstruments[i].getName() + ", ");
                } else {
                    builder.append(filterInstruments[i].getName());
                }
            }
        }

        return builder.toString();
    }

    /**
     * Turns the rows of one list adapter into filters of the given type for the outgoing status.
     * Only INSTRUMENT, KEYWORD and COUNTRY are accepted, and any other type throws. An empty list
     * returns null, which callers skip. Each row's id decides the user action through
     * applyUserAction, so a row added this session with id -1 is sent as CREATE.
     */
    public final PushSourceFilter[] buildFilters(boolean deleteFlag, int removedId, List items, PushSourceFilterType type) {

        if (type != PushSourceFilterType.INSTRUMENT &&
                type != PushSourceFilterType.KEYWORD &&
                type != PushSourceFilterType.COUNTRY) {
            throw new IllegalArgumentException("Wrong filter type " + type
                    + ", expected " + PushSourceFilterType.INSTRUMENT + ", "
                    + PushSourceFilterType.KEYWORD + " or " + PushSourceFilterType.COUNTRY);
        }

        if (items.isEmpty()) {
            return null;
        }

        PushSourceFilter[] filters = new PushSourceFilter[items.size()];

        for (int i = 0; i < items.size(); i++) {
            // Rows must be of the kind the type expects, because applyFilterValues casts them to
            // InstrumentFilter for INSTRUMENT and to LabelItem for the other two types.
            LabeledEntry item = (LabeledEntry) items.get(i);
            PushSourceFilter filter = new PushSourceFilter(item.getName());

            filter.setActive(item.isActive());
            // Every filter of one type gets the id of the first definition of that type on the
            // source.
            filter.setFilterDefId(findFilterDefinition(type).getId());
            applyFilterValues(type, item, filter);

            filter.setType(type.getValue());
            applyUserAction(filter, deleteFlag, removedId, item.getId());

            filters[i] = filter;
        }

        return filters;
    }

    /**
     * Builds one analysis composition filter from a row's on-screen state. Active is decided by
     * comparing the row's status text with the Active string, so any other text counts as
     * inactive. The option type (0 or 1), plus the check target when given, identifies the row.
     * The same option finds the stored filter, whose id then decides CREATE, UPDATE or DELETE.
     */
    public final PushSourceFilter buildCompositionFilter(boolean deleteFlag, int removedId, String name, CharSequence state, PushSourceFilterInstrument[] instruments, boolean excludeFlag,
                                                         int analysisType, Boolean excludedField) {

        PushSourceFilter analysis = new PushSourceFilter(name);
        if (AbstractBaseApplication.resources.getString(StringRes.statusActive).equals(state)) {
            analysis.setActive(true);
        } else {
            analysis.setActive(false);
        }

        analysis.setType(PushSourceFilterType.COMPOSITION.getValue());

        PushSourceAnalysisOption option = new PushSourceAnalysisOption();
        option.setType(analysisType);

        // Only the except row passes a value here (TRUE); the ALL and TREND_CHANGE rows leave the
        // check target unset.
        if (excludedField != null) {
            option.setCheckTarget(excludedField);
        }

        PushSourceFilter existingFilter = findCompositionFilter(option);
        applyUserAction(analysis, deleteFlag, removedId, existingFilter == null ? -1 : existingFilter.getFilterId());

        analysis.setAnalysisOptions(new PushSourceAnalysisOption[]{option});

        // An empty or null instrument array sends no instrument list at all, which the labels show
        // as all instruments.
        if (instruments != null && instruments.length > 0) {
            analysis.setInstruments(instruments);
        }

        analysis.setExcludeInstrumentsFlag(excludeFlag);
        analysis.setFilterDefId(analysisDefinition.getId());

        return analysis;
    }

    /**
     * Display name of a country code in the device's default locale; for example, "FR" shows as
     * France in an English locale. applyFilterValues inverts this mapping by name, so both sides
     * depend on the same locale.
     */
    public final String getCountryName(String countryCode) {
        Locale loc = new Locale("", countryCode);
        return loc.getDisplayCountry();
    }

    /**
     * Takes a snapshot of the whole screen as a DevicePushSourceStatus: switch state, quiet hours,
     * sound, color, and then the filters of every list or composition row currently shown.
     * deleteFilterFlag and deletedFilterId go to every builder, so the single removed filter is
     * marked DELETE and the others UPDATE or CREATE. showQuietHoursSection and
     * showSoundAndColorSection must have run first, since this reads enableSwitch, timeZoneSwitch,
     * the time fields and ringtoneText directly.
     */
    public final DevicePushSourceStatus buildPushSourceStatus(boolean deleteFilterFlag, int deletedFilterId) {

        DevicePushSourceStatus status = new DevicePushSourceStatus();
        status.setPushSourceId(pushSource.getId());
        status.setActive(enableSwitch.isChecked());

        // With the quiet-hours switch on, the interval carries the device's current default time
        // zone ID; with it off, no zone is set.
        if (timeZoneSwitch.isChecked()) {
            status.setIntervalTz(TimeZone.getDefault().getID());
        }

        // Each bound is read back from the HH:mm text in its field and turned into minutes since
        // midnight; for example, 20:00 gives 20*60+0 = 1200 and 08:00 gives 480. The bounds are
        // computed even when the quiet-hours switch is off.
        Calendar fromCal = parseTimeText(fromTimeText);
        int intervalStartHour = fromCal.get(Calendar.HOUR_OF_DAY);
        int intervalStartMinute = fromCal.get(Calendar.MINUTE);

        Calendar toCal = parseTimeText(toTimeText);
        int intervalEndHour = toCal.get(Calendar.HOUR_OF_DAY);
        int intervalEndMinute = toCal.get(Calendar.MINUTE);

        status.setIntervalStartMin(intervalEndHour * 60 + intervalEndMinute);
        status.setIntervalEndMin(intervalStartHour * 60 + intervalStartMinute);

        // There are three sound states. A picked URI is sent as its string, the "no-sound" text is
        // sent as that marker, and otherwise no sound is set, which leaves the default.
        if (ringtoneUri != null) {
            status.setSound(ringtoneUri.toString());
        } else if ("no-sound".equals(ringtoneText.getText().toString())) {
            status.setSound("no-sound");
        }

        if (color != -1) {
            status.setColor(color);
        }

        // The list fields stay null until their section has been shown, so filter types this
        // source does not define add nothing. Each adapter cast must match the adapter its show
        // method installed.
        if (keywordList != null) {
            PushSourceFilter[] filters = buildFilters(deleteFilterFlag, deletedFilterId,
                    ((LabelItemAdapter) keywordList.getAdapter()).getItems(), PushSourceFilterType.KEYWORD);

            if (filters != null) {
                for (int i = 0; i < filters.length; i++) {
                    status.addFilter(filters[i]);
                }
            }
        }

        if (instrumentList != null) {
            PushSourceFilter[] filters = buildFilters(deleteFilterFlag, deletedFilterId,
                    ((TextItemAdapter) instrumentList.getAdapter()).getItems(), PushSourceFilterType.INSTRUMENT);

            if (filters != null) {
                for (int i = 0; i < filters.length; i++) {
                    status.addFilter(filters[i]);
                }
            }
        }

        if (countryList != null) {
            PushSourceFilter[] filters = buildFilters(deleteFilterFlag, deletedFilterId,
                    ((LabelItemAdapter) countryList.getAdapter()).getItems(), PushSourceFilterType.COUNTRY);

            if (filters != null) {
                for (int i = 0; i < filters.length; i++) {
                    status.addFilter(filters[i]);
                }
            }
        }

        // A composition row counts only when its status view exists and is visible, that is, when
        // the analysis section drew it. The ALL row uses option type 0, TREND_CHANGE uses type 1,
        // and the except row uses type 0 with the check target set to TRUE.
        if (allStatusText != null && allStatusText.getVisibility() == View.VISIBLE) {
            status.addFilter(buildCompositionFilter(deleteFilterFlag, deletedFilterId, AbstractBaseApplication.resources.getString(StringRes.analysisAll), allStatusText.getText(),
                    allInstruments, allExceptFlag, 0, null));
        }
        if (trendChangeStatusText != null && trendChangeStatusText.getVisibility() == View.VISIBLE) {
            status.addFilter(buildCompositionFilter(deleteFilterFlag, deletedFilterId, AbstractBaseApplication.resources.getString(StringRes.analysisTrendChange), trendChangeStatusText.getText(),
                    trendChangeInstruments, trendChangeExceptFlag, 1, null));
        }
        if (exceptStatusText != null && exceptStatusText.getVisibility() == View.VISIBLE) {
            status.addFilter(buildCompositionFilter(deleteFilterFlag, deletedFilterId, AbstractBaseApplication.resources.getString(StringRes.analysisExcept), exceptStatusText.getText(),
                    exceptInstruments, exceptFlag, 0, Boolean.TRUE));
        }

        return status;
    }

    /**
     * Title shown on the sound row. A null URI is shown as the "no-sound" marker, which
     * savePreferences and buildPushSourceStatus later read back as silent.
     */
    public final String getRingtoneTitle(Uri uri) {
        Ringtone ringtone = RingtoneManager.getRingtone(this, uri);

        return uri == null ? "no-sound" : ringtone.getTitle(this);
    }

    /**
     * Passes an instrument definition's scope to the filter sub-screen: its category keys, and the
     * instrument ids of all its markets flattened in order into one array. For example, markets
     * with ids [a, b] and [c] give [a, b, c], and no markets give an empty array. Category keys
     * are converted without a null check.
     */
    public final void putFilterExtras(Intent intent, PushSourceFilterDefinition definition) {

        List<String> searchDirections = definition.getCategoryKeys();
        intent.putExtra("com.veldefen.filter.search.dir", searchDirections.toArray(new String[searchDirections.size()]));

        List<PushSourceFilterMarket> markets = definition.getMarkets();
        List<String> marketIdentifiers = new ArrayList<String>();
        if (markets != null) {
            for (int index = 0; index < markets.size(); index++) {
                PushSourceFilterMarket market = markets.get(index);
                for (int i = 0; i < market.getInstrumentIds().size(); i++) {
                    marketIdentifiers.add(market.getInstrumentIds().get(i));
                }
            }
        }

        intent.putExtra("com.veldefen.filter.mics", marketIdentifiers.toArray(new String[marketIdentifiers.size()]));
    }

    /**
     * Draws the screen for sourceId. For -1 it only sets the background and scrolls to the top.
     * For 1111 it prepares the enable switch and sets it from the stored boolean preference, which
     * defaults to true. For any other id it draws quiet hours, sound and color, the tree when
     * requested and the filter sections, each enabled or greyed by the stored active flag. It runs
     * from onCreate and again from onDeviceUpdated.
     */
    public final void initialize(BaseTradingSession userSession) {
        if (sourceId != -1) {
            pushStatus = PushSourceUtils.loadStatus(prefs, sourceId);
            sources = userSession.getNftaRouter().getSources();
            pushSource = PushSourceUtils.findById(sources, sourceId);

            setPageTitle(pushSource.getName());
        }

        navigationState = getAppInstance().getChartStyle();
        setContentBackground(navigationState.getBackgroundColor());

        showTree = getIntent().getBooleanExtra("push.source.show.tree", false);

        if (sourceId == 1111) {
            // loadTrialState must come before setChecked because it finds enableSwitch and
            // installs its listener; a state change here therefore already reaches setPushEnabled.
            loadTrialState();
            boolean enabled = prefs.getBoolean("push_source_firebase_msg", true);
            enableSwitch.setChecked(enabled);
        } else if (sourceId != -1) {
            loadTrialState();

            boolean notificationStatus = pushStatus.isActive();

            // If the stored flag is true and the switch is not already on, this fires
            // setPushEnabled(true). The trial, environment and disclaimer checks then also run
            // when the screen opens, and they may turn the switch back off.
            enableSwitch.setChecked(pushStatus.isActive());

            // Sections use the stored flag directly, so they render correctly even when setChecked
            // above changes nothing and fires no listener.
            showQuietHoursSection(notificationStatus);
            showSoundAndColorSection(notificationStatus);

            if (showTree)
                showTreeSection(notificationStatus);

            List<PushSourceFilterDefinition> filters = pushSource.getFilterDefinitions();

            // Filter sections are drawn only when the source defines at least one filter
            // definition.
            if (filters != null && filters.size() >= 1) {
                showFilterSections(filters, pushSource.getVersion(), pushSource.getDataProvider(), notificationStatus);
            }

            setupActionBar();
        }

        ((ScrollView) findViewById(ViewIds.scrollView)).fullScroll(ScrollView.FOCUS_UP);
    }

    /**
     * Sources whose version is not ANALYSES get one list section for each KEYWORD, COUNTRY or
     * INSTRUMENT definition, and other types are ignored. ANALYSES sources get a single analysis
     * section: the ANALYSIS definition supplies the trend options, and a definition with period
     * keys supplies the instrument requests. When several qualify, the last one in the list wins.
     */
    public final void showFilterSections(List<PushSourceFilterDefinition> definitions, PushSourceVersion version, String partnerId, boolean active) {
        if (version != PushSourceVersion.ANALYSES) {
            for (int i = 0; i < definitions.size(); i++) {
                PushSourceFilterDefinition definition = definitions.get(i);
                PushSourceFilterType type = definition.getType();
                if (type == PushSourceFilterType.KEYWORD) {
                    showKeywordSection(definition, active);
                } else if (type == PushSourceFilterType.COUNTRY) {
                    showCountrySection(definition, active);
                } else if (type == PushSourceFilterType.INSTRUMENT) {
                    showInstrumentSection(definition, active);
                }
            }
        } else {
            PushSourceFilterDefinition instrumentsDefinition = null;
            // Reset before the scan; it stays in the field because buildCompositionFilter later
            // takes the definition id from it.
            analysisDefinition = null;
            for (int i = 0; i < definitions.size(); i++) {
                PushSourceFilterDefinition definition = definitions.get(i);
                if (definition.getType() == PushSourceFilterType.ANALYSIS) {
                    analysisDefinition = definition;
                } else if (definition.getPeriodKeys() != null) {
                    instrumentsDefinition = definition;
                }
            }
            showAnalysisSection(analysisDefinition, instrumentsDefinition, partnerId, active);
        }
    }

    /**
     * Draws the source's descendants as a tree, rebuilding the state manager and adapter on every
     * call so that setPushEnabled can redraw it for a new state. Edit mode starts from the stored
     * status, and setPushEnabled overrides it afterwards. With no descendants, the tree, its
     * separators, its label and its header are all hidden.
     */
    public final void showTreeSection(final boolean active) {
        treeView = (NonScrollableTreeViewList) findViewById(ViewIds.pushSourceTree);
        treeView.setScrollContainer(false);
        treeView.setFocusable(false);

        treeState = new InMemoryTreeStateManager<PushSource>();
        TreeBuilder treeBuilder = new TreeBuilder(treeState);
        treeAdapter = new PushSourceTreeAdapter(this, treeState, treeBuilder, 5, pushSource, prefs);

        treeAdapter.setEditMode(pushStatus.isActive());

        treeView.setAdapter(treeAdapter);
        treeState.attachTreeView(treeView);

        // Rows expand on tap only while the switch is enabled and on; setPushEnabled adds or
        // removes this listener when the switch changes.
        if (enableSwitch.isEnabled() && enableSwitch.isChecked()) {
            setTreeItemClickListener();
        }

        List<PushSource> treeItems = new ArrayList<PushSource>();
        PushSourceUtils.collectDescendants(sources, pushSource, treeItems);

        // Each descendant's notification flag is refreshed through PushSourceUtils before the
        // adapter draws it.
        for (int i = 0; i < treeItems.size(); i++) {
            treeItems.get(i).setNotificationEnabled(PushSourceUtils.isNotificationEnabled(treeItems.get(i)));
        }

        View separationLine = findViewById(ViewIds.treeSeparator);
        View separationLine2 = findViewById(ViewIds.treeShadow);
        appliesToLabel = (TextView) findViewById(ViewIds.appliesToLabel);
        showAppliesToLabel(active);

        if (treeItems.size() > 0) {
            separationLine.setVisibility(View.VISIBLE);
            separationLine.setBackgroundColor(AppNavigation.getAppState().getSeparatorColor());
            separationLine2.setVisibility(View.VISIBLE);
            separationLine2.setBackgroundDrawable(DrawableUtils.createFadeDrawableAlt(false));
            appliesToLabel.setVisibility(View.VISIBLE);
        } else {
            separationLine.setVisibility(View.GONE);
            separationLine2.setVisibility(View.GONE);
            appliesToLabel.setVisibility(View.GONE);
            treeView.setVisibility(View.GONE);
            ((FrameLayout) findViewById(ViewIds.appliesToHeader)).setVisibility(View.GONE);
        }

        treeAdapter.setItems(treeItems, pushSource.getId());
        // Clears any selection so the new tree starts with none.
        treeState.selectNode(null);
    }

    /**
     * Chooses the server action for one outgoing filter from its stored id. existingId -1 means
     * the filter was never saved, so it is sent as CREATE without a filter id. An id equal to
     * removedId while deleteFlag is set gives DELETE, and any other stored id gives UPDATE.
     * Example: deleting keyword filter 42 sends 42 as DELETE and every other saved filter, say 17,
     * as UPDATE in the same status.
     */
    public final void applyUserAction(PushSourceFilter filter, boolean deleteFlag, int removedId, int existingId) {
        if (existingId == -1) {
            filter.setUserAction(PushSourceFilterUserAction.CREATE.getType());
        } else {
            if (existingId == removedId && deleteFlag) {
                filter.setUserAction(PushSourceFilterUserAction.DELETE.getType());
                filter.setFilterId(existingId);
            } else {
                filter.setUserAction(PushSourceFilterUserAction.UPDATE.getType());
                filter.setFilterId(existingId);
            }
        }
    }

    /**
     * Each row view carries its PushSource as its tag. Tapping a node with children asks the
     * adapter to expand it; tapping a leaf does nothing.
     */
    public final void setTreeItemClickListener() {
        treeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int id, long position) {
                PushSource source = (PushSource) view.getTag();
                TreeNodeInfo info = treeState.getNodeState(source);
                if (info != null && info.hasChildren()) {
                    treeAdapter.expandNode(source);
                }
            }
        });
    }

    /**
     * Draws the quiet-hours block, greyed when inactive. The switch is set up only on the first
     * call, while timeZoneSwitch is still null: its initial state comes from whether the stored
     * status has an interval, and its listener shows or hides the time layout. Later calls only
     * enable or disable the switch. Inactive also unchecks it, which hides the layout through that
     * listener.
     */
    public final void showQuietHoursSection(boolean active) {
        ((FrameLayout) findViewById(ViewIds.quietHoursHeader)).setVisibility(View.VISIBLE);
        TextView quietHoursLabel = (TextView) findViewById(ViewIds.quietHoursTitle);
        ViewStyles.applyDefaultTheme(quietHoursLabel);
        quietHoursLabel.setTextColor(AppNavigation.getAppState().getHeaderTextColor());
        quietHoursLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, AbstractBaseApplication.resources.getDimension(DimenRes.headerTextSize));
        quietHoursLabel.setText(AbstractBaseApplication.resources.getString(StringRes.quietHours));

        if (!active)
            quietHoursLabel.setTextColor(AppNavigation.getAppState().getDisabledColor());

        ImageView quietHoursImage = (ImageView) findViewById(ViewIds.quietHoursIcon);
        quietHoursImage.setVisibility(View.VISIBLE);

        if (active) {
            quietHoursImage.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.iconClock, AppNavigation.getAppState().getPalette().getIconColor()));
        } else {
            quietHoursImage.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.iconClock, AppNavigation.getAppState().getDisabledColor()));
        }

        final RelativeLayout quietHoursLayout = (RelativeLayout) findViewById(ViewIds.quietHoursLayout);

        if (timeZoneSwitch == null) {
            timeZoneSwitch = (Switch) findViewById(ViewIds.quietHoursSwitch);
            timeZoneSwitch.setVisibility(View.VISIBLE);

            boolean checked = PushSourceUtils.hasInterval(pushStatus);
            timeZoneSwitch.setChecked(checked);

            if (!checked) {
                quietHoursLayout.setVisibility(View.GONE);
            } else {
                quietHoursLayout.setVisibility(View.VISIBLE);
            }

            timeZoneSwitch.setEnabled(true);
            timeZoneSwitch.setClickable(true);
            timeZoneSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        quietHoursLayout.setVisibility(View.VISIBLE);
                    } else {
                        quietHoursLayout.setVisibility(View.GONE);
                    }
                }
            });
        }

        if (!active) {
            timeZoneSwitch.setEnabled(false);
            timeZoneSwitch.setChecked(false);
        } else {
            timeZoneSwitch.setEnabled(true);
        }

        quietHoursText = (TextView) findViewById(ViewIds.quietHoursSummary);
        ViewStyles.applyDefaultTheme(quietHoursText);

        if (!active)
            quietHoursText.setTextColor(AppNavigation.getAppState().getDisabledColor());

        TextView fromLabel = (TextView) findViewById(ViewIds.fromLabel);
        ViewStyles.applyDefaultTheme(fromLabel);
        fromLabel.setText(AbstractBaseApplication.resources.getString(StringRes.from));

        fromTimeText = (TextView) findViewById(ViewIds.fromTime);
        ViewStyles.applyDefaultTheme(fromTimeText);

        findViewById(ViewIds.fromDivider).setBackgroundColor(AppNavigation.getAppState().getPalette().getSeparatorColor());
        findViewById(ViewIds.toDivider).setBackgroundColor(AppNavigation.getAppState().getPalette().getSeparatorColor());

        TextView toLabel = (TextView) findViewById(ViewIds.toLabel);
        ViewStyles.applyDefaultTheme(toLabel);
        toLabel.setText(AbstractBaseApplication.resources.getString(StringRes.to));

        toTimeText = (TextView) findViewById(ViewIds.toTime);
        ViewStyles.applyDefaultTheme(toTimeText);

        String[] timeArray;

        // When neither bound is stored (both negative), the fields default to 20:00 for from and
        // 08:00 for to. Otherwise both come from the stored status, with index 0 as the from time
        // and index 1 as the to time.
        if (pushStatus.getIntervalStartMin() < 0 && pushStatus.getIntervalEndMin() < 0) {
            timeArray = new String[]{"20:00", "08:00"};
        } else {
            timeArray = PushSourceUtils.formatIntervalTimes(pushStatus);
        }

        toTimeText.setText(timeArray[1]);
        fromTimeText.setText(timeArray[0]);

        // The summary is built from the same two strings, and pickTime rebuilds it after each
        // change.
        quietHoursText.setText(PushSourceUtils.formatIntervalText(timeArray[0], timeArray[1]));

        findViewById(ViewIds.quietHoursShadow).setBackgroundDrawable(DrawableUtils.createFadeDrawableAlt(false));
        findViewById(ViewIds.quietHoursSeparator).setBackgroundColor(AppNavigation.getAppState().getSeparatorColor());
    }

    /**
     * Draws the sound and color rows, greyed when inactive. Click handlers are attached only when
     * active and removed otherwise. Both value texts are reset to the default label on every call
     * and then overwritten from stored values.
     */
    public final void showSoundAndColorSection(boolean active) {

        TextView soundAndColorLabel = (TextView) findViewById(ViewIds.soundAndColorTitle);
        ViewStyles.applyDefaultTheme(soundAndColorLabel);
        soundAndColorLabel.setTextColor(AppNavigation.getAppState().getHeaderTextColor());
        soundAndColorLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, AbstractBaseApplication.resources.getDimension(DimenRes.headerTextSize));
        if (!active)
            soundAndColorLabel.setTextColor(AppNavigation.getAppState().getDisabledColor());
        soundAndColorLabel.setText(AbstractBaseApplication.resources.getString(StringRes.soundAndColor));

        RelativeLayout ringtoneButton = (RelativeLayout) findViewById(ViewIds.soundRow);

        if (active) {
            ringtoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickRingtone(v);
                }
            });
        } else {
            ringtoneButton.setOnClickListener(null);
        }

        ImageView ringtoneImage = (ImageView) findViewById(ViewIds.soundIcon);

        if (!active) {
            ringtoneImage.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.iconSound, AppNavigation.getAppState().getDisabledColor()));
        } else {
            ringtoneImage.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.iconSound, AppNavigation.getAppState().getPalette().getIconColor()));
        }

        TextView soundLabel = (TextView) findViewById(ViewIds.soundLabel);

        ViewStyles.applyDefaultTheme(soundLabel);

        if (!active)
            soundLabel.setTextColor(AppNavigation.getAppState().getDisabledColor());

        soundLabel.setText(AbstractBaseApplication.resources.getString(StringRes.sound));

        ringtoneText = (TextView) findViewById(ViewIds.soundValue);

        ViewStyles.applyDefaultTheme(ringtoneText);

        if (!active)
            ringtoneText.setTextColor(AppNavigation.getAppState().getDisabledColor());

        ringtoneText.setText(AbstractBaseApplication.resources.getString(StringRes.defaultOption));

        findViewById(ViewIds.soundDivider).setBackgroundColor(AppNavigation.getAppState().getPalette().getSeparatorColor());

        RelativeLayout colorButton = (RelativeLayout) findViewById(ViewIds.colorRow);

        if (active) {
            colorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickColor(v);
                }
            });
        } else {
            colorButton.setOnClickListener(null);
        }

        ImageView colorImage = (ImageView) findViewById(ViewIds.colorIcon);

        if (active) {
            colorImage.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.iconColor, AppNavigation.getAppState().getPalette().getIconColor()));
        } else {
            colorImage.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.iconColor, AppNavigation.getAppState().getDisabledColor()));
        }

        TextView colorLabel = (TextView) findViewById(ViewIds.colorLabel);
        ViewStyles.applyDefaultTheme(colorLabel);

        if (!active)
            colorLabel.setTextColor(AppNavigation.getAppState().getDisabledColor());

        colorLabel.setText(AbstractBaseApplication.resources.getString(StringRes.color));

        colorText = (TextView) findViewById(ViewIds.colorValue);
        colorSwatch = (RoundedRectView) findViewById(ViewIds.colorSwatch);
        ViewStyles.applyDefaultTheme(colorText);

        if (!active)
            colorText.setTextColor(AppNavigation.getAppState().getDisabledColor());

        colorText.setText(AbstractBaseApplication.resources.getString(StringRes.defaultOption));

        findViewById(ViewIds.soundAndColorShadow).setBackgroundDrawable(DrawableUtils.createFadeDrawableAlt(false));

        // The stored sound is applied only when active. "no-sound" clears the URI and shows the
        // marker; any other string is parsed as a URI and shown by its ringtone title. With no
        // stored sound, the row keeps the default label.
        String soundUriString = pushStatus.getSound();

        if (active && soundUriString != null) {
            if ("no-sound".equals(soundUriString)) {
                ringtoneUri = null;
                ringtoneText.setText("no-sound");
            } else {
                ringtoneUri = Uri.parse(soundUriString);
                ringtoneText.setText(getRingtoneTitle(ringtoneUri));
            }
        }

        // Color is read from its own preference key, push_source_color plus the source id, not
        // from the status. An absent key gives -1, which shows the default label instead of the
        // swatch.
        color = prefs.getInt("push_source_color" + pushSource.getId(), -1);

        if (color != -1) {
            colorSwatch.setVisibility(View.VISIBLE);
            colorSwatch.setColor(color);
            colorText.setVisibility(View.GONE);
        } else {
            colorSwatch.setVisibility(View.GONE);
            colorText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Draws the keyword filter list and its add row. The adapter and its remove handler are
     * created once. Removing a row with a stored id first saves with deleteFilterFlag so that
     * filter goes out as DELETE, while rows added this session (id -1) are only dropped locally.
     * Tapping a row opens the filter screen in edit mode with its position and id; the add row
     * passes -1 for both. Both use request code 123.
     */
    public final void showKeywordSection(PushSourceFilterDefinition filter, boolean active) {

        View separationLine = findViewById(ViewIds.keywordSeparator);
        separationLine.setVisibility(View.VISIBLE);
        separationLine.setBackgroundColor(AppNavigation.getAppState().getSeparatorColor());

        ((FrameLayout) findViewById(ViewIds.keywordHeader)).setVisibility(View.VISIBLE);
        TextView keywordLabel = (TextView) findViewById(ViewIds.keywordTitle);
        ViewStyles.applyDefaultTheme(keywordLabel);
        keywordLabel.setTextColor(AppNavigation.getAppState().getHeaderTextColor());
        keywordLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, AbstractBaseApplication.resources.getDimension(DimenRes.headerTextSize));
        if (!active)
            keywordLabel.setTextColor(AppNavigation.getAppState().getDisabledColor());
        keywordLabel.setText(AbstractBaseApplication.resources.getString(StringRes.filtersTitle,
                AbstractBaseApplication.resources.getString(StringRes.keywords)));

        keywordList = (ListView) findViewById(ViewIds.keywordList);
        keywordList.setVisibility(View.VISIBLE);

        if (keywordList.getAdapter() == null) {
            final LabelItemAdapter adapter = new LabelItemAdapter(this);
            keywordList.setAdapter(adapter);
            adapter.setSelectionListener(new ItemRemovedListener() {
                @Override
                public void onRemove(LabeledEntry item) {
                    if (item.getId() != -1) {
                        saveSettings(true, item.getId());
                    }
                    adapter.getItems().remove(item);
                    adapter.notifyDataSetChanged();
                }
            });
        }

        keywordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent keywordIntent = new Intent(PushNotificationConfigurationActivity.this, PushSourceFilterActivity.class);
                keywordIntent.putExtra("com.veldefen.push.source.filter.type", PushSourceFilterType.KEYWORD.getValue());
                BaseListAdapter itemAdapter = (LabelItemAdapter) keywordList.getAdapter();
                keywordIntent.putExtra("com.veldefen.filter.name", ((LabelItem) itemAdapter.getItem(position)).getName());
                keywordIntent.putExtra("com.veldefen.filter.is.active", ((LabelItem) itemAdapter.getItem(position)).isActive());
                keywordIntent.putExtra("com.veldefen.filter.keywords", ((LabelItem) itemAdapter.getItem(position)).getValues());
                keywordIntent.putExtra("com.veldefen.push.source.filter.edit", true);
                keywordIntent.putExtra("com.veldefen.push.source.filter.item.pos", position);
                keywordIntent.putExtra("com.veldefen.push.source.filter.id", ((LabelItem) itemAdapter.getItem(position)).getId());
                startActivityForResult(keywordIntent, 123);
            }
        });

        ((RelativeLayout) findViewById(ViewIds.addKeywordRow)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent keywordIntent = new Intent(PushNotificationConfigurationActivity.this, PushSourceFilterActivity.class);
                keywordIntent.putExtra("com.veldefen.push.source.filter.type", PushSourceFilterType.KEYWORD.getValue());
                keywordIntent.putExtra("com.veldefen.push.source.filter.edit", false);
                keywordIntent.putExtra("com.veldefen.push.source.filter.item.pos", -1);
                keywordIntent.putExtra("com.veldefen.push.source.filter.id", -1);
                startActivityForResult(keywordIntent, 123);
            }
        });

        ImageView imageButton = (ImageView) findViewById(ViewIds.addKeywordIcon);
        imageButton.setVisibility(View.VISIBLE);

        if (active) {
            imageButton.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.iconAdd, AppNavigation.getAppState().getPalette().getIconColor()));
        } else {
            imageButton.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.iconAdd, AppNavigation.getAppState().getDisabledColor()));
        }

        TextView addLabel = (TextView) findViewById(ViewIds.addKeywordLabel);
        addLabel.setVisibility(View.VISIBLE);
        addLabel.setTextColor(AppNavigation.getAppState().getLinkColor());
        addLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, AbstractBaseApplication.resources.getDimension(DimenRes.headerTextSize));
        if (!active)
            addLabel.setTextColor(AppNavigation.getAppState().getDisabledColor());
        addLabel.setText(AbstractBaseApplication.resources.getString(StringRes.addFilter));

        // The list is refilled from the stored status on every call, replacing the adapter's rows,
        // but only when the status holds filters; otherwise the current rows stay.
        List<LabelItem> keywordFilters = new ArrayList<LabelItem>();
        PushSourceFilter[] pushSourceFilters = pushStatus.getFilters();
        PushSourceFilter tempFilter;

        if (pushSourceFilters != null) {
            for (int count = 0; count < pushSourceFilters.length; count++) {

                tempFilter = pushSourceFilters[count];
                if (tempFilter != null && tempFilter.getType() == PushSourceFilterType.KEYWORD.getValue()) {
                    LabelItem labelItem = new LabelItem(tempFilter.getFilterId(), tempFilter.getName());
                    labelItem.setActive(tempFilter.isActive());

                    String[] keywords = tempFilter.getKeywords();

                    labelItem.setValues(keywords);
                    keywordFilters.add(labelItem);
                }
            }

            List items = ((LabelItemAdapter) keywordList.getAdapter()).getItems();
            items.clear();
            items.addAll(keywordFilters);
            ((LabelItemAdapter) keywordList.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Draws one row for each trend the ANALYSIS definition offers (ALL and TREND_CHANGE), plus an
     * except row when isHideAllSignals is set. Each row finds its stored composition filter by
     * option and shows its instruments and its Active or Inactive status; tapping it opens the
     * analysis sub-screen with request code 345. The sub-screen receives filter2's period keys,
     * the partner id, the trend value, the row's instruments and exclude flag, and the active
     * state read back from the status text.
     */
    public final void showAnalysisSection(PushSourceFilterDefinition filter, PushSourceFilterDefinition filter2, String partnerId, boolean active) {

        View separationLine = findViewById(ViewIds.analysisSeparator);
        separationLine.setVisibility(View.VISIBLE);
        separationLine.setBackgroundColor(AppNavigation.getAppState().getSeparatorColor());
        ((FrameLayout) findViewById(ViewIds.analysisHeader)).setVisibility(View.VISIBLE);
        TextView analysisLabel = (TextView) findViewById(ViewIds.analysisTitle);
        ViewStyles.applyDefaultTheme(analysisLabel);
        analysisLabel.setTextColor(AppNavigation.getAppState().getHeaderTextColor());
        analysisLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, AbstractBaseApplication.resources.getDimension(DimenRes.headerTextSize));
        if (!active)
            analysisLabel.setTextColor(AppNavigation.getAppState().getDisabledColor());
        analysisLabel.setText(AbstractBaseApplication.resources.getString(StringRes.analysisTitle));

        PushSourceAnalysisOption analysisOption;

        final AnalysisOptionsDefinition analysisOptionsDefinition = filter.getAnalysisOptions();

        final List<AnalysisTrend> trends = analysisOptionsDefinition.getTrends();

        for (int i = 0; i < trends.size(); i++) {

            final AnalysisTrend trend = trends.get(i);

            if (trend == AnalysisTrend.ALL) {
                TextView analysisTypeALLActiveText = (TextView) findViewById(ViewIds.allTrendTitle);
                analysisTypeALLActiveText.setVisibility(View.VISIBLE);
                ViewStyles.applyDefaultTheme(analysisTypeALLActiveText);
                analysisTypeALLActiveText.setText(AbstractBaseApplication.resources.getString(StringRes.analysisAll));

                allInstrumentsText = (TextView) findViewById(ViewIds.allTrendInstruments);
                allInstrumentsText.setVisibility(View.VISIBLE);
                ViewStyles.applyDefaultTheme(allInstrumentsText);

                // Option type 0 without a check target looks up the ALL row's stored filter; when
                // none is found, the row shows all instruments and Active.
                analysisOption = new PushSourceAnalysisOption();
                analysisOption.setType(0);
                PushSourceFilter filterOption = findCompositionFilter(analysisOption);

                // Example: an excluded filter with instruments X and Y gives "<except prefix> X,
                // Y". A filter without an instrument array gives the all-instruments text, still
                // prefixed when excluded.
                StringBuilder instrumentsName = new StringBuilder();
                if (filterOption != null) {
                    allExceptFlag = filterOption.isExcludeInstrumentsFlag();
                    if (allExceptFlag) {
                        instrumentsName.append(AbstractBaseApplication.resources.getString(StringRes.exceptPrefix) + " ");
                    }

                    allInstruments = filterOption.getInstruments();

                    if (allInstruments != null) {
                        for (int i2 = 0; i2 < allInstruments.length; i2++) {
                            if (i2 != allInstruments.length - 1) {
                                instrumentsName.append(allInstruments[i2].getName() + ", ");
                            } else {
                                instrumentsName.append(allInstruments[i2].getName());
                            }
                        }
                    } else {
                        instrumentsName.append(AbstractBaseApplication.resources.getString(StringRes.allInstruments));
                    }
                } else {
                    instrumentsName.append(AbstractBaseApplication.resources.getString(StringRes.allInstruments));
                }

                allInstrumentsText.setText(instrumentsName.toString());

                allStatusText = (TextView) findViewById(ViewIds.allTrendStatus);
                allStatusText.setVisibility(View.VISIBLE);
                ViewStyles.applyDefaultTheme(allStatusText);

                if (filterOption == null || filterOption.isActive()) {
                    allStatusText.setText(AbstractBaseApplication.resources.getString(StringRes.statusActive));
                } else {
                    allStatusText.setText(AbstractBaseApplication.resources.getString(StringRes.statusInactive));
                }

                View separationLine2 = findViewById(ViewIds.allTrendDivider);
                separationLine2.setVisibility(View.VISIBLE);
                separationLine2.setBackgroundColor(AppNavigation.getAppState().getPalette().getSeparatorColor());
                (findViewById(ViewIds.allTrendRow)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PushNotificationConfigurationActivity.this, PushSourceAnalysisFilterActivity.class);

                        // The handler reads the fields at tap time, not at drawing time, so values
                        // returned through onActivityResult are the ones sent on the next tap.
                        // filter2's period keys are copied into a String array for the extra.
                        List instrumentsRequests = filter2.getPeriodKeys();
                        String[] instrumentRequestsArray = new String[instrumentsRequests.size()];

                        for (int i = 0; i < instrumentsRequests.size(); i++) {
                            instrumentRequestsArray[i] = (String) instrumentsRequests.get(i);
                        }

                        intent.putExtra("com.veldefen.nfta.instrument.requests", instrumentRequestsArray);
                        intent.putExtra("com.veldefen.nfta.data.provider", partnerId);
                        intent.putExtra("com.veldefen.nfta.analysis.trend", trend.getValue());
                        intent.putExtra("com.veldefen.push.source.instruments", allInstruments);
                        intent.putExtra("com.veldefen.push.source.instrument.except.flag", allExceptFlag);

                        CharSequence text = allStatusText.getText();

                        if (AbstractBaseApplication.resources.getString(StringRes.statusActive).equals(text)) {
                            intent.putExtra("com.veldefen.filter.is.active", true);
                        } else {
                            intent.putExtra("com.veldefen.filter.is.active", false);
                        }

                        startActivityForResult(intent, 345);
                    }
                });
            } else if (trend == AnalysisTrend.TREND_CHANGE) {

                TextView analysisTypeTRENDActiveText = (TextView) findViewById(ViewIds.trendChangeTitle);
                analysisTypeTRENDActiveText.setVisibility(View.VISIBLE);
                ViewStyles.applyDefaultTheme(analysisTypeTRENDActiveText);
                analysisTypeTRENDActiveText.setText(AbstractBaseApplication.resources.getString(StringRes.analysisTrendChange));

                trendChangeText = (TextView) findViewById(ViewIds.trendChangeInstruments);
                trendChangeText.setVisibility(View.VISIBLE);
                ViewStyles.applyDefaultTheme(trendChangeText);

                // Option type 1 looks up the TREND_CHANGE row's stored filter. Apart from its own
                // fields and views, the row is built the same way as the ALL row.
                analysisOption = new PushSourceAnalysisOption();
                analysisOption.setType(1);

                PushSourceFilter filterOption = findCompositionFilter(analysisOption);

                StringBuilder instrumentsName = new StringBuilder();
                if (filterOption != null) {
                    trendChangeExceptFlag = filterOption.isExcludeInstrumentsFlag();
                    if (trendChangeExceptFlag) {
                        instrumentsName.append(AbstractBaseApplication.resources.getString(StringRes.exceptPrefix) + " ");
                    }

                    trendChangeInstruments = filterOption.getInstruments();

                    if (trendChangeInstruments != null) {
                        for (int i2 = 0; i2 < trendChangeInstruments.length; i2++) {
                            if (i2 != trendChangeInstruments.length - 1) {
                                instrumentsName.append(trendChangeInstruments[i2].getName() + ", ");
                            } else {
                                instrumentsName.append(trendChangeInstruments[i2].getName());
                            }
                        }
                    } else {
                        instrumentsName.append(AbstractBaseApplication.resources.getString(StringRes.allInstruments));
                    }
                } else {
                    instrumentsName.append(AbstractBaseApplication.resources.getString(StringRes.allInstruments));
                }

                trendChangeText.setText(instrumentsName.toString());

                trendChangeStatusText = (TextView) findViewById(ViewIds.trendChangeStatus);
                trendChangeStatusText.setVisibility(View.VISIBLE);
                ViewStyles.applyDefaultTheme(trendChangeStatusText);

                if (filterOption == null || filterOption.isActive()) {
                    trendChangeStatusText.setText(AbstractBaseApplication.resources.getString(StringRes.statusActive));
                } else {
                    trendChangeStatusText.setText(AbstractBaseApplication.resources.getString(StringRes.statusInactive));
                }

                View separationLine2 = findViewById(ViewIds.trendChangeDivider);
                separationLine2.setVisibility(View.VISIBLE);
                separationLine2.setBackgroundColor(AppNavigation.getAppState().getPalette().getSeparatorColor());

                (findViewById(ViewIds.trendChangeRow)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PushNotificationConfigurationActivity.this, PushSourceAnalysisFilterActivity.class);

                        List instrumentsRequests = filter2.getPeriodKeys();
                        String[] instrumentRequestsArray = new String[instrumentsRequests.size()];

                        for (int i = 0; i < instrumentsRequests.size(); i++) {
                            instrumentRequestsArray[i] = (String) instrumentsRequests.get(i);
                        }

                        intent.putExtra("com.veldefen.nfta.instrument.requests", instrumentRequestsArray);
                        intent.putExtra("com.veldefen.nfta.data.provider", partnerId);
                        intent.putExtra("com.veldefen.nfta.analysis.trend", trend.getValue());
                        intent.putExtra("com.veldefen.push.source.instruments", trendChangeInstruments);
                        intent.putExtra("com.veldefen.push.source.instrument.except.flag", trendChangeExceptFlag);

                        CharSequence text = trendChangeStatusText.getText();

                        if (AbstractBaseApplication.resources.getString(StringRes.statusActive).equals(text)) {
                            intent.putExtra("com.veldefen.filter.is.active", true);
                        } else {
                            intent.putExtra("com.veldefen.filter.is.active", false);
                        }

                        startActivityForResult(intent, 345);
                    }
                });
            }
        }

        // The except row looks up type 0 with the check target set to true, and it sends trend
        // -100, which onActivityResult uses to route the result back to this row.
        if (analysisOptionsDefinition.isHideAllSignals()) {

            TextView analysisTypeExceptText = (TextView) findViewById(ViewIds.exceptTitle);
            analysisTypeExceptText.setVisibility(View.VISIBLE);
            ViewStyles.applyDefaultTheme(analysisTypeExceptText);
            analysisTypeExceptText.setText(AbstractBaseApplication.resources.getString(StringRes.analysisExcept));

            exceptInstrumentsText = (TextView) findViewById(ViewIds.exceptInstruments);
            exceptInstrumentsText.setVisibility(View.VISIBLE);
            ViewStyles.applyDefaultTheme(exceptInstrumentsText);

            analysisOption = new PushSourceAnalysisOption();
            analysisOption.setType(0);
            analysisOption.setCheckTarget(true);

            PushSourceFilter filterOption = findCompositionFilter(analysisOption);

            StringBuilder instrumentsName = new StringBuilder();
            if (filterOption != null) {
                exceptFlag = filterOption.isExcludeInstrumentsFlag();
                if (exceptFlag) {
                    instrumentsName.append(AbstractBaseApplication.resources.getString(StringRes.exceptPrefix) + " ");
                }

                exceptInstruments = filterOption.getInstruments();

                if (exceptInstruments != null) {
                    for (int i = 0; i < exceptInstruments.length; i++) {
                        if (i != exceptInstruments.length - 1) {
                            instrumentsName.append(exceptInstruments[i].getName() + ", ");
                        } else {
                            instrumentsName.append(exceptInstruments[i].getName());
                        }
                    }
                } else {
                    instrumentsName.append(AbstractBaseApplication.resources.getString(StringRes.allInstruments));
                }
            } else {
                instrumentsName.append(AbstractBaseApplication.resources.getString(StringRes.allInstruments));
            }

            exceptInstrumentsText.setText(instrumentsName.toString());

            exceptStatusText = (TextView) findViewById(ViewIds.exceptStatus);
            exceptStatusText.setVisibility(View.VISIBLE);
            ViewStyles.applyDefaultTheme(exceptStatusText);

            if (filterOption == null || filterOption.isActive()) {
                exceptStatusText.setText(AbstractBaseApplication.resources.getString(StringRes.statusActive));
            } else {
                exceptStatusText.setText(AbstractBaseApplication.resources.getString(StringRes.statusInactive));
            }

            View separationLine2 = findViewById(ViewIds.trendChangeDivider);
            separationLine2.setVisibility(View.VISIBLE);
            separationLine2.setBackgroundColor(AppNavigation.getAppState().getPalette().getSeparatorColor());

            (findViewById(ViewIds.exceptRow)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PushNotificationConfigurationActivity.this, PushSourceAnalysisFilterActivity.class);

                    List instrumentsRequests = filter2.getPeriodKeys();
                    String[] instrumentRequestsArray = new String[instrumentsRequests.size()];

                    for (int i = 0; i < instrumentsRequests.size(); i++) {
                        instrumentRequestsArray[i] = (String) instrumentsRequests.get(i);
                    }

                    intent.putExtra("com.veldefen.nfta.instrument.requests", instrumentRequestsArray);
                    intent.putExtra("com.veldefen.nfta.data.provider", partnerId);
                    intent.putExtra("com.veldefen.nfta.analysis.trend", -100);
                    intent.putExtra("com.veldefen.push.source.instruments", exceptInstruments);
                    intent.putExtra("com.veldefen.push.source.instrument.except.flag", exceptFlag);

                    CharSequence text = exceptStatusText.getText();

                    if (AbstractBaseApplication.resources.getString(StringRes.statusActive).equals(text)) {
                        intent.putExtra("com.veldefen.filter.is.active", true);
                    } else {
                        intent.putExtra("com.veldefen.filter.is.active", false);
                    }

                    startActivityForResult(intent, 345);
                }
            });
        }
    }

    /**
     * Returns the first definition of the given type on the current source, or null when none
     * matches.
     */
    public final PushSourceFilterDefinition findFilterDefinition(PushSourceFilterType instrumentFilter) {
        List<PushSourceFilterDefinition> filterDefinitions = pushSource.getFilterDefinitions();
        for (int i = 0; i < filterDefinitions.size(); i++) {
            PushSourceFilterDefinition type = filterDefinitions.get(i);
            if (type.getType() == instrumentFilter) {
                return type;
            }
        }

        return null;
    }

    // Returns the last composition filter that holds the given analysis option
    public final PushSourceFilter findCompositionFilter(PushSourceAnalysisOption option) {
        // Only COMPOSITION filters are checked, and a missing filter array returns null. Matching
        // relies on PushSourceAnalysisOption.equals, so the ALL row (type 0) and the except row
        // (type 0 with a check target) are told apart only as far as that equality compares the
        // check target.
        PushSourceFilter[] filters = pushStatus.getFilters();
        PushSourceFilter found = null;
        if (filters != null) {

            for (int i = 0; i < filters.length; i++) {
                PushSourceFilter filter = filters[i];

                if (filter.getType() == PushSourceFilterType.COMPOSITION.getValue()) {
                    PushSourceAnalysisOption[] options = filter.getAnalysisOptions();
                    for (int i2 = 0; i2 < options.length; i2++) {
                        if (options[i2].equals(option)) {
                            found = filter;
                            break;
                        }
                    }
                }
            }
        }

        return found;
    }

    /**
     * Works like the keyword section but for COUNTRY filters. Stored filters hold country codes;
     * the list shows their display names through getCountryName, and applyFilterValues maps those
     * names back to codes when saving.
     */
    public final void showCountrySection(PushSourceFilterDefinition filter, boolean active) {

        View separationLine = findViewById(ViewIds.filterSeparator);
        separationLine.setVisibility(View.VISIBLE);
        separationLine.setBackgroundColor(AppNavigation.getAppState().getSeparatorColor());
        ((FrameLayout) findViewById(ViewIds.countryHeader)).setVisibility(View.VISIBLE);
        TextView countryLabel = (TextView) findViewById(ViewIds.countryTitle);
        ViewStyles.applyDefaultTheme(countryLabel);
        countryLabel.setTextColor(AppNavigation.getAppState().getHeaderTextColor());
        countryLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, AbstractBaseApplication.resources.getDimension(DimenRes.headerTextSize));
        if (!active) {
            countryLabel.setTextColor(AppNavigation.getAppState().getDisabledColor());
        }
        countryLabel.setText(AbstractBaseApplication.resources.getString(StringRes.filtersTitle,
                AbstractBaseApplication.resources.getString(StringRes.countries)));

        countryList = (ListView) findViewById(ViewIds.countryList);
        countryList.setVisibility(View.VISIBLE);

        if (countryList.getAdapter() == null) {
            final LabelItemAdapter adapter = new LabelItemAdapter(this);
            countryList.setAdapter(adapter);
            adapter.setSelectionListener(new ItemRemovedListener() {
                @Override
                public void onRemove(LabeledEntry item) {
                    if (item.getId() != -1) {
                        saveSettings(true, item.getId());
                    }
                    adapter.getItems().remove(item);
                    adapter.notifyDataSetChanged();
                }
            });
        }

        countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent countryIntent = new Intent(PushNotificationConfigurationActivity.this, PushSourceFilterActivity.class);
                countryIntent.putExtra("com.veldefen.push.source.filter.type", PushSourceFilterType.COUNTRY.getValue());
                BaseListAdapter itemAdapter = (LabelItemAdapter) countryList.getAdapter();
                countryIntent.putExtra("com.veldefen.filter.name", ((LabelItem) itemAdapter.getItem(position)).getName());
                countryIntent.putExtra("com.veldefen.filter.is.active", ((LabelItem) itemAdapter.getItem(position)).isActive());
                countryIntent.putExtra("com.veldefen.filter.keywords", ((LabelItem) itemAdapter.getItem(position)).getValues());
                countryIntent.putExtra("com.veldefen.push.source.filter.item.pos", position);
                startActivityForResult(countryIntent, 123);
            }
        });

        ((RelativeLayout) findViewById(ViewIds.addCountryRow)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent countryIntent = new Intent(PushNotificationConfigurationActivity.this, PushSourceFilterActivity.class);
                countryIntent.putExtra("com.veldefen.push.source.filter.type", PushSourceFilterType.COUNTRY.getValue());
                countryIntent.putExtra("com.veldefen.push.source.filter.edit", false);
                countryIntent.putExtra("com.veldefen.push.source.filter.item.pos", -1);
                countryIntent.putExtra("com.veldefen.push.source.filter.id", -1);
                startActivityForResult(countryIntent, 123);
            }
        });

        ImageView imageView = (ImageView) findViewById(ViewIds.addCountryIcon);
        imageView.setVisibility(View.VISIBLE);
        if (active) {
            imageView.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.iconAdd, AppNavigation.getAppState().getPalette().getIconColor()));
        } else {
            imageView.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.iconAdd, AppNavigation.getAppState().getDisabledColor()));
        }

        TextView addLabel = (TextView) findViewById(ViewIds.addCountryLabel);
        addLabel.setVisibility(View.VISIBLE);
        addLabel.setTextColor(AppNavigation.getAppState().getLinkColor());
        addLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, AbstractBaseApplication.resources.getDimension(DimenRes.headerTextSize));
        if (!active) {
            addLabel.setTextColor(AppNavigation.getAppState().getDisabledColor());
        }
        addLabel.setText(AbstractBaseApplication.resources.getString(StringRes.addFilter));

        List<LabelItem> countryFilters = new ArrayList<LabelItem>();
        PushSourceFilter[] pushSourceFilters = pushStatus.getFilters();
        PushSourceFilter tempFilter;

        if (pushSourceFilters != null) {
            for (int count = 0; count < pushSourceFilters.length; count++) {
                tempFilter = pushSourceFilters[count];
                if (tempFilter != null && tempFilter.getType() == PushSourceFilterType.COUNTRY.getValue()) {
                    LabelItem labelItem = new LabelItem(tempFilter.getFilterId(), tempFilter.getName());
                    labelItem.setActive(tempFilter.isActive());
                    // Example: stored codes ["fr", "de"] become ["France", "Germany"] in an
                    // English locale, and from here on the row's values are these names.
                    String[] codes = tempFilter.getCountries();
                    String[] countries = new String[codes.length];
                    for (int i = 0; i < codes.length; i++) {
                        countries[i] = getCountryName(codes[i]);
                    }
                    labelItem.setValues(countries);
                    countryFilters.add(labelItem);
                }
            }

            List items = ((LabelItemAdapter) countryList.getAdapter()).getItems();
            items.clear();
            items.addAll(countryFilters);
            ((LabelItemAdapter) countryList.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Draws the INSTRUMENT filter list titled with the definition's name. Unlike the keyword and
     * country lists, stored filters load only when the adapter is first created, so later calls
     * keep the rows already in memory. Row taps and the add row open the filter screen with
     * request code 123, and both pass the definition's scope through putFilterExtras.
     */
    public final void showInstrumentSection(final PushSourceFilterDefinition filter, boolean active) {

        View separationLine = findViewById(ViewIds.filterSeparator);
        separationLine.setVisibility(View.VISIBLE);
        separationLine.setBackgroundColor(AppNavigation.getAppState().getSeparatorColor());
        ((FrameLayout) findViewById(ViewIds.instrumentHeader)).setVisibility(View.VISIBLE);
        TextView instrumentLabel = (TextView) findViewById(ViewIds.instrumentTitle);
        ViewStyles.applyDefaultTheme(instrumentLabel);
        instrumentLabel.setTextColor(AppNavigation.getAppState().getHeaderTextColor());
        instrumentLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, AbstractBaseApplication.resources.getDimension(DimenRes.headerTextSize));
        if (!active) {
            instrumentLabel.setTextColor(AppNavigation.getAppState().getDisabledColor());
        }
        instrumentLabel.setText(AbstractBaseApplication.resources.getString(StringRes.filtersTitle, filter.getName()));

        instrumentList = (ListView) findViewById(ViewIds.instrumentList);
        instrumentList.setVisibility(View.VISIBLE);

        if (instrumentList.getAdapter() == null) {
            final TextItemAdapter adapter = new TextItemAdapter(this);
            adapter.setSelectionListener(new ItemRemovedListener() {
                @Override
                public void onRemove(LabeledEntry item) {
                    if (item.getId() != -1) {
                        saveSettings(true, item.getId());
                    }
                    adapter.getItems().remove(item);
                    adapter.notifyDataSetChanged();
                }
            });

            PushSourceFilter[] pushSourceFilters = pushStatus.getFilters();

            if (pushSourceFilters != null) {
                List<InstrumentFilter> filters = new ArrayList<InstrumentFilter>();

                for (PushSourceFilter sourceFilter : pushSourceFilters) {
                    if (sourceFilter == null || sourceFilter.getType() != PushSourceFilterType.INSTRUMENT.getValue()) {
                        continue;
                    }
                    InstrumentFilter instrumentFilter = new InstrumentFilter(sourceFilter.getFilterId(), sourceFilter.getName());
                    instrumentFilter.setInstruments(sourceFilter.getInstruments());
                    instrumentFilter.setActive(sourceFilter.isActive());
                    filters.add(instrumentFilter);
                }

                // Rows are placed into the adapter before it is attached to the list.
                adapter.setItemsSilently(filters);
            }

            instrumentList.setAdapter(adapter);
        }

        instrumentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent instrumentIntent = new Intent(PushNotificationConfigurationActivity.this, PushSourceFilterActivity.class);
                instrumentIntent.putExtra("com.veldefen.push.source.filter.type", PushSourceFilterType.INSTRUMENT.getValue());

                BaseListAdapter itemAdapter = (TextItemAdapter) instrumentList.getAdapter();
                instrumentIntent.putExtra("com.veldefen.filter.name", ((InstrumentFilter) itemAdapter.getItem(position)).getName());
                instrumentIntent.putExtra("com.veldefen.filter.is.active", ((InstrumentFilter) itemAdapter.getItem(position)).isActive());
                instrumentIntent.putExtra("com.veldefen.filter.instruments", ((InstrumentFilter) itemAdapter.getItem(position)).getInstruments());
                instrumentIntent.putExtra("com.veldefen.push.source.filter.item.pos", position);
                putFilterExtras(instrumentIntent, filter);
                startActivityForResult(instrumentIntent, 123);
            }
        });

        ((RelativeLayout) findViewById(ViewIds.addInstrumentRow)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent instrumentIntent = new Intent(PushNotificationConfigurationActivity.this, PushSourceFilterActivity.class);
                instrumentIntent.putExtra("com.veldefen.push.source.filter.type", PushSourceFilterType.INSTRUMENT.getValue());
                instrumentIntent.putExtra("com.veldefen.push.source.filter.edit", false);
                instrumentIntent.putExtra("com.veldefen.push.source.filter.item.pos", -1);
                putFilterExtras(instrumentIntent, filter);
                startActivityForResult(instrumentIntent, 123);
            }
        });

        ImageView imageView = (ImageView) findViewById(ViewIds.addInstrumentIcon);
        imageView.setVisibility(View.VISIBLE);
        if (active) {
            imageView.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.iconAdd, AppNavigation.getAppState().getPalette().getIconColor()));
        } else {
            imageView.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.iconAdd, AppNavigation.getAppState().getDisabledColor()));
        }

        TextView addLabel = (TextView) findViewById(ViewIds.addInstrumentLabel);
        addLabel.setVisibility(View.VISIBLE);
        addLabel.setTextColor(AppNavigation.getAppState().getLinkColor());
        addLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, AbstractBaseApplication.resources.getDimension(DimenRes.headerTextSize));
        if (!active) {
            addLabel.setTextColor(AppNavigation.getAppState().getDisabledColor());
        }
        addLabel.setText(AbstractBaseApplication.resources.getString(StringRes.addFilter));
    }

    /**
     * Prepares the enable switch and works out, from the source's descendants, the trial or
     * trading provider that gates enabling. The lookup needs at least one descendant, and the
     * partner name is the "partner" key of the first descendant's additional-info JSON. A trial is
     * first searched by analysis name. Failing that, the partner is traced to a connection key:
     * the key's provider part picks a trading provider, and the trial list under the key gives the
     * trial.
     */
    public final void loadTrialState() {

        TextView trialTitle = (TextView) findViewById(ViewIds.enableTitle);
        ViewStyles.applyDefaultTheme(trialTitle);
        trialTitle.setText(AbstractBaseApplication.resources.getString(StringRes.notifications));

        List<PushSource> children = new ArrayList<PushSource>();
        PushSourceUtils.collectDescendants(sources, pushSource, children);

        // The partner lookup only runs when every child source has a partner
        boolean partners = true;
        for (PushSource source : children) {
            if (!source.hasPartner()) {
                partners = false;
                break;
            }
        }

        if (partners && !children.isEmpty()) {
            String additionalInfo = children.get(0).getAdditionalInfo();

            if (additionalInfo != null) {
                // A missing key or malformed JSON throws JSONException, which is logged and leaves
                // partner null, so nothing further is looked up.
                partner = null;
                try {
                    partner = new JSONObject(additionalInfo).getString("partner");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (partner != null) {
                    Map<String, List<NftaTrialManager.TrialEntry>> trialMap = getUserSession().getTrialManager().snapshotTrials();

                    for (List<NftaTrialManager.TrialEntry> value : trialMap.values()) {
                        for (NftaTrialManager.TrialEntry entry : value) {
                            if (entry.getAnalysisRef().getName().equals(partner)) {
                                trial = entry;
                                break;
                            }
                        }
                    }

                    if (trial == null) {
                        String connectionKey = null;

                        // The connection key is the theme-provider key of a config whose items
                        // list a partner with this name; if several match, the last one seen is
                        // kept.
                        for (Map.Entry entry : (Set<Map.Entry>) getUserSession().getThemeProvider().getEntries().entrySet()) {
                            ItemHolder config = (AnalysesConfig) entry.getValue();
                            if (config.getItems() != null) {
                                Iterator connections = config.getItems().iterator();
                                while (connections.hasNext()) {
                                    for (Partner pinfo : (List<Partner>) ((DualNameItem) connections.next()).getPartners()) {
                                        if (pinfo.getName().equals(partner)) {
                                            connectionKey = (String) entry.getKey();
                                        }
                                    }
                                }
                            }
                        }

                        if (connectionKey != null) {
                            tradingProvider = null;
                            List<VeldeFenTradingAccount> accounts = getUserSession().getTradingClientOf().getAccountProvider().getAllAccounts();

                            for (VeldeFenTradingAccount account : accounts) {
                                // The provider code is the key's text before the first underscore;
                                // for example, "abc_x" compares as "abc", case-insensitively, and
                                // a key without an underscore is used whole. A connected account's
                                // provider is preferred, and otherwise one is looked up by id 0
                                // and that code.
                                if (getUserSession().getTradingClientOf().getCore().isConnected(account) && account.getProvider().getProviderCode().equalsIgnoreCase(connectionKey.split("_")[0])) {
                                    tradingProvider = (TradingProvider) account.getProvider();
                                }
                            }

                            if (tradingProvider == null) {
                                tradingProvider = (TradingProvider) getUserSession().getTradingClientOf().getConnectionState().findTradingByIdAndName(
                                        0, connectionKey.split("_")[0]);
                            }
                        }

                        // The trial becomes the first entry listed under the connection key; when
                        // the key is null or absent from the map, trial stays null.
                        for (Map.Entry<String, List<NftaTrialManager.TrialEntry>> trialEntry : trialMap.entrySet()) {
                            if (trialEntry.getKey().equals(connectionKey)) {
                                if (!trialEntry.getValue().isEmpty()) {
                                    trial = trialEntry.getValue().get(0);
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }

        // The listener is installed on every call, and each setOnCheckedChangeListener call
        // replaces the previous listener, so repeated calls still leave a single listener.
        enableSwitch = (Switch) findViewById(ViewIds.enableSwitch);

        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setPushEnabled(isChecked);
            }
        });

        findViewById(ViewIds.enableShadow).setBackgroundDrawable(DrawableUtils.createFadeDrawableAlt(false));
        findViewById(ViewIds.enableSeparator).setBackgroundColor(AppNavigation.getAppState().getSeparatorColor());
    }

    /**
     * Reacts to the enable switch. Turning it on first passes through gates. With a trial,
     * checkTrialRestrictions may refuse. Without one, a trading provider with environment 0
     * refuses and opens the account dialog; once an account is saved and that account's trial
     * state changes, trial state is reloaded. After the gates, the sections are redrawn for the
     * new state, or for id 1111 the flag is stored and reported.
     */
    public final void setPushEnabled(boolean isChecked) {
        if (isChecked) {
            if (trial != null) {
                if (checkTrialRestrictions())
                    return;
            } else {
                if (tradingProvider != null && tradingProvider.getEnvironment() == 0) {
                    // setChecked(false) re-enters this listener with false, which redraws the
                    // sections disabled before the dialog opens.
                    enableSwitch.setChecked(false);
                    final TradingAccountController controller = new TradingAccountController(this, new TradingAccountController.AccountSavedListener() {
                        @Override
                        public void onAccountSaved(VeldeFenTradingAccount account) {
                            final VeldeFenTradingAccount savedAccount = account;
                            NftaTrialManager.TrialObserver observer = new NftaTrialManager.TrialObserver() {
                                @Override
                                public void onTrialStateChanged(String brokerName, VeldeFenTradingAccount account, List trialEntries) {
                                    if (savedAccount.matchesAccount(account)) {
                                        // The observer removes itself on the first change for the
                                        // saved account and reloads trial state on the main thread
                                        // through the main handler.
                                        getUserSession().getTrialManager().removeObserver(this);
                                        AbstractBaseApplication.mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadTrialState();
                                            }
                                        });
                                    }
                                }
                            };
                            getUserSession().getTrialManager().addObserver(observer);
                        }
                    }, false);

                    controller.setStatusMessage(getString(StringRes.demoAccountNotice, tradingProvider.getDisplayName()));
                    return;
                }
            }

            DisclaimerRepository repository = getUserSession().getConnectionInfo();

            // Compared against one fixed source name. When that disclaimer is not accepted yet,
            // the switch goes off, the activity finishes and the disclaimer is shown.
            if (pushSource.getName().equals("Trading Central") && !repository.isAccepted()) {
                enableSwitch.setChecked(false);
                finish();
                repository.showDisclaimer(null, this, getUserSession().getSettings().getUserId(), AppNavigation.languageCode, true, null);
            }
        }

        // Redrawing is what enables or greys the sections; none of these values is saved until
        // saveSettings runs.
        if (sourceId != 1111) {
            showQuietHoursSection(isChecked);

            showSoundAndColorSection(isChecked);

            if (showTree) {
                showTreeSection(isChecked);

                if (!isChecked) {
                    treeState.selectNode(null);
                    treeView.setOnItemClickListener(null);
                } else {
                    setTreeItemClickListener();
                }

                if (treeAdapter != null) {
                    treeAdapter.setEditMode(isChecked);
                    treeAdapter.notifyDataSetChanged();
                }
            }
        } else {
            // For id 1111 the choice is saved immediately under the same preference key that
            // initialize reads, and reported to ListenerGroup as "Yes" or "No".
            ListenerGroup.getInstance().put("nd_fcm_enabled", isChecked ? "Yes" : "No");
            prefs.edit().putBoolean("push_source_firebase_msg", isChecked).apply();
        }
    }

    /**
     * Styles the label above the tree, greyed when unchecked; its text is fixed rather than taken
     * from resources.
     */
    public final void showAppliesToLabel(final boolean checked) {
        ViewStyles.applyDefaultTheme(appliesToLabel);
        appliesToLabel.setTextColor(AppNavigation.getAppState().getHeaderTextColor());
        appliesToLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, AbstractBaseApplication.resources.getDimension(DimenRes.headerTextSize));
        if (!checked) {
            appliesToLabel.setTextColor(AppNavigation.getAppState().getDisabledColor());
        }

        appliesToLabel.setText("Applies To");
    }

    public final void showRestrictedMessage(String pushSourceName) {
    }

    /**
     * Returns true when enabling must be refused, after unchecking the switch. Enabling is refused
     * when the disclaimer is not accepted for a source or parent carrying the fixed name, and the
     * disclaimer is then shown. It is also refused when the trial is not ACTIVE_OR_TRIAL and its
     * feature is "signals" without a premium account (the trial dialog opens) or one of the three
     * analyses features. Callers only reach this with a non-null trial.
     */
    public final boolean checkTrialRestrictions() {

        PushSource parent = PushSourceUtils.findParent(sources, pushSource);
        DisclaimerRepository repository = getUserSession().getConnectionInfo();

        if ((pushSource.getName().equals("Trading Central") && !repository.isAccepted()) ||
                (parent != null && parent.getName().equals("Trading Central") && !repository.isAccepted())) {
            enableSwitch.setChecked(false);
            repository.showDisclaimer(null, this, getUserSession().getSettings().getUserId(), AppNavigation.languageCode, true, null);
            return true;
        }

        if (trial.getTrialStatus() != NftaTrialManager.TrialStatus.ACTIVE_OR_TRIAL) {

            List<VeldeFenTradingAccount> accounts = getUserSession().getTradingClientOf().getAccountProvider().getAllAccounts();

            boolean isPremium = ListUtils2.hasPremiumAccount(accounts);

            if (trial.getFeatureType().equals("signals") && !isPremium) {
                enableSwitch.setChecked(false);
                showTrialDialog();
                return true;
            } else if (trial.getFeatureType().equals("indian_analyses") ||
                    trial.getFeatureType().equals("forex_analyses") ||
                    trial.getFeatureType().equals("us_analyses")) {
                enableSwitch.setChecked(false);
                showRestrictedMessage(trial.getFeatureType());
                return true;
            }
        }

        return false;
    }

    /**
     * Opens the login flow with a message chosen by trial state. The start-trial option, with the
     * trial length in its text, is offered only when the trial was never used and a demo exists.
     * Otherwise a plain login opens with the subscription text.
     */
    public final void showTrialDialog() {

        Pair trialDuration = AppUtils.formatDuration(getResources(), trial.getTrialPeriod());

        ItemFilter filter = new ItemFilter() {

            @Override
            public boolean accept(DialogItem item) {
                // Option 2 searches the accounts for one whose provider's demo config includes
                // this trial id. With no such account and no premium feature type, it stops there.
                // The filter returns true in every case.
                switch (item.id) {
                    case 1: {
                        new TradingAccountController(PushNotificationConfigurationActivity.this, null, false).openLoginDialog();
                        break;
                    }
                    case 2: {

                        List<VeldeFenTradingAccount> accounts = getUserSession().getTradingClientOf().getAccountProvider().getAllAccounts();
                        VeldeFenTradingAccount account = null;
                        for (VeldeFenTradingAccount tempAcc : accounts) {
                            TradingProvider prov = (TradingProvider) tempAcc.getProvider();
                            AnalysesConfig config = getUserSession().getThemeProvider().getEntry(prov.getId());

                            if (config == null) {
                                continue;
                            }
                            AnalysesDemoDto demoDto = config.getDemo();
                            if (demoDto != null && demoDto.findAnalysisById(trial.getTrialId()) != null) {
                                account = tempAcc;
                                break;
                            }
                        }

                        if (!FeatureTypeEnum.PREMIUM.toString().equalsIgnoreCase(getUserSession().getSettings().getFeatureType()) &&
                                account == null) {
                            return true;
                        }

                        bindTrialAccount(account, getUserSession().getSettings().getUserName());

                        break;
                    }
                }

                return true;
            }
        };

        String topText;

        if (trial.getTrialStatus() == NftaTrialManager.TrialStatus.NO_TRIAL_IN_HISTORY && trial.isDemoFound()) {
            topText = getResources().getString(StringRes.trialOffer, trialDuration.first);
        } else {
            topText = getResources().getString(StringRes.subscriptionRequired);
        }

        DialogItem option = null;

        if (trial.getTrialStatus() == NftaTrialManager.TrialStatus.NO_TRIAL_IN_HISTORY && trial.isDemoFound()) {
            option = new DialogItem(getResources().getString(StringRes.startTrial, trialDuration.first),
                    2, filter, 2);
        }

        if (option == null) {
            new TradingAccountController(this, null, false).openLogin(false, topText);
        } else {
            new TradingAccountController(this, null, false).openLoginWithOptions(false, topText, option);
        }
    }

    /**
     * Asks the trial manager to create the demo for the current trial; TrialStatusListener
     * receives the outcome along with the account, session and user name. account may be null when
     * the user's feature type is premium.
     */
    public final void bindTrialAccount(VeldeFenTradingAccount account, String username) {

        BaseTradingSession userSession = getUserSession();

        userSession.getTrialManager().createDemoAccount(trial, getAppInstance(), new TrialStatusListener(this, account, userSession, username));
    }

    /**
     * Fills an outgoing filter's values by type. Instruments are copied from an InstrumentFilter
     * and keywords from a LabelItem's values. For countries, the display names are turned back
     * into lowercase codes. Other types leave the filter unchanged.
     */
    public final void applyFilterValues(PushSourceFilterType type, LabeledEntry entry, PushSourceFilter filter) {

        if (type == PushSourceFilterType.INSTRUMENT) {
            filter.setInstruments(((InstrumentFilter) entry).getInstruments());
        } else if (type == PushSourceFilterType.KEYWORD) {
            filter.setKeywords(((LabelItem) entry).getValues());
        } else if (type == PushSourceFilterType.COUNTRY) {

            String[] iso = AbstractBaseApplication.resources.getStringArray(ArrayIds.countryCodes);

            // The reverse map is rebuilt on each save from the countryCodes resource array, keyed
            // by display name in the current locale. Example: if the array holds "FR", the name
            // France maps back to "FR", which is sent as "fr".
            Map<String, String> countryMap = new HashMap<>();

            for (String code : iso) {
                String name = getCountryName(code);
                countryMap.put(name, code);
            }

            LabelItem tempFilter = (LabelItem) entry;
            String[] countryCodes;
            countryCodes = new String[tempFilter.getValues().length];

            for (int i = 0; i < tempFilter.getValues().length; i++) {
                countryCodes[i] = countryMap.get(tempFilter.getValues()[i]).toLowerCase();
            }

            filter.setCountries(countryCodes);
        }
    }

    @Override
    public void onBackPressed() {
        if (sourceId == 1111) {
            super.onBackPressed();
        } else {
            saveSettings(false, -1);
        }
    }

    /**
     * Stores color and sound locally under keys suffixed with the source id, and
     * showSoundAndColorSection reads the color key back. The ringtone key holds a URI or the
     * "no-sound" marker, or is removed for the default.
     */
    public final void savePreferences(int id) {
        if (color != -1) {
            prefs.edit().putInt("push_source_color" + id, color).apply();
        } else {
            prefs.edit().remove("push_source_color" + id).apply();
        }

        if (ringtoneUri != null) {
            prefs.edit().putString("push_source_ringtone" + id, ringtoneUri.toString()).apply();
        } else if ("no-sound".equals(ringtoneText.getText().toString())) {
            prefs.edit().putString("push_source_ringtone" + id, "no-sound").apply();
        } else {
            prefs.edit().remove("push_source_ringtone" + id).apply();
        }
    }

    /**
     * Builds the status from the screen, sends it for the device and updates the source in the
     * router. With deleteFilterFlag it stays on screen: the removed filter has gone out as DELETE
     * and is then dropped from the locally stored copy. Without the flag, the full status is
     * stored and the activity leaves through super.onBackPressed, which makes this the path behind
     * both back and home.
     */
    public final void saveSettings(boolean deleteFilterFlag, int deletedFilterId) {

        if (sourceId == 1111) {
            return;
        }

        DevicePushSourceStatus status = buildPushSourceStatus(deleteFilterFlag, deletedFilterId);

        PushRequests.sendSourceStatus(device.getDeviceId(), status);

        getUserSession().getNftaRouter().updateSource(pushSource);

        if (deleteFilterFlag) {
            savePreferences(pushSource.getId());

            PushSourceFilter[] filters = status.getFilters();
            PushSourceFilter targetFilter = null;

            // The deleted filter is found by id in the built status; if none matches, the stored
            // copy keeps every filter.
            for (int i = 0; i < filters.length; i++) {
                if (filters[i].getFilterId() == deletedFilterId) {
                    targetFilter = filters[i];
                    break;
                }
            }

            if (targetFilter != null) {
                PushSourceFilter[] newfilters = ArrayUtils.removeValue(filters, targetFilter);

                // When the last filter is removed, the status stores null filters rather than an
                // empty array.
                if (newfilters.length == 0) {
                    status.setFilters(null);
                } else {
                    status.setFilters(newfilters);
                }
            }

            PushSourceUtils.saveStatus(prefs, pushSource.getId(), status);
        } else {
            savePreferences(pushSource.getId());

            PushSourceUtils.saveStatus(prefs, pushSource.getId(), status);

            super.onBackPressed();
        }
    }

    /**
     * Opens the color dialog with the current color preselected. A pick updates only the field and
     * the swatch, and the neutral Default button resets color to -1 and shows the default label.
     * In both cases nothing is stored until saveSettings calls savePreferences.
     */
    public void pickColor(View view) {
        Collection<String> colorValues = PushSourceUtils.getColorNames().values();
        CharSequence[] items = new CharSequence[colorValues.size()];
        int i = 0;
        for (String value : colorValues) {
            items[i] = value;
            i++;
        }

        ColorPickerDialog dialog = new ColorPickerDialog(new ContextThemeWrapper(this, ThemedAlertDialog.getThemeResId()), color, new ColorPickerDialog.Listener() {
            @Override
            public void onColorSelected(ColorPickerDialog dialog, int selectedColor) {
                color = selectedColor;

                colorSwatch.setVisibility(View.VISIBLE);
                colorSwatch.setColor(color);
                colorText.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(ColorPickerDialog dialog) {
            }
        });

        dialog.setNeutralButton(getString(StringRes.defaultOption), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                color = -1;

                colorSwatch.setVisibility(View.GONE);
                colorSwatch.setColor(color);
                colorText.setVisibility(View.VISIBLE);
            }
        });

        dialog.show();
    }

    /**
     * Opens the system notification sound picker with a default entry and the current URI
     * preselected; the result arrives in onActivityResult under request code 5.
     */
    public void pickRingtone(View view) {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Sound");
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, ringtoneUri);
        startActivityForResult(intent, 5);
    }

    @Override
    public void onResume() {
        // The device listener is registered only while the screen is in the foreground, and
        // onPause removes it.
        super.onResume();
        PushDeviceManager.getInstance().addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        PushDeviceManager.getInstance().removeListener(this);
    }

    /**
     * Parses a field's HH:mm text into a Calendar. Callers read only the hour and minute, so the
     * date part does not matter. Parsing and the Calendar both use the default time zone, so 20:00
     * reads back as hour 20.
     */
    public final Calendar parseTimeText(TextView textView) {
        CharSequence time = textView.getText();
        Date date = null;

        try {
            date = timeFormat.parse(time.toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        return calendar;
    }

    /**
     * Opens a 24-hour time picker set to the field's current time. The choice is written back
     * zero-padded, so hour 7 and minute 5 become "07:05", which timeFormat can parse again; the
     * summary is then rebuilt from both fields.
     */
    public void pickTime(final TextView view) {
        Calendar calendar = parseTimeText(view);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        TimePickerDialog dialog = new TimePickerDialog(this, 4, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view2, int hourOfDay, int minute) {
                view.setText(String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute));
                quietHoursText.setText(PushSourceUtils.formatIntervalText(fromTimeText.getText().toString(), toTimeText.getText().toString()));
            }
        }, hour, minute, true);
        dialog.show();
    }

    /**
     * Takes a View so it can serve as a click handler; it edits the from bound, and onToClicked
     * edits the to bound.
     */
    public void onFromClick(View view) {
        pickTime(fromTimeText);
    }

    public void onToClicked(View view) {
        pickTime(toTimeText);
    }

    /**
     * Routes sub-screen results by request code: 5 is the sound picker and needs RESULT_OK, 123 is
     * the keyword, country and instrument filter screen, and 345 is the analysis screen. The last
     * two are accepted only when the result code equals the request code, so those screens must
     * return that same custom code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK && requestCode == 5) {
            ringtoneUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            ringtoneText.setText(getRingtoneTitle(ringtoneUri));
        } else if (resultCode == 123 && requestCode == 123) {

            // Trial state is recomputed and the switch listener reinstalled before the returned
            // filter is applied.
            loadTrialState();

            final String name = data.getExtras().getString("com.veldefen.filter.name");
            boolean isActive = data.getExtras().getBoolean("com.veldefen.filter.is.active");
            String[] keywords = data.getExtras().getStringArray("com.veldefen.filter.keywords");
            int id = data.getExtras().getInt("com.veldefen.push.source.filter.id");

            LabelItem keywordItem = new LabelItem(id, name);
            keywordItem.setActive(isActive);
            keywordItem.setValues(keywords);
            keywordItem.setId(id);

            // Any type other than KEYWORD or COUNTRY is handled as an instrument filter.
            PushSourceFilterType type = PushSourceFilterType.fromValue(data.getExtras().getInt("com.veldefen.push.source.filter.type"));

            if (type == PushSourceFilterType.KEYWORD) {
                int pos = data.getExtras().getInt("com.veldefen.push.source.filter.item.pos");
                // Position -1 appends a new row carrying the returned id. Any other position edits
                // that row in place, so it keeps its own id.
                if (pos == -1) {
                    ((LabelItemAdapter) keywordList.getAdapter()).getItems().add(keywordItem);
                } else {
                    LabelItem item = (LabelItem) ((LabelItemAdapter) keywordList.getAdapter()).getItem(pos);
                    item.setName(name);
                    item.setActive(isActive);
                    item.setValues(keywords);
                }
                ((LabelItemAdapter) keywordList.getAdapter()).notifyDataSetChanged();
            } else if (type == PushSourceFilterType.COUNTRY) {
                int pos = data.getExtras().getInt("com.veldefen.push.source.filter.item.pos");
                if (pos == -1) {
                    ((LabelItemAdapter) countryList.getAdapter()).getItems().add(keywordItem);
                } else {
                    LabelItem item = (LabelItem) ((LabelItemAdapter) countryList.getAdapter()).getItem(pos);
                    item.setName(name);
                    item.setActive(isActive);
                    item.setValues(keywords);
                }
                ((LabelItemAdapter) countryList.getAdapter()).notifyDataSetChanged();
            } else {
                int pos = data.getExtras().getInt("com.veldefen.push.source.filter.item.pos");
                PushSourceFilterInstrument[] instruments =
                        (PushSourceFilterInstrument[]) data.getExtras().getSerializable("com.veldefen.filter.instruments");
                if (pos == -1) {
                    InstrumentFilter instrumentFilter = new InstrumentFilter(id, name);
                    instrumentFilter.setActive(isActive);
                    instrumentFilter.setId(id);
                    instrumentFilter.setInstruments(instruments);
                    ((TextItemAdapter) instrumentList.getAdapter()).getItems().add(instrumentFilter);
                } else {
                    InstrumentFilter instrumentFilter = (InstrumentFilter) ((TextItemAdapter) instrumentList.getAdapter()).getItem(pos);
                    instrumentFilter.setName(name);
                    instrumentFilter.setActive(isActive);
                    instrumentFilter.setInstruments(instruments);
                }

                ((TextItemAdapter) instrumentList.getAdapter()).notifyDataSetChanged();

            }
        } else if (resultCode == 345 && requestCode == 345) {

            int analysisType = data.getExtras().getInt("com.veldefen.nfta.analysis.trend");
            boolean excludeFlag = data.getExtras().getBoolean("com.veldefen.push.source.instrument.except.flag");
            PushSourceFilterInstrument[] instruments = (PushSourceFilterInstrument[]) data.getExtras().getSerializable("com.veldefen.push.source.instruments");
            // The total number of selectable instruments; formatInstrumentsLabel uses it to print
            // the all-instruments text when every instrument was picked.
            int allInstrumentsSize = data.getExtras().getInt("com.veldefen.push.source.all.instruments.size");

            String instrumentResult;

            boolean status = data.getExtras().getBoolean("com.veldefen.filter.is.active");

            String statusText = status ? AbstractBaseApplication.resources.getString(StringRes.statusActive)
                    : AbstractBaseApplication.resources.getString(StringRes.statusInactive);

            // -100 is the marker showAnalysisSection sends for the except row; any other value is
            // decoded with AnalysisTrend.fromValue.
            if (analysisType == -100) {// except
                exceptInstruments = instruments;

                // An empty selection shows the all-instruments text while the field keeps the
                // empty array, which buildCompositionFilter treats the same as no instruments.
                if (instruments.length > 0) {
                    instrumentResult = formatInstrumentsLabel(instruments, excludeFlag, allInstrumentsSize);
                    exceptInstrumentsText.setText(instrumentResult);
                } else {
                    exceptInstrumentsText.setText(AbstractBaseApplication.resources.getString(StringRes.allInstruments));
                }

                exceptStatusText.setText(statusText);

                exceptFlag = excludeFlag;
            } else {
                AnalysisTrend selectedType = AnalysisTrend.fromValue(analysisType);
                if (selectedType == AnalysisTrend.ALL) {
                    allInstruments = instruments;

                    if (instruments.length > 0) {
                        instrumentResult = formatInstrumentsLabel(instruments, excludeFlag, allInstrumentsSize);
                        allInstrumentsText.setText(instrumentResult);
                    } else {
                        allInstrumentsText.setText(AbstractBaseApplication.resources.getString(StringRes.allInstruments));
                    }

                    allStatusText.setText(statusText);

                    allExceptFlag = excludeFlag;
                } else if (selectedType == AnalysisTrend.TREND_CHANGE) {
                    trendChangeInstruments = instruments;

                    if (instruments.length > 0) {
                        instrumentResult = formatInstrumentsLabel(instruments, excludeFlag, allInstrumentsSize);
                        trendChangeText.setText(instrumentResult);
                    } else {
                        trendChangeText.setText(AbstractBaseApplication.resources.getString(StringRes.allInstruments));
                    }

                    trendChangeStatusText.setText(statusText);
                    trendChangeExceptFlag = excludeFlag;
                }
            }
        }
    }
}
