/*
 * An alert condition that fires when a candlestick pattern appears on one bar or on every bar of a
 * range. encodeJava turns its settings into source-text fragments: field declarations, init,
 * de-init, per-bar run code and a formatted condition string, all stored in the base class's
 * script fields. The pattern runs either on the plain CHART price series or on the OHLC outputs of
 * a wrapped study. Descriptions come from the shared repository and fall back to the raw pattern
 * key. save writes XML that the Node constructor reads back; the constructor also accepts barsAgo
 * and toBar attributes, which save never writes.
 */
package unnamed;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PatternAlertCondition extends ConditionBase {
    /**
     * Looked up once for each instance; it maps the pattern key to a readable description and also
     * decides isEditable.
     */
    public DataRepository conditionSet = StudyServices.getRepository();
    /**
     * Repository key, also written into the script as StudyAlgo.<pattern>.
     */
    public String pattern;
    /**
     * Passed unchanged as the first CANDLESTICK argument and saved as the pips attribute.
     */
    public int pips;
    public int fromBar;
    /**
     * A value of 1 checks only the bar at fromBar. Any other value checks fromBar through fromBar
     * plus barsBack, both ends included; for example, fromBar 2 with barsBack 3 checks bars 2 to
     * 5, which is four bars.
     */
    public int barsBack;
    /**
     * When set, the pattern reads this study's opens, highs, lows and closes instead of the plain
     * chart series.
     */
    public SeriesDefinition study;

    public int getFromBar() {
        return this.fromBar;
    }

    public int getBarsBack() {
        return this.barsBack;
    }

    public String getPattern() {
        return this.pattern;
    }

    @Override
    public void encodeJava(
            LabeledValue instrument,
            String instRef,
            String ref,
            boolean useTimestamp,
            boolean useGw,
            boolean useMu
    ) {
        boolean samePriceScript;
        String prSourceName;
        String symbol;
        String studyPrefix;
        StringBuffer initCommand;
        StringBuffer runCommand;
        StringBuffer buff;

        // && binds tighter than ||, so the instrument counts as the same when none is set, or when
        // both its name and its value match the caller's.
        boolean sameInstrument = false;
        if (this.instrument == null
                || (this.instrument.getName().equals(instrument.getName()))
                && (this.instrument.getValue().equals(instrument.getValue()))) {
            sameInstrument = true;
        }

        // Only the same instrument with a chart field gets direct ReadableStudySeries reads; every
        // other case goes through a StudyIterator.
        if (sameInstrument && this.isChartFieldDefined()) {
            samePriceScript = true;
        } else {
            samePriceScript = false;
        }

        if (sameInstrument) {
            if (this.isChartFieldDefined()) {
                // For the same instrument this is a code expression; for example, instRef inst
                // with chartField A produces inst + "^A". Otherwise it is plain text that is
                // quoted later.
                prSourceName = instRef + " + \"^" + this.chartField + "\"";
            } else {
                prSourceName = instRef;
            }
        } else {
            if (this.isChartFieldDefined()) {
                prSourceName = this.instrument.getName() + "^" + this.chartField;
            } else {
                prSourceName = this.instrument.getName();
            }
        }

        if (sameInstrument) {
            symbol = ref;
        } else {
            symbol = this.instrument.getValue();
        }

        // Every generated name comes from the abbreviation; for example, p1 produces p1_crt,
        // series_p1, study_p1, chart_p1 and the boolean p1.
        String variable = this.abbreviation + "_crt";
        studyPrefix = "series_"
                + this.abbreviation;
        StringBuffer variables = new StringBuffer();
        variables.append("\n\rprivate double " + variable + " = Double.NaN;");
        if (samePriceScript) {
            variables.append("\n\rprivate ReadableStudySeries " + studyPrefix + " = null;");
        } else {
            variables.append("\n\rprivate StudyIterator " + studyPrefix + " = null;");
        }

        // The timeStamps series is declared only for direct reads; the iterator form reads
        // QUOTE_D(TIME_STAMP) each run.
        if (useTimestamp) {
            variables.append("\n\rprivate double timeStamp = Double.NaN;");
            if (samePriceScript) {
                variables.append("\n\rprivate ReadableStudySeries timeStamps = null;");
            }
        }

        this.variablesScript = variables.toString();
        initCommand = new StringBuffer();
        String studyName = "study_" + this.abbreviation;
        String chartName = "chart_" + this.abbreviation;

        String chartArgs = "";
        if (sameInstrument) {
            // With the same instrument, symbol and source are left unquoted as expressions;
            // otherwise both become string literals.
            chartArgs = symbol + ", " + prSourceName + ", " + this.timeScale;
        } else {
            chartArgs = "\"" + symbol + "\", " + "\"" + prSourceName + "\", " + this.timeScale;
        }

        // With a study, the generated code builds the study with toFormula and passes its named
        // OHLC outputs; without one, it builds CHART and passes the numeric output ids in the same
        // argument positions.
        if (this.study != null) {
            initCommand.append("\n\rStudyData<?> " + "chartTypeStudy_" + this.abbreviation + " = " + this.study.toFormula(symbol, prSourceName, this.timeScale, sameInstrument) + ";");
            initCommand.append("\n\rStudyData<?> " + studyName + " = " + "CANDLESTICK(" + this.pips + ", " + "StudyAlgo" + "." + this.pattern + ", " + "chartTypeStudy_" + this.abbreviation + ".getOutputSeries(\"opens\"), " + "chartTypeStudy_" + this.abbreviation + ".getOutputSeries(\"highs\"), " + "chartTypeStudy_" + this.abbreviation + ".getOutputSeries(\"lows\"), " + "chartTypeStudy_" + this.abbreviation + ".getOutputSeries(\"closes\"));");
        } else {
            initCommand.append("\n\rStudyData<?> " + chartName + " = " + "CHART(" + chartArgs + ");");
            initCommand.append("\n\rStudyData<?> " + studyName + " = " + "CANDLESTICK(" + this.pips + ", " + "StudyAlgo" + "." + this.pattern + ", " + chartName + ".getOutputSeries(101), " + chartName + ".getOutputSeries(102), " + chartName + ".getOutputSeries(103), " + chartName + ".getOutputSeries(104)" + ");");
        }

        if (samePriceScript) {
            // Direct mode reads output 0 of the pattern study; iterator mode wraps the whole study
            // in ITERATOR.
            initCommand.append("\n\r" + studyPrefix + " = " + studyName + ".getOutputSeries(0);");
            if (useTimestamp) {
                initCommand.append("\n\rtimeStamps = " + studyName + ".getTimeStamps();");
            }
        } else {
            initCommand.append("\n\r" + studyPrefix + " = " + "ITERATOR(" + studyName + ")" + ";");
        }

        this.initScript = initCommand.toString();
        buff = new StringBuffer();
        if (useTimestamp && samePriceScript) {
            buff.append("\n\rtimeStamps = null;");
        }

        // De-init sets to null the references that the init script assigned.
        buff.append("\n\r" + studyPrefix + " = null;");
        this.deInitScript = buff.toString();
        StringBuffer runBuffer = new StringBuffer();
        if (useTimestamp) {
            if (samePriceScript) {
                runBuffer.append("\n\rtimeStamp = timeStamps.value();");
            } else {
                runBuffer.append("\n\rtimeStamp = QUOTE_D(TIME_STAMP);");
            }
        }

        if (this.barsBack == 1) {
            if (samePriceScript) {
                runBuffer.append("\n\r" + variable + " = " + studyPrefix + ".value(" + this.fromBar + ");");
            } else {
                runBuffer.append("\n\r" + variable + " = " + studyPrefix + ".value(0, " + this.fromBar + ");");
            }

            // A bar counts only when its value is exactly 1 and not NaN; the iterator form reads
            // value(0, bar) instead of value(bar).
            runBuffer.append("\n\rboolean " + this.abbreviation + " = !Double.isNaN(" + variable + ") && " + variable + " == 1d;");
        } else {
            runCommand = new StringBuffer();
            runCommand.append("\n\r boolean " + this.abbreviation + " = true;");
            // For example, fromBar 1 with barsBack 2 produces i=1 to i<=3. The result is the AND
            // over those bars, and the loop breaks at the first bar that does not match.
            runCommand.append("\n\r for (int i=" + this.fromBar + "; i<=" + (this.fromBar + this.barsBack) + "; i++) {");
            if (samePriceScript) {
                runCommand.append("\n\r" + variable + " = " + studyPrefix + ".value(i);");
            } else {
                runCommand.append("\n\r" + variable + " = " + studyPrefix + ".value(0, i);");
            }

            runCommand.append("\n\r" + this.abbreviation + " = " + this.abbreviation + " && !Double.isNaN(" + variable + ") && " + variable + " == 1d;");
            runCommand.append("\n\rif(!" + this.abbreviation + ") break;");
            runCommand.append("\n\r" + '}');
            runBuffer.append(runCommand.toString());
        }

        this.runScript = runBuffer.toString();
        // The description ends with a quote added in getAlertValueDescription; after it comes the
        // pattern flag, which selects strTrue or strFalse.
        buff = new StringBuffer(this.getAlertValueDescription(useGw, useMu));
        buff.append(", " + this.abbreviation + " ? strTrue: strFalse");
        this.conditionScript = "\n\rString val_" + this.abbreviation + " = String.format(" + buff.toString() + ");";
    }

    @Override
    public boolean evaluateExpression(double value, double previous) {
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // pips and the base class's fields beyond super.equals are not compared here, so two
        // conditions that differ only in pips are equal.
        if (super.equals(obj) && obj instanceof PatternAlertCondition) {
            PatternAlertCondition other = (PatternAlertCondition) obj;
            if (this.fromBar != other.fromBar) {
                return false;
            } else if (this.barsBack != other.barsBack) {
                return false;
            } else {
                if (this.study != null) {
                    if (!this.study.equals(other.study)) {
                        return false;
                    }
                } else if (other.study != null) {
                    return false;
                }
                return other.pattern.equals(this.pattern);
            }
        } else {
            return false;
        }
    }

    public void setStudy(SeriesDefinition study) {
        this.study = study;
    }

    public String getDescription() {
        return this.describe(true);
    }

    /**
     * The study and instrument are cloned when present.
     */
    @Override
    public Object clone() {
        // The constructor cannot take the instrument, chart field and default-timescale flag, so
        // they are copied afterwards; the new copy does its own repository lookup.
        PatternAlertCondition copy = new PatternAlertCondition(this.pattern, this.pips, this.timeScale, this.abbreviation, this.fromBar, this.barsBack, null);
        SeriesDefinition study = this.study;
        if (study != null) {
            copy.setStudy(study.clone());
        }
        copy.instrument = this.instrument == null ? null : (LabeledValue) this.instrument.clone();
        copy.chartField = this.chartField;
        copy.isDefaultTimescale = this.isDefaultTimescale;
        return copy;
    }

    /**
     * Output order is: optional (abbreviation), the timescale label, the price field in brackets,
     * the pattern description, on plus the study key, and the bar range. For example, fromBar 2
     * gives [2] when barsBack is 1 and [2, 3] when barsBack is 3.
     */
    public String describe(boolean withAbbreviation) {
        StringBuffer desc = new StringBuffer();
        if (withAbbreviation) {
           desc.append("(" + this.abbreviation + ") ");
        }

        StringProvider strings = StudyServices.getStrings();
        boolean showTimescale = false;
        // A timescale of -1 or the default timescale adds no label.
        if (this.timeScale != -1L && !this.isDefaultTimescale()) {
            desc.append(strings.getText("alert.timescale." + this.timeScale));
            showTimescale = true;
        }

        String priceType;
        if (this.isChartFieldDefined()) {
            priceType = strings.getText("alert.field.LAST");
            // A is shown as ASK and B as BID; any other defined field is shown as LAST.
            if ("A".equals(this.chartField)) {
                priceType = strings.getText("alert.field.ASK");
            } else if ("B".equals(this.chartField)) {
                priceType = strings.getText("alert.field.BID");
            }

            desc.append(" [" + priceType + "]");
           desc.append(": ");
        } else if (this.instrument != null) {
            priceType = this.instrument.isFlag() ? strings.getText("alert.field.BID") : strings.getText("alert.field.LAST");
            desc.append(" " + "[" + priceType + "]");
            desc.append(": ");
        } else if (showTimescale) {
            desc.append(": ");
        }

        RepositoryEntry entry = this.conditionSet.getEntry(this.pattern);
        if (entry != null) {
            desc.append(entry.getDescription());
        } else {
            desc.append(this.pattern);
        }

        if (this.study != null) {
            desc.append(" " + strings.getText("alert.onText") + " ");
            desc.append(this.study.getLeafKey());
        }

        if (this.barsBack == 1) {
            desc.append(" [" + this.fromBar + "]");
        } else {
            desc.append(" [" + this.fromBar + ", " + this.barsBack + "]");
        }

        return desc.toString();
    }

    public String getAlertValueDescription(boolean addGrouping, boolean addMu) {
        StringBuffer condition = new StringBuffer(super.getAlertValueDescription(true, addGrouping, addMu));
        StringProvider strings = StudyServices.getStrings();
        RepositoryEntry entry = this.conditionSet.getEntry(this.pattern);
        if (entry != null) {
            condition.append(entry.getDescription());
        } else {
            condition.append(this.pattern);
        }

        // Unlike describe, the study key is added only for a study that is not a leaf, and the
        // text ends with a quote for use inside the generated String.format.
        if (this.study != null && !this.study.isLeaf()) {
            condition.append(" " + strings.getText("alert.onText") + " ");
            condition.append(this.study.getLeafKey());
        }

        if (this.barsBack == 1) {
            condition.append(" [" + this.fromBar + "]");
        } else {
            condition.append(" [" + this.fromBar + ", " + this.barsBack + "]");
        }

        condition.append("\"");
        return condition.toString();
    }

    public SeriesDefinition getStudy() {
        return this.study;
    }

    @Override
    public String getConditionTitle() {
        RepositoryEntry entry = this.conditionSet.getEntry(this.pattern);
        return entry != null ? entry.getDescription() : null;
    }

    @Override
    public boolean isEditable() {
        RepositoryEntry entry = this.conditionSet.getEntry(this.pattern);
        return entry != null;
    }

    @Override
    public void save(Element e) {
        super.save(e);
        XmlUtils.setAttribute(e, "type", "pattern");
        XmlUtils.setAttribute(e, "pattern", this.pattern);
        XmlUtils.setAttribute(e, "pips", Integer.valueOf(this.pips).toString());
        XmlUtils.setAttribute(e, "fromBar", Integer.toString(this.fromBar));
        XmlUtils.setAttribute(e, "barsBack", Integer.toString(this.barsBack));
        if (this.study != null) {
            XmlUtils.setAttribute(e, "chart_type", "study");
            Element eStudy = XmlUtils.addElement(e, "study");
            SeriesDefinition study = this.study;
            // The study's first input-series entry must be a Number, or this cast fails.
            study.toXml(eStudy, ((Number) study.getInputSeries().get(0)).toString());
            this.study.writeFields(eStudy);
        }

    }

    @Override
    public boolean hasFromBarBarsBack() {
        // True for the range form, where barsBack is any value other than 1.
        return this.barsBack != 1;
    }

    public PatternAlertCondition(String pattern, int pip, long timeScale,
                                 String abbrev, int fromBar, int barsBack,
                                 SeriesDefinition study) {
        super(abbrev);
        this.pattern = pattern;
        this.pips = pip;
        this.timeScale = timeScale;
        this.fromBar = fromBar;
        this.barsBack = barsBack;
        this.study = study;
    }

    public PatternAlertCondition(Node e) {
        super(e, "pattern");
        this.barsBack = 1;
        // Only expression nodes of type pattern are read; for any other node the fields keep their
        // defaults, and barsBack stays 1.
        if (e != null && "expression".equals(e.getNodeName()) && "pattern".equals(XmlUtils.getStringAttribute(e, "type"))) {
            this.pattern = XmlUtils.getStringAttribute(e, "pattern");
            this.pips = XmlUtils.getIntegerAttribute(e, "pips");
            Integer fromBarAttr = XmlUtils.getIntegerAttribute(e, "barsAgo");
            Integer toBarAttr;
            // barsAgo takes priority and always gives a single-bar check.
            if (fromBarAttr != null) {
                this.fromBar = fromBarAttr;
                this.barsBack = 1;
            } else {
                fromBarAttr = XmlUtils.getIntegerAttribute(e, "fromBar");
                if (fromBarAttr != null) {
                    this.fromBar = fromBarAttr;
                }

                toBarAttr = XmlUtils.getIntegerAttribute(e, "toBar");
                // With neither toBar nor barsBack present, barsBack stays 0, and encodeJava then
                // loops from fromBar to fromBar, which checks one bar.
                this.barsBack = 0;
                if (toBarAttr != null) {
                    // The order of the two ends does not matter; for example, fromBar 5 with toBar
                    // 2 gives barsBack 3 and fromBar 2.
                    this.barsBack = Math.max(1, Math.abs(toBarAttr - this.fromBar));
                    this.fromBar = Math.min(this.fromBar, toBarAttr);
                }

                toBarAttr = XmlUtils.getIntegerAttribute(e, "barsBack");
                if (toBarAttr != null) {
                    // An explicit barsBack overrides any value derived from toBar.
                    this.barsBack = toBarAttr;
                }
            }

            String chartType = XmlUtils.getStringAttribute(e, "chart_type");
            if ("study".equals(chartType)) {
                Node eStudy = XmlUtils.getChildByName(e, "study");
                if (eStudy != null) {
                    this.study = new SeriesDefinition(eStudy);
                }
            }

        }
    }
}
