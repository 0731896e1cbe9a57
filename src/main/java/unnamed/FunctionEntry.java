/*
 * Represents a named function operand of an alert condition, applied to one series with typed
 * parameters and an optional offset. The XML constructor reads the function name, the series kind
 * and its child element. It then takes parameters in the order the registry entry for that name
 * declares them, parsing each attribute by the type of the declared default. save writes
 * attributes under the same names the XML constructor reads. equals, getDescription and
 * describeWith all walk the parameter set in insertion order, and copy builds a new entry with a
 * copied series and a shallow clone of that set.
 */
package unnamed;

import com.veldefen.alert.condition.function.ParameterType;
import com.veldefen.alert.object.OffsetType;

import java.util.Iterator;
import java.util.LinkedHashSet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class FunctionEntry implements Operand {

    /**
     * Looked up from StudyServices in both constructors, and used to find a function's declared
     * parameters and type by name.
     */
    public FunctionRegistry registry;
    public String name;
    public SeriesCondition series;
    /**
     * Insertion order matters, because equals compares parameters by position.
     */
    public LinkedHashSet parameters = new LinkedHashSet();
    public OffsetType offsetType;
    public double offset;

    public FunctionEntry(Node element, LabeledValue instrument, long timeScale) {
        registry = (FunctionRegistry) StudyServices.getFormatter();

        name = XmlUtils.getStringAttribute(element, "name");
        String serieType = XmlUtils.getStringAttribute(element, "serie");

        String offsetTypeAttr = XmlUtils.getStringAttribute(element, "offsetType");
        if (offsetTypeAttr != null) {
            // When these attributes are absent, offsetType stays null and offset stays 0, which
            // getDescription treats as no offset.
            offsetType = OffsetType.fromValue(Integer.parseInt(offsetTypeAttr));
        }

        String offsetAttr = XmlUtils.getStringAttribute(element, "offset");
        if (offsetAttr != null) {
            offset = Double.parseDouble(offsetAttr);
        }

        // The serie attribute names both the series kind and the child element to read it from;
        // for example, chart reads the child element named chart.
        Node serieElement = XmlUtils.getChildByName(element, serieType);

        if ("study".equals(serieType)) {
            series = new StudyAlert(serieElement, instrument, timeScale);

        } else if ("chart".equals(serieType)) {

            Integer field = XmlUtils.getIntegerAttribute(serieElement, "field");
            Integer fromBar = XmlUtils.getIntegerAttribute(serieElement, "fromBar");
            Integer barsBack = XmlUtils.getIntegerAttribute(serieElement, "barsBack");

            Integer chartOffsetType = XmlUtils.getIntegerAttribute(serieElement, "offsetType");
            Double chartOffset = XmlUtils.getDoubleAttribute(serieElement, "offset");

            // Missing chart attributes default to fromBar 0, barsBack 1, no offset type and offset
            // 0, while field is passed exactly as read and may be null.
            series = new ChartAlert(instrument, field, timeScale, fromBar != null ? fromBar : 0,
                    barsBack != null ? barsBack : 1,
                    (chartOffsetType != null) ? OffsetType.fromValue(chartOffsetType) : null,
                    (chartOffset != null) ? chartOffset : 0);
        }

        // The registry's declared parameters drive the loop, so any attribute the registry does
        // not declare for this name is ignored.
        final ConditionEntry formElem = registry.findByName(name);
        final LinkedHashSet params = formElem.getParameters();
        for (Object aParams : params) {
            NamedValue param = (NamedValue) aParams;

            String key = param.getName();
            String value = XmlUtils.getStringAttribute(element, key);

            Object object = param.getValue();
            // The declared default's type picks the parser; for example, a declared Integer with
            // attribute value 20 adds NumericParameter(key, 20). Integer.valueOf and
            // Double.valueOf throw on a missing attribute, Boolean.valueOf yields false, and
            // defaults of any other type add nothing.
            if (object instanceof Integer) {

                parameters.add(new NumericParameter(key, Integer.valueOf(value)));

            } else if (object instanceof Boolean) {

                parameters.add(new NamedValue(key, Boolean.valueOf(value)));

            } else if (object instanceof Double) {

                parameters.add(new NumericParameter(key, Double.valueOf(value)));
            }
        }
    }

    public FunctionEntry(String name, SeriesCondition series, LinkedHashSet parameters, OffsetType offsetType, double offset) {
        this.registry = (FunctionRegistry) StudyServices.getFormatter();
        this.name = name;
        this.series = series;
        // The given set is kept rather than copied, so destroy also clears the caller's set.
        this.parameters = parameters;
        this.offsetType = offsetType;
        this.offset = offset;
    }

    @Override
    public boolean isConstant() {
        return false;
    }

    @Override
    public void setTimeScale(long timeScale) {
        series.setTimeScale(timeScale);
    }

    @Override
    public String getDescription() {
        // Builds name(series, p1, p2...) from each parameter's valueText; for example, name F,
        // series text Close and one parameter 14 give F(Close, 14).
        StringBuffer result = new StringBuffer(name);
        StringProvider stringRes = StudyServices.getStrings();

        result.append("(").append(series.getDescription());
        Iterator iterator = parameters.iterator();
        while (iterator.hasNext()) {
            NamedValue entry = (NamedValue) iterator.next();
            result.append(", ").append(entry.valueText());
        }
        result.append(")");

        // A zero offset adds nothing. Otherwise the localized alert.offset text and the formatted
        // value follow, with a percent sign only for PERCENT and a trailing space in every case.
        if (offset != 0) {
            result.append(" ");
            result.append(stringRes.getText("alert.offset")).append(" ").append(NumberFormatter.format(offset));

            if (OffsetType.PERCENT.equals(offsetType)) {
                result.append("%");
            }

            result.append(" ");
        }

        return result.toString();
    }

    public String getName() {
        return name;
    }

    @Override
    public void destroy() {
        series.destroy();
        parameters.clear();
    }

    public String describeWith(String serie) {
        StringBuffer buffer = new StringBuffer(name);
        // Unlike getDescription, the caller supplies the series text, parameters use getValue
        // rather than valueText, and the offset is left out.
        buffer.append("(").append(serie);
        Iterator iterator = parameters.iterator();
        while (iterator.hasNext()) {
            NamedValue param = (NamedValue) iterator.next();
            buffer.append(", ").append(param.getValue());
        }
        return buffer.append(")").toString();
    }

    @Override
    public int getField() {
        return 0;
    }

    @Override
    public LabeledValue getInstrument() {
        return series.getInstrument();
    }

    public LinkedHashSet getParameters() {
        return parameters;
    }

    public SeriesCondition getSeries() {
        return series;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object instanceof FunctionEntry) {
            FunctionEntry other = (FunctionEntry) object;
            // Two entries match only when they have equal names, the same parameters in the same
            // order, the identical offset type, an exactly equal offset and equal series.
            if (!other.name.equals(name)) {
                return false;
            }
            Object[] paramsThis = parameters.toArray();
            Object[] paramsOther = other.parameters.toArray();

            if (paramsThis != null && paramsOther != null) {
                if (paramsThis.length != paramsOther.length) {
                    return false;
                }
                for (int pos = 0; pos < paramsOther.length; pos++) {
                    if (!paramsOther[pos].equals(paramsThis[pos])) {
                        return false;
                    }
                }
            }

            if (other.offsetType != this.offsetType)
                return false;
            if (other.offset != this.offset)
                return false;
            if (!other.series.equals(this.series)) {
                return false;
            }

            return true;
        }
        return false;
    }

    @Override
    public double getOffset() {
        return offset;
    }

    @Override
    public OffsetType getOffsetType() {
        return offsetType;
    }

    public boolean isBoolean() {
        final ConditionEntry formElem = registry.findByName(name);
        // Looks the function up in the registry on every call instead of caching its type.
        return ParameterType.Boolean.equals(formElem.getType());
    }

    @Override
    public boolean isEditable() {
        return series.isEditable();
    }

    @Override
    public void save(Element rootNode) {
        XmlUtils.setAttribute(rootNode, "type", "function");
        Element element = XmlUtils.addElement(rootNode, "function");
        XmlUtils.setAttribute(element, "name", name);
        // Any series that is not a StudyAlert is written as "chart", which matches the two
        // branches the XML constructor reads.
        String serieType = (series instanceof StudyAlert) ? "study" : "chart";
        XmlUtils.setAttribute(element, "serie", serieType);

        // The offset is written only together with an offset type, so an entry that has an offset
        // but no type is saved without it.
        if (offsetType != null) {
            XmlUtils.setAttribute(element, "offsetType", Integer.toString(offsetType.getValue()));
            XmlUtils.setAttribute(element, "offset", Double.toString(offset));
        }

        if (series instanceof StudyAlert) {
            ((StudyAlert) series).save(element);
        } else if (series instanceof ChartAlert) {
            ((ChartAlert) series).save(element);
        }

        // Each parameter becomes an attribute named after it and holding its value's toString,
        // which the XML constructor reads back by the same name.
        Iterator iterator = parameters.iterator();
        while (iterator.hasNext()) {
            NamedValue param = (NamedValue) iterator.next();
            XmlUtils.setAttribute(element, param.getName(), param.getValue().toString());
        }
    }

    @Override
    public void setInstrument(LabeledValue instrument) {
        series.setInstrument(instrument);
    }

    @Override
    public Operand copy() {
        String name1 = new String(name);
        // The series is copied and the parameter set is cloned shallowly, so the copy shares the
        // parameter objects themselves but can add or remove entries on its own.
        SeriesCondition seriesClone = (SeriesCondition) series.copy();
        LinkedHashSet parametersClone = (LinkedHashSet) parameters.clone();
        return new FunctionEntry(name1, seriesClone, parametersClone, offsetType, offset);
    }
}
