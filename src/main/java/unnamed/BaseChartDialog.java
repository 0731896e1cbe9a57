/*
 * Presents a chart settings dialog that lets the user pick a chart series type or a candlestick
 * pattern, and reports the choice through the abstract onSettingsApplied that subclasses
 * implement. The constructor keeps the quote, series type, extra picker items and chart index, and
 * takes a data source from the theme's color scheme. getChartModelFor uses that state to load an
 * OHLC or OHLCV model for the quote, or for a fixed fallback market and symbol when there is no
 * quote. createPicker builds either picker; picking a series either applies it and dismisses,
 * starts a study first, or opens the settings pager.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.veldefen.atas.framework.markets.exceptions.MarketDataException;
import com.veldefen.atas.framework.markets.studies.candlestickpattern.CandleStickAlgo;
import com.veldefen.core.chart.ChartOutputSeriesType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base class for chart dialogs.
 */
public abstract class BaseChartDialog extends StudySettingsDialog {

    /**
     * Extra SeriesFilter entries placed ahead of the caller's list in the series picker; may be
     * null, in which case nothing is added.
     */
    public List chartItems;
    /**
     * Current series type; it decides the picker options and, when HA, forces the OHLC data load
     * whatever type is requested.
     */
    public ChartOutputSeriesType seriesType;
    /**
     * May be null; the title then falls back to placeholderLabel and data loads use the fixed
     * fallback market and symbol.
     */
    public Quote2 chartSettings;
    public ChartStudies chartData;
    public String chartTitle;
    /**
     * Passed unchanged to both data loaders.
     */
    public int chartIndex;

    /**
     * Built once when the class initializes, so AppGlobals.resources must be ready before first use.
     */
    public static String placeholderLabel =
            "<<" +
                    AppGlobals.resources.getString(StringIds.noQuoteTitle) +
                    ">>";

    public BaseChartDialog(
            Activity activity,
            Quote2 chartSettings,
            SeriesMatcher chartModel,
            ThemeSource chartTemplate,
            StreamingManager eventFactory,
            boolean tabletConfig,
            List chartItems,
            ChartOutputSeriesType seriesType,
            int chartIndex,
            StudyRegistry studyRegistry) {

        // The parent receives the same settings, model, template and registry; the three nulls
        // fill slots this dialog does not use.
        super(activity, chartSettings, chartModel, chartTemplate, eventFactory, tabletConfig, null, studyRegistry, null);

        // Set the quote settings for the chart
        this.chartSettings = chartSettings;

        // Set the items to display in the series picker
        this.chartItems = chartItems;

        // Set the series type
        this.seriesType = seriesType;

        // Taken from the template once here, so later data loads use this object even if the
        // template changes.
        chartData = chartTemplate.getColorScheme();

        // Set the title for the chart
        chartTitle = (chartSettings != null ? chartSettings.getBasicQuote().getDisplayName() : placeholderLabel);

        this.chartIndex = chartIndex;
    }

    /**
     * Static so the anonymous picker can reach the data source through BaseChartDialog.this.
     */
    public static ChartStudies getChartData(BaseChartDialog baseChartDialog) {
        return baseChartDialog.chartData;
    }

    // Format the dropdown of Chart Series Types
    @Override
    public ArrayList buildPickerItems() {
        // The cast throws ClassCastException unless seriesTypeOptions returns an actual ArrayList.
        return (ArrayList) AlertConditionUtils.seriesTypeOptions(seriesType);
    }

    /**
     * Returns null when loading throws MarketDataException, so callers must handle a missing
     * model.
     */
    @Override
    public SeriesMatcher getChartModelFor(ChartOutputSeriesType newSeriesType) {
        SeriesMatcher chartModel;
        String feedAlias;
        String ticker;

        if (chartSettings != null) {
            feedAlias = chartSettings.getBasicQuote().getMarket();
            ticker = chartSettings.getBasicQuote().getSymbol();
        } else {
            // Used only when chartSettings is null.
            feedAlias = "veldefen_rt";
            ticker = "EURUSD";
        }

        try {
            /*
             * Heikin-Ashi charts load a different data model than the other series types
             */
            if ((newSeriesType != null && newSeriesType == ChartOutputSeriesType.HA)
                    || seriesType == ChartOutputSeriesType.HA) {
                chartModel = chartData.loadOhlcData(
                        ticker, feedAlias,
                        chartIndex
                );
            } else {
                chartModel = chartData.loadOhlcvData(
                        ticker, feedAlias,
                        chartIndex
                );
            }

        } catch (MarketDataException e) {
            // The stack trace is printed and the failure is not passed on.
            chartModel = null;
            e.printStackTrace();
        }
        return chartModel;
    }

