/*
 * Collects one study's setup as read from XML: an index and code, typed parameter maps, input
 * definitions, named levels and an ordered list of outputs. Parsing fills it through the put and
 * add methods. loadOutputs then reconciles the outputs with the study's declared output series,
 * and buildSeriesCollection and getAllParameters expose the result.
 */
package unnamed;

import com.veldefen.atas.framework.markets.properties.DrawType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudyInstance {

    public final int index;
    public final String code;

    public final Map intParams;
    public final Map doubleParams;
    public final Map stringParams;
    public final Map objectParams;
    public final Map boolParams;

    public final List inputs;
    public final List outputs;
    /**
     * Created on the first putValue, so getValueMap returns null until a level is set.
     */
    public Map values;

    public StudyInstance(int index, String code) {
        this.index = index;
        this.code = code;
        intParams = new HashMap();
        doubleParams = new HashMap();
        stringParams = new HashMap();
        objectParams = new HashMap();
        boolParams = new HashMap();
        inputs = new ArrayList();
        outputs = new ArrayList();
    }

    public final void putValue(String key, ValueEntry studyValue) {
        if (values == null) {
            values = new HashMap();
        }
        values.put(key, studyValue);
    }

    public void addInputDef(InputDef inputDef) {
        inputs.add(inputDef);
    }

    /**
     * The code must be known to chartInstance, since the lookup result is used directly.
     */
    public void loadOutputs(ChartStudies chartInstance) {
        StudySeriesManager dataProvider = chartInstance.findStudyByCode(code);

        int size = outputs.size();
        // When XML supplied outputs, each declared output series is matched by title: missing ones
        // are appended from the provider and present ones keep their place. Outputs [A] with
        // declared [A, B] end as [A, B] if the provider has B.
        if (size > 0) {
            StudySeriesProperty[] seriesProperties = dataProvider.getStudy().getOutputSeriesProperties();
            // modify study presentation settings
            for (int i = 0; i < seriesProperties.length; i++) {
                StudySeriesProperty property = seriesProperties[i];
                String name = property.getCode();
                ChartType source = findOutput(name);
                if (source == null) {
                    source = dataProvider.findSeries(name);
                    if (source != null) {
                        outputs.add(source);
                    }
                } else {
                    // modify presentation settings if specified
                    DrawType drawType = property.getDrawType();
                    // A sign-drawn plot with no entry yet gets the account service's first entry;
                    // if that entry is a SeriesDescriptor, it is first renamed after the code of
                    // the plot's first series.
                    if (DrawType.DRAW_SIGN == drawType && source instanceof StudyPlotAdapter) {
                        StudyPlotAdapter plot = (StudyPlotAdapter) source;
                        if (plot.getStudy().firstEntry() == null) {
                            ResultFactory existitngChart = chartInstance.getAccountService().firstEntry();
                            if (existitngChart instanceof SeriesDescriptor) {
                                SeriesDescriptor chart = (SeriesDescriptor) existitngChart;
                                chart.setSeriesId(plot.getStudy().getSeriesSource().getEntry(0).getCode());
                                chart.setSequence(plot.getStudy().getSeriesSource().getEntry(0).getCode());
                            }
                            plot.getStudy().addEntry(existitngChart, true);
                        }
                    }
                }
            }
        } else {
            // simple register all output series 
            for (int i = 0, tot = dataProvider.getSeriesCount(); i < tot; i++) {
                // With no outputs from XML, every provider series is added in index order.
                outputs.add(dataProvider.getSeries(i));
            }
        }
    }

    public void addOutput(ChartType source) {
        outputs.add(source);
    }

    public Map getAllParameters() {
        // The maps merge in a fixed order, so a code found in several maps keeps the later type's
        // value: int, then double, string, object and bool. len set as int 5 and as string "5"
        // yields "5".
        Map result = new HashMap();
        result.putAll(intParams);
        result.putAll(doubleParams);
        result.putAll(stringParams);
        result.putAll(objectParams);
        result.putAll(boolParams);
        return result;
    }

    public final AlertSourceMap buildSeriesCollection() {
        AlertSourceMap sourceMap = new AlertSourceMap();
        for (int i = 0; i < outputs.size(); i++) {
            ChartType source = (ChartType) outputs.get(i);
            sourceMap.addFromUpdate(source);
        }
        return sourceMap;
    }

    public String getCode() {
        return code;
    }

    public final Double getDoubleValue(String key) {
        // Null when no level map exists or the key is absent; otherwise the entry's double is
        // boxed.
        if (values == null) {
            return null;
        }
        ValueEntry e = (ValueEntry) values.get(key);
        return (e != null) ? e.getValue() : null;
    }

    public Map getValueMap() {
        return values;
    }

    public int getIndex() {
        return index;
    }

    public List getInputs() {
        return inputs;
    }

    public ChartType getLastOutput() {
        // The parser's colour setters read this; null when no output has been added.
        int i = outputs.size();
        if (i > 0) {
            return (ChartType) outputs.get(i - 1);
        }
        return null;
    }

    public final ChartType findOutput(String name) {
        // Returns the first output whose title equals name; name must be non-null, while a null
        // title just fails to match.
        for (int i = 0; i < outputs.size(); i++) {
            ChartType instance = (ChartType) outputs.get(i);
            if (name.equals(instance.getTitle())) {
                return instance;
            }
        }
        return null;
    }

    /**
     * Each typed put overwrites an earlier value under the same code, within that map only.
     */
    public void putBoolean(String code, boolean value) {
        boolParams.put(code, value);
    }

    public void putDouble(String code, double value) {
        doubleParams.put(code, value);
    }

    public void putInt(String code, int value) {
        intParams.put(code, value);
    }

    public void putObject(String code, Object value) {
        objectParams.put(code, value);
    }

    public void putString(String code, String value) {
        stringParams.put(code, value);
    }
}
