/*
 * Registers android.sax listeners that read a chart-layout XML document. Each listener turns one
 * element's attributes into a style or series object and passes it to an abstract setter or adder
 * that a subclass implements. Fallback styles come from the shared `defaults`, and an attribute
 * overrides a default only when it is present. The bind* methods only attach listeners, so they
 * must run before parsing starts. bindCtElement also wires the stl children of each ct and calls
 * onChartEnd when a ct element closes. Several listeners consult currentStudy() or
 * findNumericValue(), so their outcome depends on state the subclass keeps between callbacks.
 */
package unnamed;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.StartElementListener;

import com.veldefen.atas.framework.markets.StudiesRepository;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.candlestickpattern.CandleStickAlgo;
import com.veldefen.atas.framework.markets.studies.candlestickpattern.CandleStickPatternProperty;
import com.veldefen.atas.framework.markets.studies.heikinashi.HeikinAshiProperty;
import com.veldefen.core.chart.NDChartField;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Subclasses supply the lookups and sinks declared below. This base class only parses attributes
 * and decides which sink receives each result.
 */
public abstract class ChartXmlReader {
    /**
     * Holds the fallback styles; each parser reads one of its services. parseRefLine,
     * parseCircleSymbol, parsePatternPlot and readVisibility call the returned service directly,
     * so they need it non-null. The other parsers accept a null service and leave the affected
     * fields null.
     */
    public final ChartStudies defaults;

    /**
     * Used only by parseChartElement for the Heikin-Ashi study code. A null result makes that
     * chart fall back to a plain ChartSeriesDefinition.
     */
    public abstract StudyProperty findStudy(String cd);

    /**
     * A non-null result marks the ref as a numeric value rather than a series. addConnector and
     * addPrice branch on this result.
     */
    public abstract Double findNumericValue(String ref);

    public abstract void setBoolParam(String cd, boolean boolVal);

    public abstract void setIntParam(String cd, int intVal);

    public abstract void setDoubleParam(String cd, double doubleVal);

    public abstract void setStringParam(String cd, String stringVal);

    public abstract void setObjectParam(String cd, Object objVal);

    public abstract void setArpColor(int barColor, String label);

    public abstract void setLineSymbol(ResultFactory sym, boolean symVisible);

    public abstract void setStudyLineSymbol(ResultFactory sym, boolean symVisible);

    public abstract void setOhlcPlot(OhlcPlot plot);

    public abstract void setLineColor(int c, String label);

    public abstract void setStudyLineColor(int c, String label);

    public abstract void setNamedLevel(String cd, ValueEntry ce);

    public abstract void setBarp(HistogramSeries bsp);

    public abstract void setChart(ChartSeriesDefinition cts);

    public abstract void addSeriesRef(StudyPlotAdapter ssp);

    public abstract void addDoubleRef(PairedSeriesChartType dr);

    public abstract void setCandleStyleSeries(CandleStickStudyDescriptor ccp);

    public abstract void addValueRef(StudyPlotAdapter ssp);

    public abstract void addSingleRef(StudyBinding sr);

    public abstract void addComputedRef(NamedSeriesSource ws);

    public abstract void addPairRef(InstrumentSeriesFactory psp);

    public abstract void addPatternRef(IndicatorSeries ips);

    public abstract void onChartEnd();

    /**
     * A null result makes the arp and barp colour listeners and the barp listener do nothing. It
     * also makes addPrice skip the draw-type check.
     */
    public abstract StudyProperty currentStudy();

    public abstract void setCandleStyle(CandleStickStudyDescriptor ccp);

    public abstract void setHighLowPlot(HighLowPlot hlp);

    public abstract void setBarpColor(int barColor, String label);

    public ChartXmlReader(final ChartStudies defaults) {
        this.defaults = defaults;
    }

