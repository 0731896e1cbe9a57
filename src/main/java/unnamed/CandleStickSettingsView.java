/*
 * Shows a title made of the pattern's label in the app language, then " - ", then the given title.
 * It keeps the pattern, the values the pattern was opened with and the chart model for later.
 * startStudy fills one map with a value for each study parameter and another with the chart's
 * series for each study input. It then gets settings for the study code from StudiesRepository and
 * starts the study through the given service. The dialog hands in its action listener separately
 * through setActionListener.
 */
package unnamed;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldefen.atas.framework.markets.StudiesRepository;
import com.veldefen.atas.framework.markets.exceptions.MarketDataException;
import com.veldefen.atas.framework.markets.studies.candlestickpattern.CandleStickAlgo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The study settings dialog's page for one candlestick pattern: it names the pattern and the
 * instrument, and starts the candlestick pattern study with that pattern on the chart's series.
 */
public abstract class CandleStickSettingsView extends LinearLayout {
    public final StudySeriesManager studyProvider;
    public final CandleStickAlgo algorithm;
    public final AlertSourceMap overrideValues;
    public final SeriesMatcher chartModel;
    public StudySettingsDialog.ActionListener actionListener;

    public CandleStickSettingsView(Context context, StudySeriesManager studyProvider, CandleStickAlgo algorithm, StreamingManager studyRunner,
                                   AlertSourceMap overrideValues, SeriesMatcher chartModel, String title, EntryIndex timescaleSource) {
        super(context);
        setOrientation(VERTICAL);
        this.studyProvider = studyProvider;
        this.algorithm = algorithm;
        this.overrideValues = overrideValues;
        this.chartModel = chartModel;
        TextView titleView = new TextView(context);
        // The label's locale comes from AppGlobals.language, so a label "L" and title "T" give the
        // text "L - T".
        titleView.setText(algorithm.getLabel(new Locale(AppGlobals.language)) + " - " + title);
        addView(titleView);
    }

    public void setActionListener(StudySettingsDialog.ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public CandleStickAlgo getAlgorithm() {
        return algorithm;
    }

    /**
     * The values the pattern was opened with; null when it had none.
     */
    public AlertSourceMap getOverrideValues() {
        return overrideValues;
    }

    /**
     * Pattern parameters take this pattern, other parameters their defaults; the inputs are the
     * chart's series.
     */
    public InterestSubscription startStudy(MarketDataManager studyService) throws MarketDataException {
        // The study description is fetched on each call, so the maps follow whatever parameter and
        // input properties it lists at that moment.
        StudyProperty study = studyProvider.getStudy();
        Map<String, Object> parameters = new HashMap<String, Object>();
        StudyParameterProperty[] parameterProperties = study.getParametersProperties();
        for (int i = 0; i < parameterProperties.length; i++) {
            // Each parameter whose domain is an array type receives the chosen pattern object
            // itself, so a study with two such parameters sets both to it. Every other parameter
            // keeps its declared default value.
            if (parameterProperties[i].getDomain() instanceof DomainArrayType) {
                parameters.put(parameterProperties[i].getCode(), algorithm);
            } else {
                parameters.put(parameterProperties[i].getCode(), parameterProperties[i].getDefaultValue());
            }
        }
        Map<String, DoubleSeries> inputs = new HashMap<String, DoubleSeries>();
        StudySeriesProperty[] inputProperties = study.getInputSeriesProperties();
        for (int i = 0; i < inputProperties.length; i++) {
            // Each input code is mapped to the series that the chart model returns for that input
            // property.
            inputs.put(inputProperties[i].getCode(), chartModel.getSeries(inputProperties[i]));
        }
        StudyDataSettings settings = StudiesRepository.getInstance().getStudySettings(study.getStudyCode(), parameters, inputs);
        // The study is started with a fixed length of 100. A MarketDataException from this call or
        // from getStudySettings goes to the caller.
        return studyService.startStudyWithLength(settings, 100);
    }
}