    // Called when a series or study has been picked.
    @Override
    public abstract void onSettingsApplied(
            InterestSubscription study,
            HashMap map,
            AlertSourceMap alertSourceMap,
            String s,
            Integer integer);

    // Lists every study except the candlestick pattern study
    @Override
    public boolean isStudyListed(StudySeriesManager study) {
        return !study.getStudy().getStudyCode().equals(StudyAlgorithm.CANDLESTICK.getCode());
    }

    // Creates the series type picker or the candlestick picker
    @Override
    public ViewGroup createPicker(boolean isSeries, List listItems) {
        // isSeries chooses the series type picker; false builds the candlestick picker.
        if (isSeries) {
            // Setup the Series Type Picker
            StudyPickerView seriesPicker = new StudyPickerView(getContext(), buildPickerItems()) {

                @Override
                public void onStudySelected(SeriesFilter series) {
                    // Labels are read from resources on each selection, so they follow the current
                    // locale strings.
                    String ohlc = AppGlobals.resources.getString(StringIds.seriesTypeLabel) + "(OHLC)",
                            ha = AppGlobals.resources.getString(StringIds.seriesTypeLabel) + "(HA)",
                            firstPlain = AppGlobals.resources.getString(StringIds.firstPlainSeries),
                            secondPlain = AppGlobals.resources.getString(StringIds.secondPlainSeries),
                            ignored = AppGlobals.resources.getString(StringIds.ignoredSeries);

                    // OHLC, the two plain series and anything isSeries accepts need no study; only
                    // the chosen name is passed on.
                    if (series.getName().equals(ohlc)
                            || series.getName().equals(firstPlain)
                            || series.getName().equals(secondPlain)
                            || AlertConditionUtils.isSeries(series)) {
                        onSettingsApplied(
                                null,
                                null,
                                null,
                                series.getName(),
                                null
                        );
                        dismiss();
                    } else if (series.getName().equals(ha)) {
                        // HA needs a started study built on the OHLC model before it is applied.
                        try {
                            StudyDataSettings study = StudyUtils.buildStudySettings(
                                    getChartData(BaseChartDialog.this),
                                    getChartModelFor(ChartOutputSeriesType.OHLC)
                            );
                            InterestSubscription ret = getStudyService().startStudy(study);
                            onSettingsApplied(
                                    ret,
                                    null,
                                    null,
                                    series.getName(),
                                    null
                            );
                            dismiss();
                        } catch (MarketDataException e) {
                            // On failure the dialog stays open and onSettingsApplied is not
                            // called.
                            e.printStackTrace();
                        }
                    } else if (!series.getName().equals(ignored)) {
                        // Any other name except the ignored label opens that series' settings page
                        // and shows the pager.
                        showStudy(series.getStyle(), false);
                        pagerLayout.setVisibility(View.VISIBLE);
                    }
                }

            };

            // Create a new list to hold chart contents
            List content = new ArrayList(listItems);

            // Add the previous series type
            if (chartItems != null) {
                // Each item goes to index 0, so the order is reversed: items [A, B] over list [X]
                // give [B, A, X].
                for (int i = 0; i < chartItems.size(); i++) {
                    content.add(0, (SeriesFilter) chartItems.get(i));
                }
            }

            // Add the content to the picker
            seriesPicker.setItems(content, false, dialogWidth, dialogHeight);
            return seriesPicker;

        } else {
            // Create the Candlestick Picker
            CandleStickPickerView candlestickPicker = new CandleStickPickerView(
                    getContext(), getContext().getResources().getConfiguration().locale) {

                @Override
                public void onAlgoSelected(CandleStickAlgo algo) {
                    // No extra settings are passed, and the pager is shown so the user can adjust
                    // the pattern.
                    showCandlestick(algo, null);
                    pagerLayout.setVisibility(View.VISIBLE);
                }

            };
            // Uses the same dialog size as the series picker.
            candlestickPicker.setItems(getCandlestickAlgos(), dialogWidth, dialogHeight);
            return candlestickPicker;
        }
    }

}