    /**
     * Registers the csp element directly under parent and routes the parsed style to
     * setCandleStyleSeries. bindCspOverlay does the same parsing but routes the result to
     * setCandleStyle instead.
     */
    public final void bindCspSeries(final Element parent) {
        final Element elCsp = parent.getChild("csp");

        elCsp.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attributes) {
                CandleStickStudyDescriptor ccps = parseCandleStyle(attributes);
                setCandleStyleSeries(ccps);
            }
        });
    }

    public final void bindCspOverlay(final Element parent) {
        final Element elCsp = parent.getChild("csp");

        elCsp.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attributes) {
                CandleStickStudyDescriptor ccps = parseCandleStyle(attributes);
                setCandleStyle(ccps);
            }
        });
    }

    /**
     * Each cts/ct element becomes a ValueEntry whose name is the "ocd" attribute. "val" is
     * required, because Double.parseDouble(null) throws.
     */
    public final void bindCtsElement(final Element parent) {
        final Element elCts = parent.getChild("cts");
        final Element elCt = elCts.getChild("ct");

        elCt.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attributes) {
                String ocd = attributes.getValue("ocd");
                ValueEntry ce = new ValueEntry();
                ce.setValue(Double.parseDouble(attributes.getValue("val")));
                ce.setText(attributes.getValue("nam"));

                // "vis" is optional. When it is absent, the ValueEntry keeps whatever enabled
                // state its constructor gives it.
                String visible = attributes.getValue("vis");

                if (visible != null) {
                    ce.setEnabled(Boolean.parseBoolean(visible));
                }

                ce.setName(ocd);
                setNamedLevel(ocd, ce);
            }
        });
    }

    /**
     * Each ps child type (int, float, str, bool) is converted to its own type before calling the
     * matching setter, with "cd" naming the parameter. This method is not final, so a subclass may
     * replace it.
     */
    public void bindParamsElement(Element parent) {
        Element elPs = parent.getChild("ps");

        Element elInt = elPs.getChild("int");

        elInt.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attrs) {
                int intVal = Integer.parseInt(attrs.getValue("val"));
                setIntParam(attrs.getValue("cd"), intVal);
            }
        });

        Element elFloat = elPs.getChild("float");
        elFloat.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attrs) {
                double doubleVal = Double.parseDouble(attrs.getValue("val"));
                setDoubleParam(attrs.getValue("cd"), doubleVal);
            }
        });

        Element elStr = elPs.getChild("str");
        elStr.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attrs) {
                // The candleStickAlgo parameter is resolved to an object. Its "val" is matched
                // against the codes of the algorithms published by the candlestick-pattern study.
                // If nothing matches, null is passed to setObjectParam.
                if ("candleStickAlgo".equals(attrs.getValue("cd"))) {
                    List<CandleStickAlgo> algos = collectCandleAlgos();
                    int idx = -1;
                    String code = attrs.getValue("val");

                    // The loop does not stop at the first hit, so when several algorithms share a
                    // code, the last one wins. A null list from collectCandleAlgos skips the loop
                    // and leaves idx at -1.
                    for (int i = 0; algos != null && i < algos.size(); i++) {
                        // When "val" is absent, code is null and equals never matches, so csa
                        // stays null.
                        if (algos.get(i).getCode().equals(code)) {
                            idx = i;
                        }
                    }

                    CandleStickAlgo csa = null;
                    if (idx >= 0) {
                        csa = algos.get(idx);
                    }

                    setObjectParam(attrs.getValue("cd"), csa);
                } else {
                    setStringParam(attrs.getValue("cd"), attrs.getValue("val"));
                }
            }
        });

        Element elBool = elPs.getChild("bool");
        elBool.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attrs) {
                // Boolean.parseBoolean gives true only for "true" in any letter case. A missing
                // attribute therefore sets false.
                boolean boolVal = Boolean.parseBoolean(attrs.getValue("val"));
                setBoolParam(attrs.getValue("cd"), boolVal);
            }
        });
    }

    /**
     * Flattens the values of every array-domain parameter of the candlestick-pattern study into
     * one list. It returns null when the repository has no such study. It returns an empty list
     * when the study has no array domains.
     */
    private List<CandleStickAlgo> collectCandleAlgos() {
        List<CandleStickAlgo> csas = new ArrayList<CandleStickAlgo>();
        StudiesRepository studiesRep = StudiesRepository.getInstance();
        StudyProperty prop = studiesRep.getStudyProperty(CandleStickPatternProperty.STUDY_CODE);
        if (prop == null) {
            return null;
        }

        StudyParameterProperty[] params = prop.getParametersProperties();
        for (int i = 0; i < params.length; i++) {
            ParameterDomain dt = params[i].getDomain();

            if (!(dt instanceof DomainArrayType)) {
                continue;
            }

            DomainArrayType dat = (DomainArrayType) dt;
            // The cast requires every array domain of this study to hold CandleStickAlgo values;
            // any other array type throws ClassCastException here.
            CandleStickAlgo[] arr = (CandleStickAlgo[]) dat.getValues();
            for (int j = 0; j < arr.length; j++) {
                csas.add(arr[j]);
            }
        }

        return csas;
    }

    /**
     * The arp start tag feeds addConnector. Its cfls/clr children apply named colours, but only
     * while currentStudy() is non-null.
     */
    public final void bindArpElement(final Element parent) {
        Element elArp = parent.getChild("arp");

        elArp.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attrs) {
                addConnector(attrs);
            }
        });

        Element elCfls = elArp.getChild("cfls");
        Element elClr = elCfls.getChild("clr");
        elClr.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attrs) {
                StudyProperty current = currentStudy();
                if (current != null) {
                    String label = attrs.getValue("nam");
                    // The "rgba" string is parsed into a packed int colour. The "nam" value labels
                    // which part of the study the colour belongs to.
                    int barColor = ArgbColorUtils.parseColor(attrs.getValue("rgba"));
                    setArpColor(barColor, label);
                }
            }
        });
    }

    /**
     * Registers a ct chart element directly under parent. setChart can receive null when
     * parseChartElement does not recognise the "cd" code.
     */
    public final void bindCtElement(final Element parent) {
        Element elCt = parent.getChild("ct");

        elCt.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attrs) {
                ChartSeriesDefinition cts = parseChartElement(attrs);
                setChart(cts);
            }
        });

        // The end listener fires after every nested child has been handled. onChartEnd therefore
        // sees all values set while this ct was open.
        elCt.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                onChartEnd();
            }
        });

        // The chart-level line, candle, OHLC and high-low-close binders are reused under the ct's
        // stl child.
        Element elStl = elCt.getChild("stl");

        bindStlLine(elStl);
        bindCspOverlay(elStl);
        bindOhlcpElement(elStl);
        bindHlcpElement(elStl);
    }

    /**
     * Handles the study-level line element. It differs from bindStlLine by going through addPrice
     * and the setStudyLine* sinks.
     */
    public final void bindLnpElement(final Element parent) {
        Element elLnp = parent.getChild("lnp");

        elLnp.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attrs) {
                addPrice(attrs);
            }
        });

        Element elStks = elLnp.getChild("stks");
        Element elClr = elStks.getChild("clr");
        elClr.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                String label = attrs.getValue("nam");
                int color = ArgbColorUtils.parseColor(attrs.getValue("rgba"));
                setStudyLineColor(color, label);
            }
        });

        Element elSyms = elLnp.getChild("syms");
        Element elSym = elSyms.getChild("sym");

        elSym.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attrs) {
                // A missing or false "vis" returns at once. The symbol sink is therefore only ever
                // called with visible set to true.
                boolean visible = Boolean.parseBoolean(attrs.getValue("vis"));

                if (!visible) {
                    return;
                }

                String type = attrs.getValue("tp");

                // With no "tp" attribute, the first entry of the default series group is used.
                // That symbol may be null when there are no defaults.
                if (type == null) {
                    ChartSeriesGroup defaultSym = defaults.getAccountService();
                    ResultFactory sym = defaultSym == null ? null : defaultSym.firstEntry();

                    setStudyLineSymbol(sym, visible);
                    return;
                }

                // "circle" is the only symbol type that is recognised. Any other value reaches the
                // throw below and aborts the parse.
                if (type.equals("circle")) {
                    SeriesDescriptor sym = parseCircleSymbol(attrs);

                    setStudyLineSymbol(sym, visible);
                    return;
                }

                throw new IllegalArgumentException("Unknown symbol type '" + type + "'.");
            }
        });
    }

    /**
     * Registers the barp element and its cfls/clr colours. Both depend on currentStudy(), so a
     * barp seen with no current study is ignored.
     */
    public final void bindBarpElement(final Element parent) {
        Element elBarp = parent.getChild("barp");
        elBarp.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attrs) {
                StudyProperty current = currentStudy();
                if (current != null) {
                    HistogramSeries bsp = parseRefLine(current, attrs);
                    // parseRefLine returns null for a "zero" ref whose study has no neutral value.
                    // In that case no bar plot is set.
                    if (bsp != null) {
                        setBarp(bsp);
                    }
                }
            }
        });

        Element elCfls = elBarp.getChild("cfls");
        Element elClr = elCfls.getChild("clr");
        elClr.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attrs) {
                StudyProperty current = currentStudy();
                if (current != null) {
                    int barColor = ArgbColorUtils.parseColor(attrs.getValue("rgba"));
                    String label = attrs.getValue("nam");
                    setBarpColor(barColor, label);
                }
            }
        });
    }

    public final void bindPatpElement(final Element parent) {
        final Element elPatp = parent.getChild("patp");

        elPatp.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                IndicatorSeries ips = parsePatternPlot(attrs);
                addPatternRef(ips);
            }
        });
    }

    /**
     * Builds a bar plot from "ref", which has the form key or key|field. Width ("sw"), bar width
     * ("bw") and visibility ("vis") fall back to the order-service defaults.
     */
    private HistogramSeries parseRefLine(StudyProperty current, Attributes attrs) {
        ChartOptions def = defaults.getOrderService();
        boolean visible = def.isVisible();


        String visString = attrs.getValue("vis");
        if (visString != null) {
            visible = Boolean.parseBoolean(visString);
        }


        float lw = def.getWidth();


        String lwString = attrs.getValue("sw");
        if (lwString != null) {
            lw = Float.parseFloat(lwString);
        }

        float barWidth = def.getBarWidth();


        String barWidthString = attrs.getValue("bw");
        if (barWidthString != null) {
            barWidth = Float.parseFloat(barWidthString);
        }

        String ref = attrs.getValue("ref");

        // "ref" is required; a missing attribute throws a NullPointerException here.
        int pi = ref.indexOf("|");

        String key = ref;
        String fieldname = ref;

        // "macd|hist" splits into key "macd" and field "hist". A ref without a pipe, such as
        // "macd", uses the whole string as both key and field.
        if (pi >= 0) {
            key = ref.substring(0, pi);
            fieldname = ref.substring(pi + 1);
        }

        ChartOptions cpo = new ChartOptions(lw, barWidth, visible);
        // A "zero" field asks for a baseline at the study's neutral value. Any other field gives a
        // plot with a null baseline.
        if ("zero".equals(fieldname)) {
            double neutralVal = current.getDefaultNeutralValue();

            // A NaN neutral value means the study has no baseline. The method then falls through
            // and returns null.
            if (!Double.isNaN(neutralVal)) {
                return new HistogramSeries(cpo, key, neutralVal);
            }
        } else {
            return new HistogramSeries(cpo, key, null);
        }
        return null;
    }

    /**
     * Builds a candle style from the history-service defaults, overridden by "vis", "sw", "stk",
     * "ucfl", "dcfl" and "bw". The "stk" colour is passed in the offset argument of
     * PairedSettings.
     */
    private CandleStickStudyDescriptor parseCandleStyle(Attributes attrs) {
        PairedSettings ccp = defaults.getHistoryService();

        Boolean visParam = null;
        Float scaleParam = null;
        Integer offsetParam = null;
        Integer ucfl = null;
        Integer dcfl = null;
        Float ratioParam = null;
        if (ccp != null) {
            visParam = ccp.isVisible();
            scaleParam = ccp.getScale();
            offsetParam = ccp.getOffset();
            ucfl = ccp.getRightSide();
            dcfl = ccp.getLeftSide();
            ratioParam = ccp.getRatio();
        }

        String visString = attrs.getValue("vis");

        if (visString != null) {
            visParam = Boolean.parseBoolean(visString);
        }

        String swString = attrs.getValue("sw");
        if (swString != null) {
            scaleParam = Float.parseFloat(swString);
        }

        String strokeString = attrs.getValue("stk");
        if (strokeString != null) {
            offsetParam = ArgbColorUtils.parseColor(strokeString);
        }

        String upString = attrs.getValue("ucfl");
        if (upString != null) {
            ucfl = ArgbColorUtils.parseColor(upString);
        }

        String dnString = attrs.getValue("dcfl");
        if (dnString != null) {
            dcfl = ArgbColorUtils.parseColor(dnString);
        }

        String ratioString = attrs.getValue("bw");
        if (ratioString != null) {
            ratioParam = Float.parseFloat(ratioString);
        }

        // "ref" must hold exactly four names joined by pipes. For example, "open|high|low|close"
        // gives ix=4 ("open"), iy=9 ("high"), iz=13 ("low") and "close". With fewer pipes, indexOf
        // returns -1 and substring throws. Extra pipes stay inside the close name.
        String ref = attrs.getValue("ref");

        int ix = ref.indexOf("|");
        String paramO = ref.substring(0, ix);
        int iy = ref.indexOf("|", ix + 1);
        String paramH = ref.substring(ix + 1, iy);
        int iz = ref.indexOf("|", iy + 1);
        String paramL = ref.substring(iy + 1, iz);
        String paramC = ref.substring(iz + 1);

        PairedSettings cp = new PairedSettings(scaleParam, offsetParam, ucfl, dcfl, ratioParam, visParam);

        return new CandleStickStudyDescriptor(cp, paramO, paramH, paramL, paramC);
    }

    /**
     * When the first default symbol is a SeriesDescriptor, each missing attribute falls back to
     * it. Otherwise "w" and "h" must be present, or Float.parseFloat throws. The default account
     * service must be non-null here.
     */
    private SeriesDescriptor parseCircleSymbol(Attributes attrs) {
        SeriesDescriptor fd = null;


        String cflString = attrs.getValue("cfl");
        String strString = attrs.getValue("stk");
        String wString = attrs.getValue("w");
        String hString = attrs.getValue("h");
        String nam = attrs.getValue("nam");

        ResultFactory factory = defaults.getAccountService().firstEntry();

        if (factory instanceof SeriesDescriptor) {
            SeriesDescriptor lss = (SeriesDescriptor) factory;
            int color = lss.getSeriesId();

            if (cflString != null) {
                color = ArgbColorUtils.parseColor(cflString);
            }

            int stroke = lss.getSequence();

            if (strString != null) {
                stroke = ArgbColorUtils.parseColor(strString);
            }

            float w = lss.getScale();

            if (wString != null) {
                w = Float.parseFloat(wString);
            }

            // Width and height both default to the same scale. The circle size is the smaller of
            // the two, so w=6 and h=4 give a size of 4.
            float h = lss.getScale();

            if (hString != null) {
                h = Float.parseFloat(hString);
            }

            float size = Math.min(w, h);

            fd = new SeriesDescriptor(color, stroke, size, nam);
        } else {
            int color = ArgbColorUtils.parseColor(cflString);
            int stroke = ArgbColorUtils.parseColor(strString);

            float w = Float.parseFloat(wString);
            float h = Float.parseFloat(hString);

            float size = Math.min(w, h);
            fd = new SeriesDescriptor(color, stroke, size, nam);
        }

        return fd;
    }

    /**
     * Builds a high-low-close plot from the quote-service defaults, overridden by "vis", "dstk",
     * "ustk", "cstk" and "sw". Each missing attribute keeps its default, which is null when there
     * is no quote service.
     */
    private HighLowPlot parseHighLowPlot(Attributes attrs) {
        QuoteService qos = defaults.getQuoteService();
        Boolean visibleDef = null;
        Integer dstkDef = null;
        Integer ustkDef = null;
        Integer cstkDef = null;
        Float swDef = null;

        if (qos != null) {
            visibleDef = qos.isVisible();
            dstkDef = qos.getDownStroke();
            ustkDef = qos.getUpStroke();
            cstkDef = qos.getCloseStroke();
            swDef = qos.getStrokeWidth();
        }

        String visString = attrs.getValue("vis");
        Boolean visVal = visibleDef;
        if (visString != null) {
            visVal = Boolean.parseBoolean(visString);
        }

        String dstkString = attrs.getValue("dstk");
        Integer dstkVal = dstkDef;
        if (dstkString != null) {
            dstkVal = ArgbColorUtils.parseColor(dstkString);
        }

        String ustkString = attrs.getValue("ustk");
        Integer ustkVal = ustkDef;
        if (ustkString != null) {
            ustkVal = ArgbColorUtils.parseColor(ustkString);
        }

        String cstkString = attrs.getValue("cstk");
        Integer cstkVal = cstkDef;
        if (cstkString != null) {
            cstkVal = ArgbColorUtils.parseColor(cstkString);
        }


        String swString = attrs.getValue("sw");
        Float swVal = swDef;
        if (swString != null) {
            swVal = Float.parseFloat(swString);
        }

        // "ref" must hold three names joined by pipes. For example, "h|l|c" gives ix=1 and iy=3,
        // and yields "h", "l" and "c". A missing pipe makes substring throw.
        String ref = attrs.getValue("ref");

        int ix = ref.indexOf("|");
        String paramH = ref.substring(0, ix);
        int iy = ref.indexOf("|", ix + 1);
        String paramL = ref.substring(ix + 1, iy);
        String paramC = ref.substring(iy + 1);

        QuoteService ds = new QuoteService(dstkVal, ustkVal, cstkVal, swVal, visVal);
        HighLowPlot hlps = new HighLowPlot(ds, paramH, paramL, paramC);

        return hlps;
    }

    /**
     * "id" and "ovl" are optional, while "cd" is required because it is dereferenced below. Only
     * the Heikin-Ashi study code and "CHART" produce a result; any other code returns null.
     */
    private ChartSeriesDefinition parseChartElement(Attributes attrs) {
        String id = attrs.getValue("id");
        Integer idVal = null;
        if (id != null) {
            idVal = Integer.parseInt(id);
        }


        String instr = attrs.getValue("instr");
        String cd = attrs.getValue("cd");
        String overlay = attrs.getValue("ovl");
        boolean overlayVal = false;
        if (overlay != null) {
            overlayVal = Boolean.parseBoolean(overlay);
        }

        String fld = attrs.getValue("fld");
        NDChartField fldVal = null;

        // The field is matched against the ASK, BID and LAST names in that order, ignoring case. A
        // value matching none of them aborts the parse with an IllegalArgumentException.
        if (fld != null) {
            fldVal = NDChartField.ASK;

            if (!fld.equalsIgnoreCase(fldVal.getName())) {
                fldVal = NDChartField.BID;

                if (!fld.equalsIgnoreCase(fldVal.getName())) {
                    fldVal = NDChartField.LAST;

                    if (!fld.equalsIgnoreCase(fldVal.getName())) {
                        throw new IllegalArgumentException("Unknown field '" + fld + "'.");
                    }
                }
            }
        }

        String nam = attrs.getValue("nam");

        ChartSeriesDefinition cts = null;
        if (cd.equals(HeikinAshiProperty.STUDY_CODE)) {
            StudyProperty prop = findStudy(cd);

            // If the study is not registered, a Heikin-Ashi chart is still created, but as a plain
            // ChartSeriesDefinition without study properties.
            if (prop == null) {
                cts = new ChartSeriesDefinition(idVal, cd, instr, overlayVal, fldVal, nam);
            } else {
                cts = new HeikinAshiStudy(idVal, cd, prop, instr, overlayVal, fldVal, nam);
            }
        } else if (cd.equals("CHART")) {
            cts = new ChartSeriesDefinition(idVal, cd, instr, overlayVal, fldVal, nam);
        }
        return cts;
    }

    /**
     * Builds an OHLC plot from the workspace-service defaults, overridden by "vis", "ostk",
     * "dstk", "ustk", "cstk" and "sw". Its "ref" needs the same four-name o|h|l|c form that
     * parseCandleStyle uses.
     */
    private OhlcPlot parseOhlcPlot(Attributes attrs) {
        WorkspaceService woshs = defaults.getWorkspaceService();
        Boolean visibleDef = null;
        Integer ostkDef = null;
        Integer dstkDef = null;
        Integer ustkDef = null;
        Integer cstkDef = null;
        Float swDef = null;

        if (woshs != null) {
            visibleDef = woshs.isVisible();
            ostkDef = woshs.getOpenStroke();
            dstkDef = woshs.getDownStroke();
            ustkDef = woshs.getUpStroke();
            cstkDef = woshs.getCloseStroke();
            swDef = woshs.getStrokeWidth();
        }

        String visString = attrs.getValue("vis");
        Boolean visVal = visibleDef;
        if (visString != null) {
            visVal = Boolean.parseBoolean(visString);
        }

        String ostkString = attrs.getValue("ostk");
        Integer ostkVal = ostkDef;
        if (ostkString != null) {
            ostkVal = ArgbColorUtils.parseColor(ostkString);
        }

        String dstkString = attrs.getValue("dstk");
        Integer dstkVal = dstkDef;
        if (dstkString != null) {
            dstkVal = ArgbColorUtils.parseColor(dstkString);
        }

        String ustkString = attrs.getValue("ustk");
        Integer ustkVal = ustkDef;
        if (ustkString != null) {
            ustkVal = ArgbColorUtils.parseColor(ustkString);
        }

        String cstkString = attrs.getValue("cstk");

        Integer cstkVal = cstkDef;
        if (cstkString != null) {
            cstkVal = ArgbColorUtils.parseColor(cstkString);
        }

        String swString = attrs.getValue("sw");
        Float swVal = swDef;
        if (swString != null) {
            swVal = Float.parseFloat(swString);
        }

        String ref = attrs.getValue("ref");

        int ix = ref.indexOf("|");
        String paramO = ref.substring(0, ix);
        int iy = ref.indexOf("|", ix + 1);
        String paramH = ref.substring(ix + 1, iy);
        int iz = ref.indexOf("|", iy + 1);
        String paramL = ref.substring(iy + 1, iz);
        String paramC = ref.substring(iz + 1);

        WorkspaceService ds = new WorkspaceService(ostkVal, dstkVal, ustkVal, cstkVal, swVal, visVal);
        OhlcPlot ops = new OhlcPlot(ds, paramO, paramH, paramL, paramC);

        return ops;
    }

    /**
     * Builds a pattern plot from the registry defaults, which must be non-null. The "sw" value
     * goes into the scale and the "stk" colour goes into the sequence argument. "ref" is passed
     * through unchecked and may be null.
     */
    private IndicatorSeries parsePatternPlot(Attributes attrs) {
        SeriesStyle los = defaults.getRegistry();
        String cflString = attrs.getValue("cfl");
        String strokeString = attrs.getValue("stk");
        String visString = attrs.getValue("vis");
        boolean visDef = los.isVisible();
        boolean visible = visDef;

        if (visString != null) {
            visible = Boolean.parseBoolean(visString);
        }

        String swString = attrs.getValue("sw");
        float swdef = los.getAlpha();
        float scale = swdef;
        if (swString != null) {
            scale = Float.parseFloat(swString);
        }

        int cdef = los.getColor();
        int color = cdef;
        if (cflString != null) {
            color = ArgbColorUtils.parseColor(cflString);
        }

        Integer sdef = los.getWidth();
        Integer sequence = sdef;
        if (strokeString != null) {
            sequence = ArgbColorUtils.parseColor(strokeString);
        }

        SeriesStyle pps = new SeriesStyle(color, sequence, scale, visible);
        String ref = attrs.getValue("ref");

        IndicatorSeries ips = new IndicatorSeries(pps, ref);

        return ips;
    }

    /**
     * Handles the chart-level line under stl, with addSeriesOptions, setLineColor and
     * setLineSymbol as the sinks. Its symbol handling matches bindLnpElement.
     */
    public final void bindStlLine(final Element parent) {
        Element elLnp = parent.getChild("lnp");

        elLnp.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attrs) {
                addSeriesOptions(attrs);
            }
        });

        Element elStks = elLnp.getChild("stks");
        Element elClr = elStks.getChild("clr");
        elClr.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                String label = attrs.getValue("nam");
                int color = ArgbColorUtils.parseColor(attrs.getValue("rgba"));
                setLineColor(color, label);
            }
        });

        Element elSyms = elLnp.getChild("syms");
        Element elSym = elSyms.getChild("sym");

        elSym.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attrs) {
                boolean visible = Boolean.parseBoolean(attrs.getValue("vis"));

                if (!visible) {
                    return;
                }

                String ts = attrs.getValue("tp");

                if (ts == null) {
                    ChartSeriesGroup defaultSym = defaults.getAccountService();
                    ResultFactory sym = null;
                    if (defaultSym != null) {
                        sym = defaultSym.firstEntry();
                    }

                    setLineSymbol(sym, visible);
                    return;
                }

                if (ts.equals("circle")) {
                    SeriesDescriptor sym = parseCircleSymbol(attrs);

                    setLineSymbol(sym, visible);
                    return;
                }

                throw new IllegalArgumentException("Unknown symbol type '" + ts + "'.");
            }
        });
    }

    public final void bindOhlcpElement(Element parent) {
        Element elOhlcp = parent.getChild("ohlcp");
        elOhlcp.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attrs) {
                OhlcPlot ops = parseOhlcPlot(attrs);
                setOhlcPlot(ops);
            }
        });
    }

    public final void bindHlcpElement(final Element parent) {
        final Element elHlcp = parent.getChild("hlcp");

        elHlcp.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attrs) {
                HighLowPlot hlps = parseHighLowPlot(attrs);
                setHighLowPlot(hlps);
            }
        });
    }

    /**
     * Unlike addPrice, this never checks for a numeric ref or the draw type. Every ref is sent to
     * addSeriesRef.
     */
    private final void addSeriesOptions(Attributes attrs) {
        ChartSeriesGroup lss = parseSeriesStyle(attrs, null);
        String ref = attrs.getValue("ref");
        StudyPlotAdapter ssp = new StudyPlotAdapter(lss, ref);

        addSeriesRef(ssp);
    }

    /**
     * Width precedence runs as follows: a non-null scale argument first, then the "sw" attribute,
     * then the default. addPrice passes 0 for sign-drawn series, so "sw=2" is ignored there. The
     * "cfl" colour is stored in the colour-index slot.
     */
    public final ChartSeriesGroup parseSeriesStyle(Attributes attrs, Float scale) {
        ChartSeriesGroup lss = defaults.getAccountService();

        String swString = attrs.getValue("sw");

        String labelString = attrs.getValue("ls");
        String visString = attrs.getValue("vis");
        String cflString = attrs.getValue("cfl");

        Integer fontIdx = null;
        Float sw = null;
        String label = null;
        Boolean visible = null;

        // With no default group, every field that has no attribute stays null in the returned
        // ChartSeriesGroup.
        if (lss != null) {
            visible = lss.isVisible();
            sw = lss.getScale();
            label = lss.getLabel();
            fontIdx = lss.getColorIndex();
        }

        if (scale == null) {
            if (swString != null) {
                sw = Float.parseFloat(swString);
            }
        } else {
            sw = scale;
        }

        if (labelString != null) {
            label = labelString;
        }
        if (visString != null) {
            visible = Boolean.parseBoolean(visString);
        }

        if (cflString != null) {
            fontIdx = ArgbColorUtils.parseColor(cflString);
        }

        return new ChartSeriesGroup(sw, label, visible, fontIdx);
    }

    // "ref" is either a single series or "from|to"; each side may name a numeric value or a series
    private final void addConnector(final Attributes src) {
        // readVisibility needs a non-null settings service. It is built once and shared by
        // whichever reference object is created below.
        StateHolder dvt = readVisibility(src);
        final String ref = src.getValue("ref");
        int i = ref.indexOf("|");
        // Each side is checked with findNumericValue. Neither numeric gives a StudyBinding from both
        // names, and only "to" numeric gives a PairedSeriesChartType flagged false. Only "from" numeric gives
        // a PairedSeriesChartType flagged true, and both numeric gives an InstrumentSeriesFactory.
        if (i >= 0) {
            String from = ref.substring(0, i);
            String to = ref.substring(i + 1);

            if (findNumericValue(from) == null) {
                if (findNumericValue(to) == null) {
                    addSingleRef(new StudyBinding(dvt, from, to));
                } else {
                    addDoubleRef(new PairedSeriesChartType(dvt, from, to, false));
                }
            } else if (findNumericValue(to) == null) {
                addDoubleRef(new PairedSeriesChartType(dvt, from, to, true));
            } else {
                addPairRef(new InstrumentSeriesFactory(dvt, from, to));
            }
        } else {
            // Without a pipe, the whole ref is treated as one series with no second name, and
            // findNumericValue is never consulted.
            addSingleRef(new StudyBinding(dvt, ref, null));
        }
    }

    /**
     * A ref naming a numeric value goes to addComputedRef; any other ref goes to addValueRef.
     * Series that the current study draws as signs have their width forced to 0.
     */
    public final void addPrice(Attributes attrs) {
        String ref = attrs.getValue("ref");
        StudyProperty current = currentStudy();
        Double dVal = findNumericValue(ref);
        Float scale = null;
        if (current != null) {
            // The current study is asked for its output series with this ref. Only a DRAW_SIGN
            // draw type changes the scale.
            StudySeriesProperty ssp = current.getOutputSeriesProperty(ref);
            if (ssp != null && ssp.getDrawType() == DrawType.DRAW_SIGN) {
                scale = 0F;
            }
        }

        ChartSeriesGroup lss = parseSeriesStyle(attrs, scale);

        if (dVal == null) {
            addValueRef(new StudyPlotAdapter(lss, ref));
        } else {
            addComputedRef(new NamedSeriesSource(lss, ref));
        }
    }

    /**
     * Returns the settings-service default visibility unless "vis" is present. Any value other
     * than "true" (ignoring case) then gives false.
     */
    public final StateHolder readVisibility(final Attributes attrs) {
        StateHolder def = defaults.getSettingsService();
        String visString = attrs.getValue("vis");
        boolean visval = def.getEnabled();

        if (visString != null) {
            visval = Boolean.parseBoolean(visString);
        }

        return new StateHolder(visval);
    }
}
