/*
 * Models a composite alert: a list of indicator definitions ("conditions") combined by a token
 * list ("expression") of abbreviations such as "C1" and the words AND, OR and NOT. An instance is
 * built from a price condition, from explicit lists, or from Java source text that carries
 * embedded XML metadata. encodeJavaScriptOnHTMLFormat writes that source. It starts with a block
 * comment holding "META-DATA" plus the XML, and then gathers each condition's variable, init,
 * deinit, run and check fragments into one onRun if-statement. decodeJavaScript and loadFromXML
 * read the XML back. The instrument and timescale setters push their values down onto the
 * conditions.
 */
package com.veldefen.alert.condition;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import unnamed.AlertCondition;
import unnamed.StudyServices;
import unnamed.ConditionBase;
import unnamed.DoubleLevel;
import unnamed.IndicatorDefinition;
import unnamed.LabeledValue;
import unnamed.NumberFormatter;
import unnamed.PatternAlertCondition;
import unnamed.PriceCondition;
import unnamed.QuoteOperand;
import unnamed.StringProvider;
import unnamed.StudyAlert;
import unnamed.XmlUtils;

public class ComplexAlertCondition extends AlertCondition {

    private static final String META_DATA = "META-DATA";
    
    /**
     * A list of indicator definitions containing the condition expressions
     */
    protected List<IndicatorDefinition> conditions = new ArrayList<IndicatorDefinition>();

    /**
     * Boolean relation tokens; the encoder turns AND, OR and NOT into &&, || and ! and copies any
     * other token as it stands.
     */
    protected List<String> expression = new ArrayList<String>();

    /**
     * -1 means no alert-level timescale; loadFromXML replaces it only with a positive value.
     */
    protected long timeScale = -1L;
    /**
     * Generated or supplied script text; equals compares it instead of the lists when either
     * conditions list is null.
     */
    protected String javaSourceCode = "";
    /**
     * Each entry is appended right after "alertContent" in the check section, so an entry like
     * ".append(x);" becomes "alertContent.append(x);".
     */
    protected List<String> subExpressions = new ArrayList();
    protected String templateName;
    protected String title;

    /**
     * Saved as the execution_ts attribute and written into the instrument/timescale token string.
     */
    protected long executionTimescale = 0L;

    /**
     * Keeps both lists by reference; the setInstrument call comes after the assignment, so every
     * passed condition also receives this instrument.
     */
    public ComplexAlertCondition(List<IndicatorDefinition> conditions,
		List<String> expression, LabeledValue instrument, long timeScale) {
    	super();
    	this.conditions = conditions;
    	this.expression = expression;
    	setInstrument(instrument);
    	this.timeScale = timeScale;
	}
    /**
     * Wraps one price condition as a single part "C1" with expression ["C1"]; setDefaultTimescale
     * then sets that part's timescale to -1 so it follows the alert's timescale.
     */
    public ComplexAlertCondition(StudyAlert currentStudyAlert, PriceCondition alertCondition) {
        ComplexConditionPart cc1 = new ComplexConditionPart(currentStudyAlert, alertCondition.getOperator(), new DoubleLevel(alertCondition.getPrice()), "C1");
        conditions.add(cc1);
        this.expression.add(cc1.getAbbreviation());
        setInstrument(currentStudyAlert.getInstrument());
        setDefaultTimescale(currentStudyAlert.getTimeScale());
        setField(alertCondition.getField());
        setOffsetType(alertCondition.getOffsetType());
        setOffset(alertCondition.getOffset());
        setPipsDecimals(alertCondition.getPipsDecimals());
    }

    /**
     * The price fields feed a QuoteOperand for part "C1"; timeScale stays at -1 because no
     * timescale is set here.
     */
    public ComplexAlertCondition(PriceCondition priceCon) {
        QuoteOperand oper = new QuoteOperand(priceCon.getInstrument(), priceCon.getField(), priceCon.getOffsetType(), priceCon.getOffset(), priceCon.getPipsDecimals() );
        ComplexConditionPart cc1 = new ComplexConditionPart(oper, priceCon.getOperator(), new DoubleLevel(priceCon.getPrice()), "C1");
        conditions.add(cc1);
        this.expression.add(cc1.getAbbreviation());
        setInstrument(priceCon.getInstrument());
        setField(priceCon.getField());
        setOffsetType(priceCon.getOffsetType());
        setOffset(priceCon.getOffset());
        setPipsDecimals(priceCon.getPipsDecimals());
    }
	/**
	 * Decoding fills the state from the embedded metadata first; the arguments then take over.
	 * setInstrument therefore also overwrites the instrument of every condition loaded from the
	 * XML.
	 */
	public ComplexAlertCondition(String conditionSource,
			LabeledValue currentInstrument, long executionTimescale2) {
		super();
		javaSourceCode = conditionSource;
		decodeJavaScript(conditionSource);
		
		setInstrument(currentInstrument);
		setExecutionTimescale(executionTimescale2);
	}
    
