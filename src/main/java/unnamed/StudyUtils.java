/*
 * Static helpers that turn chart studies into portable chains and start them again.
 * buildStudyChain walks a study's parents up to the chart and rebuilds them as nested
 * SeriesDefinition nodes, with parameters stored as strings and input series as indices.
 * runStudyChain walks such a chain the other way, starting each study through computeStudy on the
 * chart interest or on the previous study's subscription. computeStudy converts the string
 * parameters back with convertValue. The remaining helpers build default study settings and
 * LabeledValue symbols.
 */
package unnamed;

import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.StudiesRepository;
import com.veldefen.atas.framework.markets.StudyData;
import com.veldefen.atas.framework.markets.exceptions.MarketDataException;
import com.veldefen.atas.framework.markets.studies.heikinashi.HeikinAshiProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public abstract class StudyUtils {
    /**
     * Builds settings for the study coded HeikinAshiProperty.STUDY_CODE, using each parameter's
     * default value and the series that studyChain returns for each input-series property;
     * findChartByCode must find that study.
     */
    public static StudyDataSettings buildStudySettings(ChartStudies chartStudies, SeriesMatcher studyChain) throws MarketDataException
    {
        StudyProperty property = chartStudies.findChartByCode(HeikinAshiProperty.STUDY_CODE).getOptions();
        Map<String, Object> parameters = new HashMap<String, Object>();
        StudyParameterProperty[] parametersProperties = property.getParametersProperties();
        for (int i = 0; i < parametersProperties.length; i++) {
            StudyParameterProperty p = parametersProperties[i];
            Object defaultValue = p.getDefaultValue();
            parameters.put(p.getCode(), defaultValue);
        }

        Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
        StudySeriesProperty[] inputSeriesProperties = property.getInputSeriesProperties();
        for (int i = 0; i < inputSeriesProperties.length; i++) {
            inputSeries.put(inputSeriesProperties[i].getCode(), studyChain.getSeries(inputSeriesProperties[i]));
        }

        StudyDataSettings studySettings = StudiesRepository.getInstance().getStudySettings(property.getStudyCode(), parameters, inputSeries);
        return studySettings;
    }

    /**
     * For a StudyAlgorithm array domain, returns the element whose code equals paramValue.
     * Otherwise, or with no match, the string is parsed by element type: "14" with Integer gives
     * 14, "0.5" with Double gives 0.5, and anything else is returned as is. Numeric domains need a
     * String value; unparsable text throws NumberFormatException.
     */
    public static Object convertValue(ParameterDomain domain, Object paramValue) {
        if (domain instanceof DomainArrayType) {
            // The array cast requires the domain's values to be StudyAlgorithm objects.
            StudyAlgorithm a[] = (StudyAlgorithm[])((DomainArrayType)domain).getValues();
            for (int i=0; i < a.length; i++) {
                if ( a[i].getCode().equals(paramValue) ) {
                    return a[i];
                }
            }
        }

        Class elementType = domain.getElementType();
        if (elementType == Integer.class) {
            return Integer.parseInt((String)paramValue);
        } else if (elementType == Double.class) {
            return Double.parseDouble((String)paramValue);
        }

        return paramValue;
    }

    /**
     * Collects the study and its ancestors up to, but not including, the study coded CHART; each
     * ancestor chain must reach it. Example: CHART <- A <- B for study B gives the list [B, A].
     * Nodes are then built as node(A, no parent, default inputs), then node(B, parent A, B's
     * inputs), and the B node is returned.
     */
    public static SeriesDefinition buildStudyChain(StudyData study) {
        StudyData tmp = study.getSettings().getParentStudy();
        List<StudyData> studyList = new ArrayList<StudyData>();
        studyList.add(study);
        while ( !tmp.getStudyCode().equals("CHART")) {
            studyList.add(tmp);
            tmp = tmp.getSettings().getParentStudy();
        }

        ListIterator<StudyData> iterator = studyList.listIterator(studyList.size());
        StudyData studyData = iterator.previous();
        // The innermost node gets no input map, so buildStudyNode takes default input indices from
        // the study's properties.
        SeriesDefinition node = buildStudyNode(studyData, null, null);
        Map holaInputSeries = study.getSettings().getInputSeries();
        while (iterator.hasPrevious()) {
            studyData = iterator.previous();
            holaInputSeries = studyData.getSettings().getInputSeries();
            node = buildStudyNode(studyData, node, holaInputSeries);
        }

        return node;
    }

    /**
     * getChild links lead from the alert's study toward the chart, so the list is processed from
     * its end: the last study runs on the instrument and each earlier one on the previous
     * subscription. Example: with [S0, S1, S2], S2 starts on the instrument, S1 on S2's
     * subscription, S0 on S1's, and S0's subscription is returned.
     */
    public static InterestSubscription runStudyChain(ChartInterest instrument, MarketDataManager md, StudyAlert studyAlert, StudyListener listener) throws MarketDataException {
        List<InterestSubscription> studiesToKill = new ArrayList<InterestSubscription>();
        SeriesDefinition chartStudy = studyAlert.getStudyInfo();
        SeriesDefinition parent = chartStudy.getChild();
        InterestSubscription parentSubscription;
        if (parent == null) {
            parentSubscription = computeStudy(chartStudy, instrument, md, listener);
        } else {
            List<SeriesDefinition> studies = new LinkedList<SeriesDefinition>();
            studies.add(chartStudy);
            while (parent != null) {
                studies.add(parent);
                parent = parent.getChild();
            }

            ListIterator<SeriesDefinition> iterator = studies.listIterator(studies.size());
            SeriesDefinition studyInfo = iterator.previous();
            parentSubscription = computeStudy(studyInfo, instrument, md, listener);
            while ( iterator.hasPrevious() ) {
                studyInfo = iterator.previous();
                // Queues the feeding subscription only when another study still follows. With [S0,
                // S1, S2] only S2's subscription is closed, while S1's, which feeds the returned
                // S0, stays open; with two studies nothing is closed.
                if ( iterator.hasPrevious() ) {
                    studiesToKill.add(parentSubscription);
                }
                parentSubscription = computeStudy(studyInfo, parentSubscription, md, listener);
            }
        }

        // Closing waits until the whole chain is started, so each subscription is still open when
        // the next study is built on it.
        for( int i=0; i < studiesToKill.size(); i++ ) {
            studiesToKill.get(i).close();
        }

        return parentSubscription;
    }

    /**
     * Takes the OHLCV series of the chart data and returns the one matching the study's
     * output-series property at outputSeriesIndex; the index must lie within that property array.
     */
    public static DoubleSeries getOutputSeries2(ChartData chartData, String studyCode, int outputSeriesIndex) {
        OhlcvSeriesCollection convertable = ChartStudies.collectOhlcvSeries(chartData);
        return convertable.getSeries(((StudyParameterResolver) StudyServices.getRepository()).getOutputSeriesProperties(studyCode)[outputSeriesIndex]);
    }

    /**
     * Splits the full key on '|': "X|Y" gives code X and source Y, and a key without '|' throws
     * ArrayIndexOutOfBoundsException. The flag is set when the instrument type is 0. A null quote
     * gives a LabeledValue from the no-argument constructor.
     */
    public static LabeledValue createSymbolFromQuote(Quote2 instrument) {
        if (instrument != null) {
            String code = new String(instrument.getBasicQuote().getFullKey().split("\\|")[0]);
            String source = new String(instrument.getBasicQuote().getFullKey().split("\\|")[1]);
            String desc = instrument.getBasicQuote().getDescription();
            int type = instrument.getBasicQuote().getInstrumentType();

            LabeledValue symbol = new LabeledValue(code, source, desc);
            symbol.setFlag(type == 0);
            return symbol;
        } else {
            return new LabeledValue();
        }
    }

    public static LabeledValue createSymbol(String code, String source, String desc) {
        return new LabeledValue(code, source, desc);
    }

    /**
     * Fixed fallback symbol with the flag set.
     */
    public static LabeledValue defaultSymbol() {
        LabeledValue market = new LabeledValue("EURUSD", "veldefen_rt", "EUR/USD");
        market.setFlag(true);
        return market;
    }

    /**
     * Stores each parameter as a string in property order: StudyAlgorithm values by code and
     * others by toString, so every property needs a value in the settings. Input series become
     * indices. When a map is passed they come from its values in iteration order; otherwise they
     * come from the study's input-series properties.
     */
    public static SeriesDefinition buildStudyNode(StudyData studyData, SeriesDefinition parent, Map holaInputSeries) {
        String studyCode = studyData.getStudyCode();
        List<String> params = new LinkedList<String>();
        List<Integer> inputSeriesCodes = new LinkedList<Integer>();
        Map<String, Object> inputParams = studyData.getSettings().getInputParameters();

        StudyParameterProperty[] parametersProperties = ((StudyParameterResolver) StudyServices.getRepository()).getParametersProperties2(studyCode);
        for (int i = 0; i < parametersProperties.length; ++i) {
            Object object = inputParams.get(parametersProperties[i].getCode());
            if (object instanceof StudyAlgorithm) {
                params.add(((StudyAlgorithm) object).getCode());
            } else {
                params.add(inputParams.get(parametersProperties[i].getCode()).toString());
            }
        }

        if (holaInputSeries != null) {
            Set<Map.Entry> entrySet = holaInputSeries.entrySet();
            Iterator<Map.Entry> iterator = entrySet.iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = iterator.next();
                inputSeriesCodes.add( ((DoubleSeries)entry.getValue()).getDataSeries().getIndex() );
            }

        } else {
            StudySeriesProperty[] inputSeriesProperties = studyData.getProperties().getInputSeriesProperties();
            for (int i = 0; i < inputSeriesProperties.length; ++i) {
                inputSeriesCodes.add(inputSeriesProperties[i].getIndex());
            }
        }
        return new SeriesDefinition(studyCode, params, inputSeriesCodes, parent);
    }


    /**
     * Reverses buildStudyNode. Params are matched to parameter properties by position and
     * converted with convertValue when their class differs from the domain element type, so
     * String-typed domains pass straight through. The list must hold at least one value per
     * property.
     */
    public static InterestSubscription computeStudy(SeriesDefinition studyInfo, MarketDataInterest instrument, MarketDataManager md, StudyListener listener) throws MarketDataException {
        String studyCode = studyInfo.getKey();
        Map<String, Object> params = new HashMap<String, Object>();
        List<String> convertedParams = studyInfo.getParams();
        StudyParameterProperty [] parametersProperties = ((StudyParameterResolver) StudyServices.getRepository()).getParametersProperties2(studyCode);
        for ( int i=0; i < parametersProperties.length; i++ ) {
            ParameterDomain domain = parametersProperties[i].getDomain();
            if ( domain.getElementType() != convertedParams.get(i).getClass() ) {
                params.put(parametersProperties[i].getCode(), StudyUtils.convertValue(domain, convertedParams.get(i)) );
            } else {
                params.put(parametersProperties[i].getCode(), convertedParams.get(i));
            }
        }

        Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();

        List<Integer> convertedInputSeries = studyInfo.getInputSeries();
        // On a chart interest, each stored index maps to an input-series code and to the chart's
        // output series at that same index.
        if ( instrument instanceof ChartInterest) {
            ChartInterest instrumentLight = (ChartInterest) instrument;
            for (int i = 0; i < convertedInputSeries.size(); i++) {
                inputSeries.put(((StudyParameterResolver) StudyServices.getRepository()).getInputSeriesCode(studyCode, convertedInputSeries.get(i)),
                        instrumentLight.getChartData().getOutputSeries(convertedInputSeries.get(i).intValue()));
            }
        } else if ( instrument instanceof InterestSubscription ) {
            // On a parent subscription, the i-th input-series property is fed from the parent
            // study's output series at the stored index. That series is read from the parent's
            // chart data first, then by output-series name when that gives null.
            InterestSubscription subscription = (InterestSubscription) instrument;
            for (int i = 0; i < convertedInputSeries.size(); i++) {
                String code = ((StudyParameterResolver) StudyServices.getRepository()).getInputSeriesProperties2( studyCode )[i].getCode();
                int outputSeriesCode = convertedInputSeries.get(i);

                String outputSeriesName = ((StudyParameterResolver) StudyServices.getRepository()).getOutputSeriesCode(subscription.getMarket().getStudyCode(), outputSeriesCode);
                DoubleSeries outputSeries = StudyUtils.getOutputSeries2(subscription.getMarket().getChartData(), subscription.getMarket().getStudyCode(), outputSeriesCode);
                if ( outputSeries == null )
                    outputSeries = subscription.getMarket().getOutputSeries(outputSeriesName);
                inputSeries.put(code, outputSeries);
            }
        }

        // Any other interest type leaves the input map empty. The study is started with the fixed
        // argument 100 and the listener for its events.
        StudyDataSettings studySettings = StudiesRepository.getInstance().getStudySettings(studyCode, params, inputSeries);
        return md.startStudyWithParams(studySettings, 100 , listener);
    }
}
