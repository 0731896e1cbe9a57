/*
 * Holds the settings shared by alert conditions: an optional instrument, a chart field, a
 * timescale, a default-timescale flag, an abbreviation and several script strings. A condition is
 * read from an XML expression node and written back by save under the same attribute names, so the
 * two must stay in step. getAlertValueDescription builds a format string whose leading %s is left
 * for the caller to fill.
 */
package unnamed;

import java.util.StringTokenizer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class ConditionBase implements IndicatorDefinition {
    public static final String FIRST_CONDITION_ABBREVIATION = "C1";

    protected String chartField;
    protected boolean isDefaultTimescale = false;
    protected LabeledValue instrument;
    /**
     * -1 means no timescale. The XML constructor replaces it only with a positive value, and
     * getAlertValueDescription tests for -1.
     */
    protected long timeScale = -1;
    protected String variablesScript = "";
    protected String initScript = "";
    protected String deInitScript = "";
    protected String runScript = "";
    protected String conditionScript = "";
    protected String abbreviation;

    /**
     * Reads only from a node named expression. The abbreviation is always taken from it, but the
     * other attributes are read only when its type attribute equals conditionType. Otherwise, or
     * when conditionType is null, they keep their defaults.
     */
    public ConditionBase(final Node xmlNode, final String conditionType) {
        if (xmlNode != null && "expression".equals(xmlNode.getNodeName())) {
            abbreviation = XmlUtils.getStringAttribute(xmlNode, "abb");
            if (conditionType != null && conditionType.equals(XmlUtils.getStringAttribute(xmlNode, "type"))) {
                final String chart = XmlUtils.getStringAttribute(xmlNode, "chart");
                if (chart != null) {
                    // The chart attribute is name|value with an optional third display name. For
                    // example, AAA|42 gets the display name AAA. Fewer than two tokens leaves
                    // instrument null. StringTokenizer skips empty segments, so a||b counts as two
                    // tokens.
                    final StringTokenizer st = new StringTokenizer(chart, "|");
                    final int cnt = st.countTokens();
                    if (cnt >= 2) {
                        final String name = st.nextToken();
                        final String value = st.nextToken();
                        final String displayName = cnt > 2 ? st.nextToken() : name;
                        instrument = new LabeledValue(name, value, displayName);
                    }
                }

                final String chartField = XmlUtils.getStringAttribute(xmlNode, "chartField");
                if (chartField != null) {
                    this.chartField = chartField;
                }

                final Long timeSc = XmlUtils.getLongAttribute(xmlNode, "ts");
                // A zero or negative ts is ignored, which keeps the default -1.
                if (timeSc != null && timeSc > 0) {
                    this.timeScale = timeSc;
                }

                final Boolean defaultTs = XmlUtils.getBooleanAttribute(xmlNode, "default_ts");
                if (defaultTs != null) {
                    this.isDefaultTimescale = defaultTs;
                }
            }
        }
    }

    public ConditionBase(final String abbreviation) {
        this.abbreviation = abbreviation;
    }

    @Override
    public abstract Object clone();

    public boolean constainsFunctions() {
        return false;
    }

    /**
     * Drops every reference, including the script strings that otherwise default to empty, so the
     * getters return null afterwards.
     */
    public void destroy() {
        instrument = null;
        chartField = null;
        abbreviation = null;
        variablesScript = null;
        initScript = null;
        deInitScript = null;
        runScript = null;
        conditionScript = null;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj instanceof ConditionBase) {
            final ConditionBase other = (ConditionBase) obj;
            // The instruments are unequal when exactly one side has one. When both are null, the
            // check passes on to the chart field.
            if ((instrument != null && other.instrument == null) || (instrument == null && other.instrument != null)) {
                return false;
            }

            if (instrument != null && other.instrument != null && !instrument.equals(other.instrument)) {
                return false;
            }

            // A null chart field and a whitespace-only one both count as undefined, so they
            // compare equal here.
            if (isChartFieldDefined()) {
                if (!chartField.equals(other.chartField)) {
                    return false;
                }
            } else {
                if (other.isChartFieldDefined()) {
                    return false;
                }
            }

            // Timescales must match exactly. The abbreviation, the default-timescale flag and the
            // scripts are never compared.
            return !(timeScale != other.timeScale);
        } else {
            return false;
        }
    }

    @Override
    public String getAbbreviation() {
        return abbreviation;
    }

    /**
     * @param localizable if true the leading "%s - abbreviation: " part is wrapped in bold tags.
     * @return the description
     */
    public String getAlertValueDescription(final boolean isSimple, final boolean withTimescale, final boolean localizable) {
        // Builds a string that opens with a quote and a %s placeholder for a later format call.
        // Example: abbreviation C1, instrument shown as AB, chart field A, timescale -1,
        // withTimescale true and localizable false give "%s - C1: AB [text of alert.field.ASK]: "
        // after the opening quote.
        final StringBuffer description = new StringBuffer();
        boolean bAddedPrice = false;
        final StringProvider stringProvider = StudyServices.getStrings();

        // Add expression abbreviation
        if (localizable) {
            description.append("\"<b>%s - " + abbreviation + ": </b>");
        } else {
            description.append("\"%s - " + abbreviation + ": ");
        }

        // Add instrument if any
        if (withTimescale) {
            // The instrument name depends on withTimescale, not on isSimple. Each % is doubled so
            // that a later format call prints it literally.
            description.append(instrument.getDisplayName().replaceAll("%", "%%"));
        }

        // Add chart field if any
        if (isChartFieldDefined()) {
            bAddedPrice = true;
            // LAST is the fallback. Chart field A selects ASK, B selects BID, and any other
            // defined value stays LAST.
            String fieldName = stringProvider.getText("alert.field.LAST");
            if ("A".equals(chartField)) {
                fieldName = stringProvider.getText("alert.field.ASK");
            } else if ("B".equals(chartField)) {
                fieldName = stringProvider.getText("alert.field.BID");
            }
            description.append(" [" + fieldName + "]");
        } else if ((isSimple) && instrument != null) {
            bAddedPrice = true;
            // Without a chart field, a simple description takes the field from the instrument: a
            // flagged instrument shows BID and any other shows LAST.
            final String fieldName = instrument.isFlag() ? stringProvider.getText("alert.field.BID") : stringProvider.getText("alert.field.LAST");
            description.append(" [" + fieldName + "]");
        }

        // An extra ": " always follows the timescale part. Without withTimescale it is added only
        // after a price label, so with no label nothing follows the abbreviation prefix.
        if (withTimescale) {
            // Add timescale if any
            if (timeScale != -1) {
                // The label comes from key alert.timescale.<timeScale>; a timescale of 60 reads
                // alert.timescale.60.
                description.append(" (" + stringProvider.getText("alert.timescale." + timeScale) + "): ");
            } else {
                description.append(": ");
            }
        } else {
            if (bAddedPrice) {
                description.append(": ");
            }
        }

        return description.toString();
    }

    @Override
    public String getChartField() {
        return chartField;
    }

    @Override
    public String getConditionScript() {
        return conditionScript;
    }

    @Override
    public String getDeinitScript() {
        return deInitScript;
    }

    @Override
    public String getInitScript() {
        return initScript;
    }

    @Override
    public LabeledValue getInstrument() {
        return instrument;
    }

    @Override
    public String getRunScript() {
        return runScript;
    }

    @Override
    public long getTimeScale() {
        return timeScale;
    }

    @Override
    public String getVariablesScript() {
        return variablesScript;
    }

    public abstract boolean hasFromBarBarsBack();

    public boolean hasOffset() {
        return false;
    }

    public boolean isChartFieldDefined() {
        // Trimming means a blank string counts as undefined.
        return chartField != null && chartField.trim().length() > 0;
    }

    public boolean isDefaultTimescale() {
        return isDefaultTimescale;
    }

    @Override
    public void save(final Element element) {
        // Properties
        XmlUtils.setAttribute(element, "abb", abbreviation);

        if (instrument != null) {
            // Written as name|value|displayName, the three-token form the constructor parses back.
            XmlUtils.setAttribute(element, "chart", instrument.getName() + "|" + instrument.getValue() + "|" + instrument.getDisplayName());
        }

        // Only a null or empty chart field is left out.
        if (chartField != null && chartField.length() > 0) {
            XmlUtils.setAttribute(element, "chartField", chartField);
        }
        // ts is always written, -1 included. On reading, the constructor takes only positive
        // values, so -1 round-trips as the default.
        XmlUtils.setAttribute(element, "ts", "" + timeScale);
        XmlUtils.setAttribute(element, "default_ts", Boolean.toString(isDefaultTimescale));
    }

    @Override
    public void setAbbreviation(final String abbreviation) {
        this.abbreviation = abbreviation;
    }

    @Override
    public void setChartField(String chartField) {
        this.chartField = chartField;
    }

    public void setDefaultTimescale(final boolean isDefault) {
        isDefaultTimescale = isDefault;
    }

    @Override
    public void setInstrument(final LabeledValue instrument) {
        this.instrument = instrument;
    }

    @Override
    public void setTimeScale(final long timeScale) {
        this.timeScale = timeScale;
    }
}
