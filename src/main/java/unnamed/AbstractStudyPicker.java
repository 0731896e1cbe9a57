/*
 * Lets the user add studies to a chart, with the subclass choosing which studies exist and what
 * happens when one is added or toggled. Clicking toggleButton calls showAddStudyDialog. That
 * method builds a new study, template and settings through the abstract factories, then opens a
 * StudySettingsDialog whose result goes to onStudyAdded. prepareStudies reads the current studies
 * and either resolves them on the executor through DummyStudyInterestTask or passes them on
 * directly. showStudyOptions then builds a grid popup of toggle options for study lines and
 * indicators, with a final entry that opens the add dialog again.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.StudyData;
import com.veldefen.atas.framework.markets.exceptions.MarketDataException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

public abstract class AbstractStudyPicker {

    public final Activity activity;
    public final View toggleButton;
    public final Executor executor;
    public final StudyRegistry dialogOptions;
    public final AnalyticsEventListener resources;
    public final ChartStudies model;
    public final ThemeSource dataProvider;
    public final StreamingManager listener;
    public final IndicatorCollection studies;

    public AbstractStudyPicker(Activity activity, View toggleButton, Executor executor, ThemeSource dataProvider, IndicatorCollection studies, StreamingManager listener, StudyRegistry dialogOptions, AnalyticsEventListener resources) {
        this.activity = activity;
        this.toggleButton = toggleButton;
        this.dataProvider = dataProvider;
        this.executor = executor;
        // Read once at construction, so createStudy always receives this same reference.
        this.model = dataProvider.getColorScheme();
        this.listener = listener;
        this.studies = studies;
        this.dialogOptions = dialogOptions;
        this.resources = resources;

        // The button goes straight to the add dialog; the options popup is reached only through
        // prepareStudies.
        this.toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddStudyDialog();
            }
        });

    }

    /**
     * Each element must be a TradingChartView, since prepareStudies and showStudyOptions cast
     * every element to it.
     */
    public abstract List getStudies();

    /**
     * A MarketDataException thrown here is caught by showAddStudyDialog and turned into an error
     * dialog.
     */
    public abstract SeriesMatcher createStudy(ChartStudies model) throws MarketDataException;

    public abstract Quote2 createTemplate();

    public abstract EntryIndex createSettings();

    /**
     * Receives the market taken from the dialog's InterestSubscription; the dialog's strategy name
     * is not passed on.
     */
    public abstract void onStudyAdded(StudyData study, HashMap parameterValues, AlertSourceMap conditionMap, Integer strategyId);

    /**
     * includeChart carries the option's new selected state when the user toggles a study line.
     */
    public abstract void onStudyDataAdded(ConditionNode study, boolean includeChart, Map conditionMap);

    /**
     * includeChart carries the new selected state of a toggled indicator option, which always
     * starts unselected.
     */
    public abstract void onIndicatorAdded(MarketItem indicatorSettings, boolean includeChart, Map conditionMap);

    /**
     * The three factories run in order: study, template, settings. If createStudy fails, the
     * template and settings are never built. Only MarketDataException is caught; any other
     * exception propagates to the caller.
     */
    public final void showAddStudyDialog() {
        try {

            final SeriesMatcher study = createStudy(model);

            Quote2 template = createTemplate();
            EntryIndex defaultColors =  createSettings();
            final StudySettingsDialog studyDialog = new StudySettingsDialog(activity, template, study, dataProvider, listener, true, defaultColors, dialogOptions, resources) {

                @Override
                public void onSettingsApplied(InterestSubscription study, HashMap parameterValues, AlertSourceMap conditionMap, String strategyName, Integer strategyId) {
                    // Only the market of the applied subscription reaches the subclass;
                    // strategyName is dropped.
                    AbstractStudyPicker.this.onStudyAdded(study.getMarket(), parameterValues, conditionMap, strategyId);
                }
            };
            studyDialog.show();

        } catch (MarketDataException e) {
            e.printStackTrace();
            // The stack trace goes to the log first, so the user sees only this generic message.
            showErrorDialog("Failed to show the dialog to add a new study.");
        }
    }

    public final void showErrorDialog(final String msg) {
        final ThemedAlertDialog alertDialog = new ThemedAlertDialog(activity);
        alertDialog.setMessage(msg);
        // The OK listener is empty; the click adds no behaviour beyond the dialog's own button
        // handling.
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(StringRes.error_dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    public void prepareStudies() {
        List studies = getStudies();
        boolean hasMarketData = false;

        // The loop stops at the first study whose layout is not an OhlcChartRenderer. For example,
        // with three studies where the second uses another layout, it stops at n = 1 and takes the
        // asynchronous path.
        for (int n = 0; n < studies.size() && !hasMarketData; n++) {
            final TradingChartView study = (TradingChartView)studies.get(n);
            // Layouts drawn on the market's own bars need no conversion of the study names.
            if (!(study.getChartLayout() instanceof OhlcChartRenderer)) {
                hasMarketData = true;
            }
        }

        if (hasMarketData) {
            // The task works on the executor and hands its own map and list to showStudyOptions
            // through onResult.
            DummyStudyInterestTask task = new DummyStudyInterestTask(studies) {

                @Override
                public void onResult(Map conditionMap, List resultList) {
                    showStudyOptions(conditionMap, resultList);
                }
            };
            task.start(executor);
        } else {
            // An empty but non-null map still makes showStudyOptions build mappedLines, so
            // indicator options are offered on this path too.
            showStudyOptions(Collections.emptyMap(), studies);
        }
    }

    /**
     * Options for study lines come first, deduplicated by stripped name. Indicator options follow
     * and are added only when conditionMap is not null. The add item is appended last.
     */
    public final void showStudyOptions(Map conditionMap, List resultList) {
        List options = new ArrayList();

        // Stays null when conditionMap is null; the whole indicator section below is then skipped.
        Set mappedLines = null;
        if (conditionMap != null) {
            mappedLines = new HashSet();
        }

        // Holds every stripped line name already turned into an option, so a line shared by
        // several studies is offered once.
        Set studyPlots = new HashSet();

        // Becomes true if any study has an active session. It later hides pivot-like indicators.
        boolean marketSession = false;

        for (int n = 0; n < resultList.size(); n++) {
            final TradingChartView study = (TradingChartView)resultList.get(n);
            if (study.getSession().isActive()) {
                marketSession = true;
            }
            final SeriesEncoder strategies = study.getNewsSource();
            Collection lines = strategies.getAllSeries();
            if (lines.size() > 0) {
                for (ConditionNode line : (Collection<ConditionNode>)lines) {
                    final int instanceId = line.getId();
                    final String plotName = line.getName2();
                    String strippedName = StudyItem.stripChartParams(plotName);

                    if (mappedLines != null) {
                        // The map is looked up by the line's int id, boxed to Integer, so its keys
                        // must be Integers. When a mapped name exists it replaces the line's own
                        // name.
                        String mappedId = (String)conditionMap.get(line.getId());
                        if (mappedId != null) {
                            strippedName = StudyItem.stripChartParams(mappedId);
                        }
                        // Every stripped name is recorded, duplicates included, so an indicator
                        // with that name is not offered twice.
                        mappedLines.add(strippedName);
                    }

                    // add returns false for a repeated name, so only the first study holding a
                    // name creates the option, and that study's line becomes the option's item.
                    if (studyPlots.add(strippedName)) {
                        // The option starts selected only if this study contains the line and
                        // every other study has a series of the same stripped name. For example,
                        // with studies A, B and C where C lacks "RSI", A's RSI option starts
                        // unselected.
                        boolean hasLine = strategies.containsSeries(instanceId);
                        if (hasLine) {
                            // The loop ends early once one study lacks the name.
                            for (int i = 0; i < resultList.size() && hasLine; i++) {
                                if (i != n) {
                                    TradingChartView otherStudy = (TradingChartView)resultList.get(i);
                                    SeriesEncoder otherStrategies = otherStudy.getNewsSource();
                                    if (!otherStrategies.containsSeriesNamed(strippedName, conditionMap)) {
                                        hasLine = false;
                                    }
                                }
                            }
                        }
                        options.add(new StudyToggleOption(line, hasLine, conditionMap) {

                            @Override
                            public void onToggle(StudyItem item, boolean selected, Map conditionMap) {
                                onStudyDataAdded((ConditionNode) item, selected, conditionMap);
                            }
                        });
                    }
                }
            }
        }

        if (mappedLines != null) {
            // Only the first getVisibleCount() items of the collection are considered.
            final int indicatorCount = studies.getVisibleCount();
            for (int n = 0; n < indicatorCount; n++) {
                final MarketItem indicator = studies.getItem(n);
                boolean exclude = false;
                // With an active session, any indicator whose name contains "pivot" or "ppma", in
                // any letter case, is left out. For example, "Daily Pivot Points" is excluded.
                if (marketSession) {
                    String lName = indicator.getName2();
                    if (lName.toLowerCase().contains("pivot") ||
                            lName.toLowerCase().contains("ppma")) {
                        exclude = true;
                    }
                }
                if (!exclude) {
                    // Matching uses the stripped getJavaText value, not getName2, against the
                    // names collected from the study lines.
                    String indicatorName = StudyItem.stripChartParams(indicator.getJavaText());
                    if (!mappedLines.contains(indicatorName)) {
                        options.add(new StudyToggleOption(indicator, false, conditionMap) {

                            @Override
                            public void onToggle(StudyItem item, boolean selected, Map conditionMap) {
                                onIndicatorAdded((MarketItem) item, selected, conditionMap);
                            }
                        });
                    }
                }
            }
        }

        // With no options at all, the popup is skipped and the add dialog opens directly.
        if (options.size() > 0) {

            options.add(createAddItem());

            // The popup is anchored to the toggle button, which is the same view that opens the
            // add dialog when clicked.
            final GridPopup menu = new GridPopup(activity, toggleButton);
            menu.setPortraitItems(options, 0);
            menu.show(false);
        } else {
            showAddStudyDialog();
        }

    }

    /**
     * The closing menu entry. Its label comes from the add_study string resource, and clicking it
     * opens the same dialog as the toggle button.
     */
    public final MenuItemModel createAddItem() {
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddStudyDialog();
            }
        };
        return new MenuItemModel(activity.getString(StringRes.add_study), l);
    }
}