    /**
     * Starts from an empty <alert/> root and fills it through getXMLText; if parsing fails, the
     * error is printed and "" is returned.
     */
    private String generateMetaData() {
        try {
        	Document doc = XmlUtils.parseDocumentFromString("<alert/>");
        	return getXMLText(doc);
        } catch (ParserConfigurationException ex) {
            ex.printStackTrace();
        } catch (SAXException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return "";
	}
    
    private String getXMLText(Document document) {
        Element root = document.getDocumentElement();
        
        LabeledValue inst = getInstrument();
        if (inst != null) {
            // Written as name|value|displayName; loadFromXML splits on '|' in that order.
            XmlUtils.setAttribute(root, "chart", inst.getName() + "|" + inst.getValue() + "|" + inst.getDisplayName());
        }

        // Written even when -1; on reload a non-positive value is ignored, so timeScale keeps its
        // -1 default.
        XmlUtils.setAttribute(root, "ts", new Long(timeScale).toString());
        
        XmlUtils.setAttribute(root, "execution_ts", Long.toString(executionTimescale));
        
        if (title != null) {
			XmlUtils.setAttribute(root, "title", title);
		} else {
			XmlUtils.setAttribute(root, "title", NumberFormatter.DEFAULT_TITLE);
		}
        if (templateName != null && templateName.length() > 0) {
			XmlUtils.setAttribute(root, "template", templateName);
		}

        // expressions
        Element expressionsTag = XmlUtils.addElement(root, "expressions");

        // Joins the tokens with ';', e.g. ["C1","AND","C2"] gives "C1;AND;C2"; an empty or null
        // list gives "".
        StringBuffer relation = new StringBuffer();
        if (expression != null && expression.size() > 0) {
            int cnt = expression.size();
            relation.append(expression.get(0));
            for (int i = 1; i < cnt; i++) {
                relation.append(";");
                relation.append(expression.get(i));
            }
        }
        XmlUtils.setAttribute(expressionsTag, "relation", relation.toString());

        // Each condition writes itself into its own <expression> child in list order, and
        // loadFromXML appends them back in that same order.
        for (IndicatorDefinition sc : conditions) {
            Element condTag = XmlUtils.addElement(expressionsTag, "expression");
            sc.save(condTag);
        }
        try {
            return XmlUtils.nodeToString(document);
        } catch (TransformerException e) {
            e.printStackTrace();
        }
        return "";
	}
    
    /**
     * Each condition is cloned and the string lists are copied into new lists. The constructor's
     * setInstrument puts the cloned instrument on every cloned condition, so getInstrument() must
     * not be null here.
     */
    @Override
    public Object clone() {
        // conditions
        List<IndicatorDefinition> cloneConditions = new ArrayList<IndicatorDefinition>();
        for (IndicatorDefinition c : conditions) {
            cloneConditions.add((IndicatorDefinition) c.clone());
        }

        // expressions
        List<String> cloneExpression = new ArrayList<String>();
        for (String e : expression) {
            cloneExpression.add(e);
        }

        ComplexAlertCondition newCond = new ComplexAlertCondition(
                cloneConditions, cloneExpression, (LabeledValue) getInstrument().clone(), timeScale);
        
        List<String> clonesubExpressions = new ArrayList<String>();
        for (String s : subExpressions) {
        	clonesubExpressions.add(s);
        }
        newCond.subExpressions = clonesubExpressions;
        newCond.executionTimescale = executionTimescale;
        newCond.templateName = templateName;
        newCond.title = title;
        return newCond;
    }

    public void decodeJavaScript(String scriptContent) {
        if (scriptContent != null) {
            int bi = scriptContent.indexOf(META_DATA);
            if (bi != -1) {
                int ei = scriptContent.indexOf("*/", bi);
                if (ei != -1) {
                    bi += META_DATA.length();
                    String xmlDoc = scriptContent.substring(bi, ei);
                    try {
                        Document alertDoc = XmlUtils.parseDocumentFromString(xmlDoc);
                        loadFromXML(alertDoc.getDocumentElement());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void destroy() {
        // The lists are cleared in place, so any caller holding them through getConditions,
        // getExpression or the constructor arguments sees them empty as well.
        super.destroy();
        conditions.clear();
        expression.clear();
        subExpressions.clear();
    }
    public String encodeForTemplate() {
    	StringBuffer templateSc = new StringBuffer(
    	"// ---------------------------- SCRIPT LOGIC ---------------------");

    	LabeledValue instrument = getInstrument();
    	if (instrument != null) {
    		templateSc.append( 
    				"\n\r// provider="
    				+ instrument.getValue()
    				+ ", symbol="
    				+ instrument.getName()
    				+ ", timeScale="
    				+ timeScale
    		);
    	}

    	templateSc.append("\n\r/*" + META_DATA + generateMetaData() + "*/");

    	return templateSc.toString();

    }
    public void encodeJava() {
    	// Stores the result where getComplexConditionWithTocken reads it from.
    	javaSourceCode = encodeJavaScriptOnHTMLFormat();
    }
    public String encodeJavaScriptOnHTMLFormat() {
        // Output order: template header, variables, localized strTrue/strFalse, onInit, onDeInit,
        // then onRun holding the run fragments and the if-block that builds alertContent and calls
        // alertAndStop.
        StringBuffer script = new StringBuffer(encodeForTemplate());
       
        
        boolean nextInstrument = false;
        int cnt = conditions.size();
        boolean sameTs = true;
        boolean sameSymbol = true;
        String symbol = null;
        long timeFrm = -1L;
        // Checks whether all conditions share one symbol and timescale, with -1 matching any
        // scale. Scales [5,-1,10] end sameTs false at the third entry; with [-1,5,5] the second
        // becomes the reference and sameTs stays true. The first condition's instrument must be
        // non-null.
        for (int i = 0; i < cnt; i++) {
            IndicatorDefinition cond = conditions.get(i); 
            if (i == 0) {
                timeFrm = cond.getTimeScale();
                symbol = cond.getInstrument().getName();
            } else {
                long tFrm = cond.getTimeScale();
                String instr = cond.getInstrument().getName();
                if (timeFrm == -1L) {
                    timeFrm = tFrm;
                }
                sameTs = sameTs && !(timeFrm != -1L && tFrm != -1L && timeFrm != tFrm);
                sameSymbol = sameSymbol && symbol.equals(instr);
            }
            
        }
        
        StringBuffer varSection = new StringBuffer();
        StringBuffer initSection = new StringBuffer();
        StringBuffer deinitSection = new StringBuffer();
        StringBuffer runSection = new StringBuffer();
        StringBuffer checkSection = new StringBuffer();
        StringProvider strings = StudyServices.getStrings();
        checkSection.append("\n\rStringBuilder alertContent = new StringBuilder();");
        LabeledValue inst = getInstrument();
        // True when the conditions differ in symbol or timescale; each condition receives it, and
        // the shared bold header is left out.
        nextInstrument = !sameSymbol || !sameTs;
        // a common header is written only when all conditions share symbol and timescale
        if (!nextInstrument) {
            if (timeFrm > 0) {
                // The localized key includes the numeric scale, e.g. timeFrm 5 reads
                // "alert.timescale.5"; when every condition is at -1 the header has no timescale.
                checkSection.append("\n\ralertContent.append(\"<b>" + inst.getDisplayName() + "(" + strings.getText("alert.timescale." + timeFrm) + "):</b><br>\");");
            } else {
                checkSection.append("\n\ralertContent.append(\"<b> " + inst.getDisplayName() + ":</b><br>\");");
            }
        }
        // The alert instrument's name and provider become script fields, and their names are
        // passed to each condition's encodeJava.
        varSection.append("\n\r" + "private String varSymbol = \"" + inst.getName() + "\";");
        varSection.append("\n\r" + "private String varProvider = \"" + inst.getValue() + "\";");
        
        for (int i = 0; i < cnt; i++) {
            IndicatorDefinition cond = conditions.get(i);
            // Each condition must encode before its fragment getters are read; fragments are
            // appended in condition order, and null or empty ones are skipped.
            cond.encodeJava(inst, "varSymbol", "varProvider", (i == 0), nextInstrument, true);
            String sour = cond.getVariablesScript();
            if (sour != null && sour.length() > 0) {
                varSection.append(sour);
            }
            sour = cond.getInitScript();
            if (sour != null && sour.length() > 0) {
                initSection.append(sour);
            }
            sour = cond.getDeinitScript();
            if (sour != null && sour.length() > 0) {
                deinitSection.append(sour);
            }
            sour = cond.getRunScript();
            if (sour != null && sour.length() > 0) {
                runSection.append(sour);
            }
            
            sour = cond.getConditionScript();
            if (sour != null && sour.length() > 0) {
                checkSection.append(sour);
                // The generated code refers to val_<abbreviation>, e.g. val_C1, so the condition
                // script has to define that variable for the output to compile.
                checkSection.append("\n\ralertContent.append(\"<br>\").append(val_" + cond.getAbbreviation() + ");");
            }
        }
        
        
        script.append(varSection);
        script.append("\n\r" + "private String strTrue = \"" + strings.getText("alert.trueText") + "\";");
        script.append("\n\r" + "private String strFalse = \"" + strings.getText("alert.falseText") + "\";");
        script.append("\n\r" + "public void onInit() {");
        script.append(initSection);
        script.append("\n\r" + "}");
        script.append("\n\r" + "public void onDeInit() {");
        script.append(deinitSection);
        script.append("\n\r" + "}");
        script.append("\n\r" + "public void onRun() {");
        script.append(runSection);
        
        StringBuffer ifCond = new StringBuffer();
        ifCond.append("\n\rif (");
        // Tokens are joined without spaces, e.g. ["C1","AND","NOT","C2"] gives "if (C1&&!C2) {".
        for (String s : expression) {
            if (s.equals("AND")) {
                ifCond.append("&&");
            } else
            if (s.equals("OR")) {
                ifCond.append("||");
            } else
            if (s.equals("NOT")) {
                ifCond.append("!");
            } else {
                ifCond.append(s);
            }
            
        }
        ifCond.append(") {");
        
        script.append(ifCond);
        // A horizontal rule separates the per-condition lines from the sub-expression lines only
        // when there is more than one condition.
        if (cnt > 1) {
            checkSection.append("\n\ralertContent.append(\"<hr>\");");
        }
        
        for (String s : subExpressions) {
            checkSection.append("\n\ralertContent" + s);
        }
        
        script.append(checkSection);
        script.append("\n\ralertContent.append(\"<br>\");");
        
        // The alert title comes from NumberFormatter; the two closing braces that follow end the
        // if-block and onRun.
        script.append("\n\ralertAndStop(\"" + NumberFormatter.format(this, false, false) + "\", alertContent.toString(), timeStamp);");
        script.append("\n\r" + "}");

        script.append("\n\r" + "}");

        return script.toString();
    }

    @Override
    public boolean equals(Object alt) {
        if (this == alt) {
            return true;
        }

        if (alt instanceof ComplexAlertCondition) {
            ComplexAlertCondition alc = (ComplexAlertCondition) alt;

            // When either side has no conditions list, the comparison falls back to the script
            // text alone.
            if (conditions == null || alc.conditions == null) {
                return (javaSourceCode.equals(alc.javaSourceCode));
            }

            // The same reference, or two nulls, passes; otherwise the instrument must be non-null
            // and equal.
            if (this.instrument != alc.getInstrument()) {
                if (!(this.instrument != null && this.instrument.equals(alc.getInstrument()))) {
                    return false;
                }
            }

            if (this.timeScale != alc.timeScale) {
                return false;
            }
            // List equality is order-sensitive; title, template, executionTimescale and
            // subExpressions take no part in the comparison.
            if (!conditions.equals(alc.conditions)) {
                return false;
            }
            return expression.equals(alc.expression);
        } else {
            return false;
        }

    }

    public List<LabeledValue> getAlertInstruments() {
        // The alert instrument comes first, then each condition instrument not already present by
        // equals, in condition order.
        List<LabeledValue> allInstruments = new ArrayList<LabeledValue>();
        allInstruments.add(getInstrument());

        for (IndicatorDefinition cond : conditions) {
            LabeledValue instr = cond.getInstrument();
            if (!allInstruments.contains(instr)) {
                allInstruments.add(instr);
            }
        }
        return allInstruments;
    }

    public String getComplexConditionWithTocken(String tockenDelimeter) {
        StringBuffer complexConditionWithToc = new StringBuffer();
        // Returns "\n\r" followed by the stored script text.
        complexConditionWithToc.append("\n\r").append(javaSourceCode);
        return complexConditionWithToc.toString();
    }
    
    public String getConditionInstrumentAndTSWithTocken(String tockenDelimeter) {
        StringBuffer sb = new StringBuffer();
        // With delimiter "|" the result reads "I|name|displayName|value|TS|execTs|", an order that
        // differs from the chart attribute's name|value|displayName.
        sb.append("I").append(tockenDelimeter);
        LabeledValue inst = getInstrument();
        sb.append(inst.getName() + tockenDelimeter + inst.getDisplayName() + tockenDelimeter + inst.getValue() + tockenDelimeter);
        sb.append("TS").append(tockenDelimeter);
        sb.append(executionTimescale).append(tockenDelimeter);
        return sb.toString();
    }

    /**
     * Find minimum version of condition, based on content
     */
    @Override
    public int getConditionVersion() {
        // Starts at 10 and takes the maximum over the conditions: 11 when a ConditionBase uses
        // functions, 12 when it has an offset or bars-back; other condition types leave it
        // unchanged.
        int ver = 10;
        for (IndicatorDefinition cond : conditions) {
            if (cond instanceof ConditionBase) {
                ConditionBase bc = (ConditionBase) cond;
                if (bc.constainsFunctions()) {
                    ver = Math.max(ver, 11);
                }
                if (bc.hasOffset() || bc.hasFromBarBarsBack()) {
                    ver = Math.max(ver, 12);
                }
            }
        }
        return ver;
    }
    
    public List<IndicatorDefinition> getConditions() {
        return conditions;
    }
    
    public String getConditionsTitle() {
        
            // Collects distinct non-null titles in first-seen order, e.g. ["A","B","A"] gives "A,
            // B". Results over 255 chars are cut to 252 plus "...", exactly 255.
            HashMap hm = new HashMap();
            ArrayList al = new ArrayList();
            String conditions0Title = "";
            
            List<IndicatorDefinition> conditions0 = this.getConditions();
            for (int i = 0; i < conditions0.size(); i++) {
                IndicatorDefinition cond = conditions0.get(i);
                String condTitle = cond.getConditionTitle();
                if ((condTitle != null) && (hm.get(condTitle) == null)) {
                    hm.put(condTitle, condTitle);
                    al.add(condTitle);
                }
            }

            for (int i = 0; i < al.size(); i++) {
                conditions0Title += (String) al.get(i) + ", ";
            }
            if (conditions0Title.length() > 0) {
                conditions0Title = conditions0Title.substring(0, conditions0Title.length() - 2);
            }
            if (conditions0Title.length() > 255) {
                conditions0Title = conditions0Title.substring(0, 252) + "...";
            }
            
            return conditions0Title;
    }
    
    public long getExecutionTimescale() {
        return executionTimescale;
    }
    
    /**
     * @return the expression
     */
    public List<String> getExpression() {
        return expression;
    }

    public String getTemplateName() {
		return templateName;
	}

	public long getTimeScale() {
        return timeScale;
    }

	public String getTitle() {
		return title;
	}

	@Override
	public boolean isEditable() {
        // An alert with no conditions is not editable; otherwise every condition must be editable.
        boolean editable = this.conditions.size() > 0;
        for (IndicatorDefinition cond : conditions) {
            editable = editable && cond.isEditable();
        }
        return editable;
    }

    public void loadFromXML(Node alertTag) {
        try {
            XmlUtils.nodeToString(alertTag);
        } catch (TransformerException ex) {
            ex.printStackTrace();
        }
        // Only a root element named "alert" is read; other nodes leave the state unchanged.
        if (alertTag != null && "alert".equals(alertTag.getNodeName())) {
            String chart = XmlUtils.getStringAttribute(alertTag, "chart");
            if (chart != null) {
                StringTokenizer tokenizer = new StringTokenizer(chart, "|");
                int cnt = tokenizer.countTokens();
                // Needs at least symbol and provider; without a third token the symbol also serves
                // as the display name, e.g. "ABC|prov" gives display name "ABC".
                if (cnt >= 2) {
                    String symbol = tokenizer.nextToken();
                    String provider = tokenizer.nextToken();
                    String displayName = (cnt > 2 ? tokenizer.nextToken() : symbol);
                    // Set before conditions are loaded, so loaded conditions keep the instruments
                    // stored in their own XML.
                    setInstrument(new LabeledValue(symbol, provider, displayName));
                }
            }

            Long ts = XmlUtils.getLongAttribute(alertTag, "ts");
            if (ts != null && ts > 0L) {
                timeScale = ts.longValue();
            }

            Long exects = XmlUtils.getLongAttribute(alertTag, "execution_ts");
            // Unlike ts, any present value is taken, including 0 and negatives.
            if (exects != null) {
            	executionTimescale = exects.longValue();
            }


            // Both are replaced by whatever the attribute read returns, even when the attribute is
            // absent.
            title = XmlUtils.getStringAttribute(alertTag, "title");
            templateName = XmlUtils.getStringAttribute(alertTag, "template");
            
            Node exprNode = XmlUtils.getChildByName(alertTag, "expressions");
            if (exprNode != null) {
                String relation = XmlUtils.getStringAttribute(exprNode, "relation");
                expression = new ArrayList<String>();
                // Empty tokens are dropped by StringTokenizer, so "C1;;C2" yields two tokens.
                StringTokenizer tokenizer = new StringTokenizer(relation, ";");
                while (tokenizer.hasMoreTokens()) {
                    String t = tokenizer.nextToken();
                    expression.add(t);
                }
                List cls = XmlUtils.getChildElementsByName(exprNode, "expression");
                // The loop appends to the current conditions list, so an instance that already has
                // conditions keeps them ahead of the loaded ones; types other than "condition" and
                // "pattern" are ignored.
                for (int a = 0, cnt = cls.size(); a < cnt; a++) {
                    Node ce = (Node) cls.get(a);
                    String type = XmlUtils.getStringAttribute(ce, "type");
                    if ("condition".equals(type)) {
                        ComplexConditionPart cond = new ComplexConditionPart(ce);
                        conditions.add(cond);
                    } else if ("pattern".equals(type)) {
                        PatternAlertCondition cond = new PatternAlertCondition(ce);
                        conditions.add(cond);
                    }
                }
            } else {
                // Without an expressions element, both lists start over empty.
                conditions = new ArrayList<IndicatorDefinition>();
                expression = new ArrayList<String>();
            }
        }

    }

    public void replaceInstrumentWith(LabeledValue newInstrument) {
        LabeledValue oldInstrument = getInstrument();
        // Needs a current instrument; it does nothing when the new instrument equals the old one.
        if (!oldInstrument.equals(newInstrument)) {
            // The overridden setInstrument already puts the new instrument on every condition.
            setInstrument(newInstrument);
            for (IndicatorDefinition cond : conditions) {
                if (cond.getInstrument().equals(oldInstrument)) {
                    cond.setInstrument(newInstrument);
                }
            }
        }
    }

    /**
     * Every condition is set to -1 so it follows the alert-level timescale; setTimeScale, by
     * contrast, fills only conditions that have a negative timescale.
     */
    public void setDefaultTimescale(long defaultTimeScale) {
        timeScale = defaultTimeScale;
        for (IndicatorDefinition cond : conditions) {
            cond.setTimeScale(-1L);
        }
    }

    public void setExecutionTimescale(long newExecution) {
        executionTimescale = newExecution;
    }

    /**
     * @param expression
     *            the expression to set
     */
    public void setExpression(List<String> expression) {
        this.expression = expression;
    }

    @Override
    public void setInstrument(LabeledValue instrument) {
        super.setInstrument(instrument);

        // Every condition gets the same instrument, so an alert whose conditions had different
        // instruments ends up with one.
        for (IndicatorDefinition cond : conditions) {
            cond.setInstrument(instrument);
        }
    }

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public void setTimeScale(long timeScale) {
        this.timeScale = timeScale;
        
        // Only conditions without their own timescale take the new one: after setTimeScale(5), a
        // -1 condition becomes 5 and one at 15 stays 15.
        for (IndicatorDefinition cond : conditions) {
        	if (cond.getTimeScale() < 0) {
        		cond.setTimeScale(timeScale);
        	}
        }
    }
    
	public void setTitle(String title) {
		this.title = title;
	}

}
