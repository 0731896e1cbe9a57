/*
 * Models one alert condition: a left operand, a relational operator and a right operand, where the
 * right operand may be a band with upper and lower bounds. Instances are built either from
 * operands, which also derives the timescale and instrument from them, or by parsing an
 * "expression" XML node; save writes the same condition/left/right layout back out. encodeJava
 * turns the condition into generated script source and stores it in the inherited variablesScript,
 * initScript, deInitScript, runScript and conditionScript fields. Display text comes from
 * getConditionDescription and from getAlertValueDescription, whose <<LEFT>>, <<RIGHT>>, <<UP>> and
 * <<DOWN>> placeholders encodeJava replaces with String.format arguments.
 */
package com.veldefen.alert.condition;

import com.veldefen.alert.object.OffsetType;

import java.text.DecimalFormat;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import unnamed.ChartAlert;
import unnamed.ConditionBase;
import unnamed.FunctionEntry;
import unnamed.StringProvider;
import unnamed.BandCondition;
import unnamed.SeriesCondition;
import unnamed.XmlUtils;
import unnamed.StudyServices;
import unnamed.NumberFormatter;
import unnamed.Operand;
import unnamed.BooleanAlertValue;
import unnamed.DoubleLevel;
import unnamed.LabeledValue;
import unnamed.PriceCondition;
import unnamed.QuoteOperand;
import unnamed.StudyAlert;

/**
 * When the right side is a BandCondition, most methods below stop treating it as one value and
 * work on its upper and lower bounds instead.
 */
public class ComplexConditionPart extends ConditionBase {
	/**
	 * Ordering operators are emitted into the script as infix operators; band and cross operators
	 * are emitted as function calls taking the two or three sides.
	 */
	protected RelationalOperator sign;
	protected Operand leftSide;
	protected Operand rightSide;

	/**
	 * Operands must be assigned before the two update calls, because both read them.
	 * updateInstrument then pushes the chosen instrument back into both operands through
	 * setInstrument.
	 */
	public ComplexConditionPart(Operand leftSide, RelationalOperator sign, Operand rightSide, String abb) {
		super(abb);
		this.leftSide = leftSide;
		this.rightSide = rightSide;
		this.sign = sign;
		updateTimescale();
		updateInstrument();
	}

	/**
	 * Same as the four-argument form, always with the "(abbreviation) " prefix.
	 */
	public String getConditionDescription(String expressionAbb, String leftAbb, String rightAbb) {
		return getConditionDescription(expressionAbb,leftAbb,rightAbb,true);
	}

	/**
	 * Assembles the text in order: an optional prefix, a timescale label unless the timescale is
	 * unset (-1) or the default, a bracketed price-field label for series or function conditions,
	 * the left text, the formatted operator and the right text.
	 */
	public String getConditionDescription(String expressionAbb, String leftAbb, String rightAbb, boolean usePlus) {
		StringBuffer sb = new StringBuffer();
		if(usePlus){
			sb.append("("+abbreviation+") ");
		}
		StringProvider strings = StudyServices.getStrings();
		if(timeScale != -1 && !isDefaultTimescale()){	
			sb.append(strings.getText("alert.timescale."+timeScale));
		}

		// The field label follows chartField: "A" gives ask, "B" gives bid, and any other defined
		// value gives last. With no chart field, a series condition uses bid when the instrument
		// flag is set and last otherwise.
		if(isSerie() || constainsFunctions()){
			if(isChartFieldDefined()){
				String s = strings.getText("alert.field.LAST");
				if("A".equals(chartField)){
					s = strings.getText("alert.field.ASK");
				}else if("B".equals(chartField)){
					s = strings.getText("alert.field.BID");
				}
				sb.append(" ["+s+"]: ");
			}else if(isSerie() && instrument != null){
				String t = instrument.isFlag()?"alert.field.BID":"alert.field.LAST";
				sb.append(" ["+strings.getText(t)+"]: ");	
			}
		}


		// non-colored
		String leftStr = leftSide.getDescription();
		// Uses the operand's own description when it has one. Otherwise it looks up the
		// "swsfields." text keyed by the operand's field number.
		sb.append(leftStr != null ? leftStr:strings.getText("swsfields."+leftSide.getField()));

		sb.append(" "+NumberFormatter.format(sign)+" ");

		// non-colored
		Operand side = rightSide;
		// A band is shown as "[upper, lower]", built from the descriptions of its two bounds.
		if(side instanceof BandCondition){
			sb.append("[");
			sb.append(((BandCondition)rightSide).getUpper().getDescription());
			sb.append(", ");
			sb.append(((BandCondition)rightSide).getLower().getDescription());
			sb.append("]");
		}else{
			sb.append(side.getDescription());
		}
		// end  non-colored

		return sb.toString();
	}


	/**
	 * Expects <expression type="condition" abb="..."> containing <condition sign="..."> with <left
	 * type="T"><T .../></left> and a matching <right>. A node with another name or type leaves
	 * sign and both sides null. This constructor does not call updateTimescale or
	 * updateInstrument. Each operand receives the inherited instrument and timeScale as they stand
	 * after the base constructor.
	 */
	public ComplexConditionPart(Node expression) {
		super(expression,"condition");

		if (expression != null && "expression".equals(expression.getNodeName())) {
			abbreviation = XmlUtils.getStringAttribute(expression, "abb");

			String expressionType = XmlUtils.getStringAttribute(expression, "type");

			if("condition".equals(expressionType)){
				Node conditionProperty = XmlUtils.getChildByName(expression, expressionType);
				if(conditionProperty != null){

					// The operator comes from the sign attribute; save writes it back with
					// sign.getValue().
					sign = RelationalOperator.fromValue(XmlUtils.getStringAttribute(conditionProperty,"sign"));

					// left operand
					Node leftOperand = XmlUtils.getChildByName(conditionProperty, "left");
					// The type attribute also names the child element that holds the operand's
					// data. A type not listed below leaves leftSide null.
					String typeLeftOp = XmlUtils.getStringAttribute(leftOperand, "type");
					Node lf = XmlUtils.getChildByName(leftOperand, typeLeftOp);
					if ("study".equals(typeLeftOp)) {
						this.leftSide = new StudyAlert(lf, instrument, timeScale);
					} else if ("price".equals(typeLeftOp)) {
						// Missing offsetType, offset and pips all default to 0. A missing field
						// attribute stays null.
						Integer field = XmlUtils.getIntegerAttribute(lf, "field");
						Integer offSetType = XmlUtils.getIntegerAttribute(lf, "offsetType");
						if(offSetType == null){
							offSetType = 0;
						}
						Double offset = XmlUtils.getDoubleAttribute(lf, "offset");
						if(offset == null){
							offset = 0d;
						}
						Integer pips = XmlUtils.getIntegerAttribute(lf, "pips");
						if(pips == null){
							pips = 0;
						}
						this.leftSide = new QuoteOperand(
								instrument,
								field,
								OffsetType.fromValue(offSetType),
								offset ,
								pips);
					} else if ("chart".equals(typeLeftOp)) {
						// A barsAgo attribute means one bar at that offset. Otherwise fromBar and
						// toBar give a range: barsBack becomes their distance (at least 1) and
						// barsAgo the smaller of the two. For example, fromBar=5 and toBar=2 give
						// barsAgo 2 and barsBack 3. With none of these attributes the count stays
						// 0.
						Integer barsAgo = XmlUtils.getIntegerAttribute(lf, "barsAgo");
						int leftBarsAgo = 0;
						int leftBarsBack = 0;
						if (barsAgo != null) {
							leftBarsAgo = barsAgo;
							leftBarsBack = 1;
						} else {
							Integer fb = XmlUtils.getIntegerAttribute(lf, "fromBar");
							if (fb != null) {
								leftBarsAgo = fb;
							}
							Integer tb = XmlUtils.getIntegerAttribute(lf, "toBar");
							if (tb != null) {
								leftBarsBack = Math.max(1, Math.abs(tb - leftBarsAgo));
								leftBarsAgo = Math.min(leftBarsAgo, tb);
							}
						}
						// An explicit barsBack overrides any computed count and is clamped to at
						// least 1.
						Integer bb = XmlUtils.getIntegerAttribute(lf, "barsBack");
						if(bb != null){
							leftBarsBack = Math.max(1, bb);
						}

						// Unlike price operands, a missing offsetType stays null here. A missing
						// offset becomes 0.
						Integer offsetType = XmlUtils.getIntegerAttribute(lf, "offsetType");
						Double offset = XmlUtils.getDoubleAttribute(lf, "offset");

						leftSide = new ChartAlert(instrument, XmlUtils.getIntegerAttribute(lf, "field"), timeScale, leftBarsAgo, leftBarsBack,
								offsetType != null?OffsetType.fromValue(offsetType):null,
								offset != null?offset:0);

					} else if("function".equals(typeLeftOp)){
						// Function, bool and level operands read their own attributes from the
						// child node.
						leftSide = new FunctionEntry(lf,instrument,timeScale);
					}else if("bool".equals(typeLeftOp)){
						leftSide = new BooleanAlertValue(XmlUtils.getBooleanAttribute(lf, "value"));
					}else if("level".equals(typeLeftOp)){
						leftSide = new DoubleLevel(XmlUtils.getDoubleAttribute(lf, "value"));
					}

					// right operand
					Node rightOperand = XmlUtils.getChildByName(conditionProperty, "right");
					String typeRightOp = XmlUtils.getStringAttribute(rightOperand, "type");
					Node rf = XmlUtils.getChildByName(rightOperand, typeRightOp);
					if ("band".equals(typeRightOp)) {
						this.rightSide =  new BandCondition(rf, instrument , timeScale);
					} else if ("study".equals(typeRightOp)) {
						this.rightSide = new StudyAlert(rf, instrument, timeScale);
					} else if ("price".equals(typeRightOp)) {
						Integer field = XmlUtils.getIntegerAttribute(rf, "field");
						Integer offSetType = XmlUtils.getIntegerAttribute(rf, "offsetType");
						if(offSetType == null){
							offSetType = 0;
						}
						Double offset = XmlUtils.getDoubleAttribute(rf, "offset");
						if(offset == null){
							offset = 0d;
						}
						Integer pips = XmlUtils.getIntegerAttribute(rf, "pips");
						if(pips == null){
							pips = 0;
						}
						this.rightSide = new QuoteOperand(
								instrument, 
								field, 
								OffsetType.fromValue(offSetType),
								offset, 
								pips);
					} else if ("chart".equals(typeRightOp)) {
						// Same range rules as the left chart operand. For example, toBar=4 with no
						// fromBar gives barsAgo 0 and barsBack 4.
						Integer barsAgo = XmlUtils.getIntegerAttribute(rf, "barsAgo");
						int rightBarsAgo = 0;
						int rightBarsBack = 0;
						if (barsAgo != null) {
							rightBarsAgo = barsAgo;
							rightBarsBack = 1;
						} else {
							Integer fb = XmlUtils.getIntegerAttribute(rf, "fromBar");
							if (fb != null) {
								rightBarsAgo = fb;
							}
							Integer tb = XmlUtils.getIntegerAttribute(rf, "toBar");
							if (tb != null) {
								rightBarsBack = Math.max(1, Math.abs(tb - rightBarsAgo));
								rightBarsAgo = Math.min(tb,rightBarsAgo);
							}
						}
						Integer bb = XmlUtils.getIntegerAttribute(rf, "barsBack");
						if(bb != null){
							rightBarsBack = Math.max(1, bb);
						}
						Integer offsetType = XmlUtils.getIntegerAttribute(rf, "offsetType");
						Double offset = XmlUtils.getDoubleAttribute(rf, "offset");
						this.rightSide = new ChartAlert(instrument, XmlUtils.getIntegerAttribute(rf, "field"), timeScale, rightBarsAgo, rightBarsBack,
								offsetType != null?OffsetType.fromValue(offsetType):null,
								offset != null?offset:0);

					} else if("function".equals(typeRightOp)){
						this.rightSide = new FunctionEntry(rf,instrument,timeScale);
					}else if("bool".equals(typeRightOp)){
						rightSide = new BooleanAlertValue(XmlUtils.getBooleanAttribute(rf, "value"));

					}else if("level".equals(typeRightOp)){
						this.rightSide = new DoubleLevel(XmlUtils.getDoubleAttribute(rf, "value"));
					}
				}

			}
		}
	}

	/**
	 * Only the four ordering operators can yield true; cross, channel and any other operators
	 * return false. A NaN on either side also returns false, because every ordered comparison with
	 * NaN is false in Java.
	 */
	private boolean evaluate(double left, double right) {

		switch (sign) {
		case GREATER:
			if (left > right) {
				return true;
			}
			break;
		case LOWER:
			if (left < right) {
				return true;
			}
			break;
		case GREATER_EQUALS:
			if (left >= right) {
				return true;
			}
			break;
		case LOWER_EQUALS:
			if (left <= right) {
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Returns a script fragment to append after a variable so that it adds the operand's offset.
	 * The sign comes from the offset and the magnitude is formatted by NumberFormatter. A zero
	 * offset gives " + 0".
	 */
	private String getOffsetText(Operand op, String var) {
		if (op.getOffset() == 0) {
			return " + " + "0";
		}
		StringBuilder sb = new StringBuilder();
		sb.append(op.getOffset() > 0 ? " + " : " - ");
		Double offsetVal = Math.abs(op.getOffset());

		// Pip offsets on quote operands are scaled by ten to the minus pips. For example, offset
		// 15 with pips 4 becomes 0.0015.
		if (OffsetType.PIPS.equals(op.getOffsetType()) && op instanceof QuoteOperand) {
			offsetVal *= Math.pow(10, -((QuoteOperand) op).pips);
		}
		// Percent offsets become a share of the variable itself. For example, -2 percent on var
		// gives " - (2*var)/100.0", with 2 rendered by NumberFormatter.
		if (OffsetType.PERCENT.equals(op.getOffsetType())) {
			sb.append("(" + NumberFormatter.format(offsetVal) + "*" + var + ")/100.0");
		} else {
			sb.append(NumberFormatter.format(offsetVal));
		}
		return sb.toString();
	}

	/**
	 * False for the cross and channel operators. For them encodeJava ignores study bar ranges, and
	 * showIntervalInSide reports no interval.
	 */
	private boolean showBars() {
		return sign != RelationalOperator.CROSSDOWN &&
				sign != RelationalOperator.CROSSOVER &&
				sign != RelationalOperator.CROSSUP &&
				sign != RelationalOperator.ENTERING_CHANNEL &&
				sign != RelationalOperator.EXITING_CHANNEL &&
				sign != RelationalOperator.INSIDE_CHANNEL &&
				sign != RelationalOperator.OUTSIDE_CHANNEL;
	}

	/**
	 * True only when the operator allows bar ranges and the side is a study or chart operand whose
	 * kind is not 1. encodeJava uses kind as the number of bars to compare. For example, a
	 * ChartAlert with kind 3 under GREATER makes encodeJava emit a loop over three bars.
	 */
	private boolean showIntervalInSide(Operand side) {

		boolean showBars  = showBars();
		if(!showBars){
			// Ignore barsBack on cross over, entering, and exiting channel
			return false;
		}

		if(side instanceof StudyAlert){
			if(((StudyAlert)side).kind != 1){
				return true;
			}
		}else if(side instanceof ChartAlert){
			if(((ChartAlert)side).kind != 1){
				return true;
			}
		}
		return false;
	}

	/**
	 * Prefers the left side's instrument. If the left has none, the right side's is used even when
	 * it is null. setInstrument then copies the choice into both operands.
	 */
	private void updateInstrument(){
		if(leftSide != null && leftSide.getInstrument() != null){
			setInstrument(leftSide.getInstrument());
		}else if(rightSide != null){
			setInstrument(rightSide.getInstrument());
		}
	}


	/**
	 * Resets to -1, the unset value that getConditionDescription skips. It then takes the
	 * timestamp of the first series-like operand, checked in this order: a left function, study or
	 * chart operand; then the right one; then a band's upper bound; then its lower bound.
	 * Constants and quote operands leave -1.
	 */
	private void updateTimescale(){
		timeScale = -1;
		if(leftSide instanceof FunctionEntry){
			timeScale = ((FunctionEntry)leftSide).getSeries().getTimestamp();
		}else if(leftSide instanceof StudyAlert){
			timeScale = ((StudyAlert)leftSide).timestamp;
		}else if(leftSide instanceof ChartAlert){
			timeScale = ((ChartAlert)leftSide).timestamp;
		}else if(rightSide instanceof FunctionEntry){
			timeScale = ((FunctionEntry)rightSide).getSeries().getTimestamp();
		}else if(rightSide instanceof StudyAlert){
			timeScale = ((StudyAlert)rightSide).timestamp;
		}else if(rightSide instanceof ChartAlert){
			timeScale = ((ChartAlert)rightSide).timestamp;
		}else if(rightSide instanceof BandCondition){
			Operand side = ((BandCondition)rightSide).upper;
			if(side instanceof FunctionEntry){
				timeScale = ((FunctionEntry)side).getSeries().getTimestamp();
			}else if(side instanceof StudyAlert){
				timeScale = ((StudyAlert)side).timestamp;
			}else if(side instanceof ChartAlert){
				timeScale = ((ChartAlert)side).timestamp;
			}else{
				side = ((BandCondition)rightSide).lower;
				if(side instanceof FunctionEntry){
					timeScale = ((FunctionEntry)side).getSeries().getTimestamp();
				}else if(side instanceof StudyAlert){
					timeScale = ((StudyAlert)side).timestamp;
				}else if(side instanceof ChartAlert){
					timeScale = ((ChartAlert)side).timestamp;
				}
			}
		}
	}

	/**
	 * Builds the clone from copy() of each operand. The constructor recomputes instrument and
	 * timescale from those copies, so this object's instrument, timescale, chart field and default
	 * flag are written over them afterwards. setInstrument also passes the cloned instrument into
	 * the copied operands.
	 */
	@Override
	public Object clone() {
		ComplexConditionPart alert = new ComplexConditionPart(leftSide.copy(), sign, rightSide.copy(), abbreviation);
		alert.setInstrument((LabeledValue) instrument.clone());
		alert.timeScale = timeScale;
		alert.chartField = chartField;
		alert.isDefaultTimescale = isDefaultTimescale;
		return alert;
	}

	@Override
	public boolean constainsFunctions(){
		if(leftSide instanceof FunctionEntry){
			return true;
		}

		if(rightSide instanceof BandCondition){
			return ((BandCondition)rightSide).upper instanceof FunctionEntry ||
					((BandCondition)rightSide).lower instanceof FunctionEntry;
		}else{
			return rightSide instanceof FunctionEntry;
		}
	}

	/**
	 * Builds one operand's text for the alert value message. Booleans show their description.
	 * Levels use the pattern 0.00###, so 1.5 gives "1.50" and 1.23456789 gives "1.23457"
	 * (separator per default locale). Functions, quotes and series append a " [<<1>>]" placeholder
	 * that encodeJava later fills with the current value.
	 */
	public String descriptionFor(Operand side, boolean colored) {
		StringProvider strings = StudyServices.getStrings();
		StringBuffer sb = new StringBuffer();
		boolean hasNeutralValue = false; 

		if (side instanceof BooleanAlertValue) {
			sb.append(((BooleanAlertValue) side).getDescription());
		} else if (side instanceof DoubleLevel) {
			DecimalFormat decimalFormat = new DecimalFormat("0.00###");
			sb.append(decimalFormat.format(((DoubleLevel) side).value));
		} else if (side instanceof FunctionEntry) {
			sb.append(((FunctionEntry)side).getDescription());
			hasNeutralValue = true;
		} else if (side instanceof QuoteOperand) {
			sb.append(strings.getText("swsfields."+side.getField()));
			hasNeutralValue = true;
		} else if (side instanceof ChartAlert) {
			ChartAlert c = (ChartAlert) side;
			sb.append(strings.getText("alert.field." + side.getField()));
			// onlyForColored
			if(colored){
				if (c.kind == 1) {
					sb.append(" [" + c.count + "]");
				} else {
					sb.append(" [" + c.count + ", " + c.kind + "]");
				}
			}
			hasNeutralValue = !colored || (colored && c.kind == 1);
		} else if (side instanceof StudyAlert) {
			StudyAlert c = (StudyAlert) side;
			sb.append(c.getLabel());
			//onlyColored
			if(colored){
				if (c.kind == 1) {
					sb.append(" [" + c.count + "]");
				} else {
					sb.append(" [" + c.count + ", " + c.kind + "]");
				}
			}
			hasNeutralValue = !colored || (colored && c.kind == 1);
		} 

		// Function operands never show an offset line here; every other non-zero offset adds the
		// offset label, the value and a pips or percent unit.
		if (!(side instanceof FunctionEntry)) {
			// Append offset + offsetType
			if (side.getOffset() != 0) {
				if(!sb.toString().endsWith(" ")){
					sb.append(" ");
				}

				sb.append(strings.getText("alert.offset") + " " + NumberFormatter.format(side.getOffset()));

				if (OffsetType.PIPS.equals(side.getOffsetType())) {
					sb.append(strings.getText("alert.pips"));
				} else if (OffsetType.PERCENT.equals(side.getOffsetType())) {
					sb.append("%");
				}
				sb.append(" ");
			}
		}

		if (hasNeutralValue) {
			sb.append(" [<<1>>]");
		}

		// Every percent sign is doubled so that the text can serve as a String.format pattern in
		// encodeJava, including the "%" added for percent offsets.
		return sb.toString().replaceAll("%", "%%");
	}

	@Override
	public void destroy() {
		// Releases the base state first and then both operands.
		super.destroy();
		leftSide.destroy();
		rightSide.destroy();
	}

	/**
	 * Writes the five script pieces. Variable declarations come first. Init fetches study or chart
	 * series, deinit nulls them, and run reads current values and computes a boolean named after
	 * the abbreviation. The condition script formats "val_<abbreviation>". Each generated
	 * identifier ends with the abbreviation, so several conditions can share one script.
	 */
	@Override
	public void encodeJava(
			LabeledValue instrument,
			String instrumentName, 
			String exchangeName, 
			boolean timeStamp, 
			boolean inPlus, 
			boolean onlyScript) {

		String storedInstrument;
		String storedExchange;

		boolean sameInstrument = true;
		// The instruments count as different only when both are known and their name or value
		// differs. A null on either side counts as the same instrument.
		if (this.instrument != null && instrument != null && 
				(!this.instrument.getName().equals(instrument.getName()) || 
						!this.instrument.getValue().equals(instrument.getValue()))) {
			sameInstrument = false;			
		}

		// isChart is true when reading another instrument or when no chart field is set. In that
		// case series are read through ITERATOR(...) and the timestamp comes from the quote.
		boolean isChart = !sameInstrument || !isChartFieldDefined();

		if(sameInstrument){
			// For the script's own instrument, instrumentName is spliced in as code, with "^" and
			// the chart field added as a string literal. For another instrument a plain name is
			// built, and a name that already contains "^" is kept as it is.
			storedInstrument = isChartFieldDefined()? instrumentName+" + \"^"+chartField+"\"":instrumentName;
		}else{
			storedInstrument = isChartFieldDefined()? this.instrument.getName()+"^"+chartField:this.instrument.getName();
			if(this.instrument.getName().contains("^")){
				storedInstrument = this.instrument.getName();
			}
		}

		// Likewise, exchangeName is code for the same instrument, while another instrument's value
		// is used as the exchange text.
		storedExchange = sameInstrument?exchangeName:this.instrument.getValue();

		// Show offset only if set
		boolean leftHasOffset = leftSide.getOffset() != 0;
		boolean showBars = showBars();

		// left side
		String leftValue = "leftValue_"+abbreviation;
		String leftBool = "leftBool_"+abbreviation;
		String leftSeries = "leftSeries_"+abbreviation;

		// right side
		String rightValue = "rightValue_"+abbreviation;
		String rightBool = "rightBool_"+abbreviation;
		String rightSeries = "rightSeries_"+abbreviation;

		// band
		String upperBoundValue = "upperBound_"+abbreviation;
		String upperBoundSeries = "upperBoundSeries_"+abbreviation;
		String lowerBoundValue = "lowerBound_"+abbreviation;
		String lowerBoundSeries = "lowerBoundSeries_"+abbreviation;		

		// A side that is not a series reads bar 0 over one bar. A left StudyAlert takes count as
		// its first bar and kind as its bar count only when showBars allows ranges. A ChartAlert
		// always takes them.
		int leftFromBar = 0;
		int leftBarsBack = 1;
		StudyAlert leftStudyAlert = null;
		ChartAlert leftChartAlert = null;

		if (leftSide instanceof StudyAlert) {
			leftStudyAlert = (StudyAlert)leftSide;
			if(!showBars){
				leftFromBar = 0;
				leftBarsBack = 1;
			}else{
				leftFromBar = leftStudyAlert.count;
				leftBarsBack = leftStudyAlert.kind;

			}
		} else if (leftSide instanceof ChartAlert) {
			leftChartAlert = (ChartAlert) leftSide;
			leftFromBar = leftChartAlert.count;
			leftBarsBack = leftChartAlert.kind;
		}

		boolean isDoubleOnLeft = leftSide instanceof DoubleLevel;
		boolean isBoolOnLeft = leftSide instanceof BooleanAlertValue;
		boolean isStudyAlertOrChartAlertOnLeft = leftStudyAlert != null || leftSide instanceof ChartAlert;
		boolean isFunctionEntryOnLeft = leftSide instanceof FunctionEntry;

		// Show offset only if set
		boolean rightHasOffset = rightSide.getOffset() != 0;

		int rightFromBar = 0;
		int rightBarsBack = 1;

		StudyAlert rightStudyAlert = null;
		ChartAlert rightChartAlert = null;

		// A right StudyAlert keeps the 0 and 1 defaults unless showBars is true.
		if (rightSide instanceof StudyAlert) {
			rightStudyAlert = (StudyAlert)rightSide;
			if(showBars){
				rightFromBar = rightStudyAlert.count;
				rightBarsBack = rightStudyAlert.kind;
			}
		} else if (rightSide instanceof ChartAlert) {
			rightChartAlert = (ChartAlert) rightSide;
			rightFromBar = rightChartAlert.count;
			rightBarsBack = rightChartAlert.kind;
		}

		BandCondition band = null;
		// Incoperate band
		if(rightSide instanceof BandCondition){
			band = (BandCondition)rightSide;
		}

		boolean isDoubleOnRight = rightSide instanceof DoubleLevel;
		boolean isBoolOnRight = rightSide instanceof BooleanAlertValue;
		boolean isStudyAlertOrChartAlertOnRight = rightStudyAlert != null || rightSide instanceof ChartAlert;
		boolean isFunctionEntryOnRight = rightSide instanceof FunctionEntry;

		StringBuffer varsBuf = new StringBuffer();

		// Declares the left holder. A level starts at its constant. A boolean, literal or from a
		// boolean function, gets a boolean field. Anything else gets a double that starts as NaN,
		// which the run script treats as "no value". Study, chart and function sides also get a
		// series field that init fills.
		if (isDoubleOnLeft) {
			varsBuf.append("\n\r" + "private double " + leftValue + " = " + ((DoubleLevel) leftSide).value+";");
		} else if(isBoolOnLeft){
			varsBuf.append("\n\rprivate boolean "+leftBool+" = " +((BooleanAlertValue)leftSide).asText()+";");
		}else if(isFunctionEntryOnLeft){
			if(((FunctionEntry)leftSide).isBoolean()){
				varsBuf.append("\n\rprivate boolean "+leftBool+" = false;");
			}else{
				varsBuf.append("\n\rprivate double "+leftValue+" = Double.NaN;");
			}
			varsBuf.append("\n\rprivate ReadableStudySeries " + leftSeries + " = null;");
		}else{
			varsBuf.append("\n\r" + "private double " + leftValue + " = Double.NaN;");

			if(isStudyAlertOrChartAlertOnLeft){
				varsBuf.append("\n\r" + "private ReadableStudySeries " + leftSeries + " = null;");
			}
		}

		boolean showIntervalLeftSide = showIntervalInSide(leftSide);
		boolean showIntervalRightSide = showIntervalInSide(rightSide);

		boolean isFunctionUpperOrStudyAlertOrChartAlertOnRightUpper = false;
		boolean isFunctionLowerOrStudyAlertOrChartAlertOnRightLower = false;

		// Each band bound gets a double. A study or chart bound also gets a series field and sets
		// its flag. A function bound gets a series field without setting the flag.
		if(band != null){

			if(band.upper instanceof DoubleLevel){
				varsBuf.append("\n\r" + "private double " + upperBoundValue + " = " + ((DoubleLevel) band.upper).value+";");
			}else if(band.upper instanceof FunctionEntry){
				varsBuf.append("\n\r" + "private double " + upperBoundValue + " = Double.NaN;");
				varsBuf.append("\n\r" + "private ReadableStudySeries " + upperBoundSeries + " = null;");
			}else{
				isFunctionUpperOrStudyAlertOrChartAlertOnRightUpper = band.upper instanceof StudyAlert || band.upper instanceof ChartAlert;
				varsBuf.append("\n\r" + "private double " + upperBoundValue + " = Double.NaN;");

				if(isFunctionUpperOrStudyAlertOrChartAlertOnRightUpper){
					varsBuf.append("\n\r" + "private ReadableStudySeries " + upperBoundSeries + " = null;");
				}
			}

			if(band.lower instanceof DoubleLevel){
				varsBuf.append("\n\r" + "private double " + lowerBoundValue + " = " + ((DoubleLevel) band.lower).value+";");
			}else if(band.lower instanceof FunctionEntry){
				varsBuf.append("\n\r" + "private double " + lowerBoundValue + " = Double.NaN;");
				varsBuf.append("\n\r" + "private ReadableStudySeries " + lowerBoundSeries + " = null;");
			}else{
				isFunctionLowerOrStudyAlertOrChartAlertOnRightLower = band.lower instanceof StudyAlert ||
						band.lower instanceof ChartAlert;
				varsBuf.append("\n\r" + "private double " + lowerBoundValue + " = Double.NaN;");

				if(isFunctionLowerOrStudyAlertOrChartAlertOnRightLower){
					varsBuf.append("\n\r" + "private ReadableStudySeries " + lowerBoundSeries + " = null;");
				}
			}
		}else{
			// Define right side
			if (isDoubleOnRight) {
				varsBuf.append("\n\r" + "private double " + rightValue + " = " + ((DoubleLevel) rightSide).value+";");
			} else if(isBoolOnRight){
				varsBuf.append("\n\rprivate boolean "+rightBool+" = " +((BooleanAlertValue)rightSide).asText()+";");
			}else if(isFunctionEntryOnRight){
				if(((FunctionEntry)rightSide).isBoolean()){
					varsBuf.append("\n\rprivate boolean "+rightBool+" = false;");
				}else{
					varsBuf.append("\n\rprivate double "+rightValue+" = Double.NaN;");
				}
				varsBuf.append("\n\rprivate ReadableStudySeries " + rightSeries + " = null;");
			}else{
				varsBuf.append("\n\rprivate double "+rightValue+" = Double.NaN;");
				if(isStudyAlertOrChartAlertOnRight){
					varsBuf.append("\n\rprivate ReadableStudySeries " + rightSeries + " = null;");
				}
			}
		}

		// Declared only when a timestamp is requested; run fills it from the timeStamps series or
		// from the quote.
		if(timeStamp){
			varsBuf.append("\n\rprivate double timeStamp = Double.NaN;");
		}

		// Timestamps are read from a study's own series only under all of these conditions: a
		// timestamp is requested, the script's instrument is used with a chart field, and some
		// side or band bound is a study or chart series. Function sides do not count toward this.
		boolean useTimeStamps = timeStamp && !isChart && (isStudyAlertOrChartAlertOnLeft ||
				isStudyAlertOrChartAlertOnRight || 
				(band != null && (isFunctionUpperOrStudyAlertOrChartAlertOnRightUpper || 
				isFunctionLowerOrStudyAlertOrChartAlertOnRightLower)));

		if(useTimeStamps){
			varsBuf.append("\n\rprivate ReadableStudySeries timeStamps = null;");
		}

		variablesScript = varsBuf.toString();

		StringBuffer initBuf = new StringBuffer();
		// Arguments for CHART(...) and study formulas. They are code expressions for the script's
		// instrument and quoted literals otherwise, followed by the timescale. For example,
		// another instrument XYZ on exchange EX at timescale 5 gives "EX", "XYZ", 5.
		String paramsFirst = sameInstrument?""+storedExchange+", "+storedInstrument+", "+timeScale:"\""+storedExchange+"\", \""+storedInstrument+"\", "+timeScale;
		// left side
		if(isStudyAlertOrChartAlertOnLeft || isFunctionEntryOnLeft){
			String varLeftStudy  = "leftStudy_"+abbreviation;
			int index = 0;
			if(leftStudyAlert ==  null && 
					(!isFunctionEntryOnLeft || (isFunctionEntryOnLeft && !(((FunctionEntry)leftSide).getSeries() instanceof StudyAlert)))){
				initBuf.append("\n\rStudyData<?> " +varLeftStudy + " = CHART("+paramsFirst+");");
				index = isFunctionEntryOnLeft?((FunctionEntry)leftSide).getSeries().getField():leftSide.getField();
			}else{
				if(leftStudyAlert == null){
					leftStudyAlert = (StudyAlert)((FunctionEntry)leftSide).getSeries();
				}
				initBuf.append("\n\rStudyData<?> " +varLeftStudy + " = " + leftStudyAlert.studyInfo.toFormula(
						storedExchange, storedInstrument, timeScale, sameInstrument) + ";");
				index = leftStudyAlert.seriesIndex;
			}

			// With isChart, the study data is wrapped in ITERATOR(...) and no timestamps are taken
			// from it.
			if (!isChart) {
				initBuf.append("\n\r" + leftSeries + " = " +  varLeftStudy + ".getOutputSeries(" + index + ");");
				if(useTimeStamps){
					initBuf.append("\n\rtimeStamps" + " = " +  varLeftStudy + ".getTimeStamps();");
				}
			} else {
				initBuf.append("\n\r"+leftSeries + " = ITERATOR(" +  varLeftStudy + ").getOutputSeries(" + index + ");");
			}
		}

		// The right side follows the same rules as the left.
		if(isStudyAlertOrChartAlertOnRight || isFunctionEntryOnRight){
			String varRightStudy = "rightStudy_"+abbreviation;
			int index= 0;
			if(rightStudyAlert == null &&
					(!isFunctionEntryOnRight || (isFunctionEntryOnRight && !(((FunctionEntry)rightSide).getSeries() instanceof StudyAlert)))){
				initBuf.append("\n\rStudyData<?> " +varRightStudy + " = CHART("+paramsFirst+");");
				index = isFunctionEntryOnRight?((FunctionEntry)rightSide).getSeries().getField():rightSide.getField();				
			}else{
				if(rightStudyAlert == null){
					rightStudyAlert = (StudyAlert)((FunctionEntry)rightSide).getSeries();
				}
				initBuf.append("\n\rStudyData<?> " + varRightStudy + " = " + rightStudyAlert.studyInfo.toFormula(
						storedExchange, storedInstrument, timeScale, sameInstrument) + ";");
				index = rightStudyAlert.seriesIndex;
			}


			// The right study supplies timeStamps only when the left side has not already done so.
			if(!isStudyAlertOrChartAlertOnLeft && useTimeStamps){
				// No Left side StudyAlert
				initBuf.append("\n\rtimeStamps"  + " = " +  varRightStudy + ".getTimeStamps();");
			}

			if (!isChart) {
				initBuf.append("\n\r"+rightSeries + " = " +  varRightStudy + ".getOutputSeries(" + index + ");");
			} else {
				initBuf.append("\n\r"+rightSeries + " = ITERATOR(" +  varRightStudy + ").getOutputSeries(" + index + ");");
			}

		}else if(band != null){
			// Incoprate band
			if(isFunctionUpperOrStudyAlertOrChartAlertOnRightUpper){

				// A study bound uses its formula and series index. A bound that does not resolve
				// to a StudyAlert reads CHART(...) by its field.
				String varRightStudyUpperBand = "upperBoundStudy_"+abbreviation;
				int index= 0;

				Operand upper = band.upper;
				StudyAlert right = upper instanceof StudyAlert ? (StudyAlert) upper : 
					upper instanceof FunctionEntry ? 
							((FunctionEntry)upper).getSeries() instanceof StudyAlert ? 
									(StudyAlert)((FunctionEntry)upper).getSeries() : null:null;


				if(right == null){
					initBuf.append("\n\rStudyData<?> " +varRightStudyUpperBand + " = CHART("+paramsFirst+");");
					index= upper instanceof FunctionEntry?((FunctionEntry)upper).getSeries().getField():upper.getField();
				}else{
					initBuf.append("\n\rStudyData<?> " + varRightStudyUpperBand + " = " +right.studyInfo.toFormula(
							storedExchange, storedInstrument, timeScale, sameInstrument) + ";");
					index = right.seriesIndex;
				}

				if (!isChart) {
					initBuf.append("\n\r"+upperBoundSeries + " = " +  varRightStudyUpperBand + ".getOutputSeries(" + index + ");");
					// The upper bound supplies timestamps when the left side did not.
					if(!isStudyAlertOrChartAlertOnLeft && timeStamp){
						initBuf.append("\n\rtimeStamps"  + " = " +  varRightStudyUpperBand + ".getTimeStamps();");
					}
				} else {
					initBuf.append("\n\r"+upperBoundSeries + " = ITERATOR(" +  varRightStudyUpperBand + ").getOutputSeries(" + index + ");");
				}
			}

			if(isFunctionLowerOrStudyAlertOrChartAlertOnRightLower){

				String varRightStudyLowerBand = "lowerBoundStudy_"+abbreviation;
				int index = 0;

				Operand lower = band.lower;
				StudyAlert right = lower instanceof StudyAlert ? (StudyAlert) lower : 
					lower instanceof FunctionEntry ? 
							((FunctionEntry)lower).getSeries() instanceof StudyAlert ? 
									(StudyAlert)((FunctionEntry)lower).getSeries() : null:null;


				if(right == null){
					initBuf.append("\n\rStudyData<?> " + varRightStudyLowerBand + " = CHART("+paramsFirst+");");
					index = lower instanceof FunctionEntry?((FunctionEntry)lower).getSeries().getField():lower.getField();
				}else{
					initBuf.append("\n\rStudyData<?> " + varRightStudyLowerBand + " = " + right.studyInfo.toFormula(
							storedExchange, storedInstrument, timeScale, sameInstrument) + ";");			
					index = right.seriesIndex;
				}

				if (!isChart) {
					initBuf.append("\n\r"+lowerBoundSeries + " = " +  varRightStudyLowerBand + ".getOutputSeries(" + index + ");");
					// The lower bound supplies timestamps only when neither the left side nor the
					// upper bound did.
					if(!isStudyAlertOrChartAlertOnLeft && 
							!isFunctionUpperOrStudyAlertOrChartAlertOnRightUpper &&
							timeStamp){
						// No Left side StudyAlert
						initBuf.append("\n\rtimeStamps"  + " = " +  varRightStudyLowerBand + ".getTimeStamps();");
					}
				} else {
					initBuf.append("\n\r"+lowerBoundSeries + " = ITERATOR(" +  varRightStudyLowerBand + ").getOutputSeries(" + index + ");");
				}
			}
		}

		initScript = initBuf.toString();

		// Clears the series fields that init assigned. A function bound over a study also has its
		// declared series field nulled here.
		StringBuffer deintBuf = new StringBuffer();

		if(useTimeStamps){
			deintBuf.append("\n\rtimeStamps = null;");
		}

		if(isStudyAlertOrChartAlertOnLeft || isFunctionEntryOnLeft){
			deintBuf.append("\n\r"+leftSeries + " = null;");
		}

		if(isStudyAlertOrChartAlertOnRight || isFunctionEntryOnRight){
			deintBuf.append("\n\r"+rightSeries + " = null;");
		}else if(band != null){

			if(isFunctionUpperOrStudyAlertOrChartAlertOnRightUpper || 
					(band.upper instanceof FunctionEntry && ((FunctionEntry)band.upper).getSeries() instanceof StudyAlert)){
				deintBuf.append("\n\r"+upperBoundSeries + " = null;");
			}

			if(isFunctionLowerOrStudyAlertOrChartAlertOnRightLower || 
					(band.lower instanceof FunctionEntry && ((FunctionEntry)band.lower).getSeries() instanceof StudyAlert)){
				deintBuf.append("\n\r"+lowerBoundSeries + " = null;");
			}
		}

		deInitScript = deintBuf.toString();

		// Run script
		StringBuffer runBuf = new StringBuffer();
		// The timestamp is read before any values, from the study timestamps when useTimeStamps is
		// set and from the quote otherwise.
		if(timeStamp){
			if(useTimeStamps){
				runBuf.append("\n\rtimeStamp = timeStamps.value();");
			}else{
				runBuf.append("\n\rtimeStamp = QUOTE_D(TIME_STAMP);");
			}
		}


		// Series sides read bar leftFromBar. Functions are rendered by describeWith over their
		// series field. Quote operands read QUOTE_D by field. Levels and booleans keep their
		// declared initial value and get no statement.
		if (isStudyAlertOrChartAlertOnLeft) {
			runBuf.append("\n\r"+leftValue + " = " + leftSeries + ".value(" + leftFromBar + ");");
		} else if(isFunctionEntryOnLeft){
			FunctionEntry fe = (FunctionEntry)leftSide;
			if(fe.isBoolean()){
				runBuf.append("\n\r" + leftBool + " = " + fe.describeWith(leftSeries) +";");
			}else{
				runBuf.append("\n\r" + leftValue + " = " + fe.describeWith(leftSeries) +";");
			}
		}else if(!isDoubleOnLeft && !isBoolOnLeft){
			runBuf.append("\n\r" + leftValue + " = QUOTE_D((short)" + leftSide.getField() + ");");
		}

		if (isStudyAlertOrChartAlertOnRight) {
			runBuf.append("\n\r"+rightValue + " = " + rightSeries + ".value(" + rightFromBar + ");");
		} else if(isFunctionEntryOnRight){
			FunctionEntry fe = (FunctionEntry)rightSide;
			if(fe.isBoolean()){
				runBuf.append("\n\r"+rightBool + " = " + fe.describeWith(rightSeries)+";");
			}else{
				runBuf.append("\n\r"+rightValue + " = " + fe.describeWith(rightSeries)+";");
			}
		}else if(band != null){
			// Study and chart bounds always read the latest bar, 0. Other bounds follow the same
			// rules as a single right side.
			if(isFunctionUpperOrStudyAlertOrChartAlertOnRightUpper){
				runBuf.append("\n\r" + upperBoundValue + " = " + upperBoundSeries + ".value(0);");
			}else{
				if(band.upper instanceof FunctionEntry){
					runBuf.append("\n\r" + upperBoundValue + " = " + ((FunctionEntry)band.upper).describeWith(upperBoundSeries)+";");
				}else if(!(band.upper instanceof DoubleLevel) && !(band.upper instanceof BooleanAlertValue)){
					runBuf.append("\n\r" + upperBoundValue + " = QUOTE_D((short)" + band.upper.getField() + ");");
				}
			}

			if(isFunctionLowerOrStudyAlertOrChartAlertOnRightLower){
				runBuf.append("\n\r" + lowerBoundValue + " = " + lowerBoundSeries + ".value(0);");
			}else{
				if(band.lower instanceof FunctionEntry){
					runBuf.append("\n\r" + lowerBoundValue + " = " + ((FunctionEntry)band.lower).describeWith(lowerBoundSeries)+";");
				}else if(!(band.lower instanceof DoubleLevel) && !(band.lower instanceof BooleanAlertValue)){
					runBuf.append("\n\r" + lowerBoundValue + " = QUOTE_D((short)" + band.lower.getField() + ");");
				}
			}

		}else if(!isDoubleOnRight && !isBoolOnRight){
			runBuf.append("\n\r"+rightValue + " = QUOTE_D((short)" + rightSide.getField() + ");");
		}

		// Alert Value
		StringBuffer alertValue = new StringBuffer();
		// The condition starts as true for a boolean left side and as "left value is not NaN"
		// otherwise. Every branch below only ANDs more terms onto it.
		String condition = "\n\rboolean " + abbreviation +" = ";
		alertValue.append(condition);
		if (isBoolOnLeft || (isFunctionEntryOnLeft && ((FunctionEntry)leftSide).isBoolean())) {
			alertValue.append("true;");
		}else{
			alertValue.append("!Double.isNaN(" + leftValue + ");");
		}

		// Band operators become a call of the form sign(left, upper, lower), after both bounds are
		// required to be non-NaN. Study and chart sides pass their series instead of their current
		// value.
		if(band != null){

			alertValue.append((abbreviation + " = " + abbreviation  + " && !Double.isNaN(" + upperBoundValue));
			alertValue.append(") && ");
			alertValue.append("!Double.isNaN(" + lowerBoundValue);
			alertValue.append(") && ");
			alertValue.append(sign.getValue() + "(");
			alertValue.append( isStudyAlertOrChartAlertOnLeft?leftSeries : leftValue);
			alertValue.append( ", ");
			alertValue.append((isFunctionUpperOrStudyAlertOrChartAlertOnRightUpper? upperBoundSeries : upperBoundValue));
			alertValue.append( ", ");
			alertValue.append(((isFunctionLowerOrStudyAlertOrChartAlertOnRightLower? lowerBoundSeries : lowerBoundValue)));
			alertValue.append(");");

		}else if(sign == RelationalOperator.CROSSOVER ||
				sign == RelationalOperator.CROSSUP || sign == RelationalOperator.CROSSDOWN){
			alertValue.append(abbreviation + " = " + abbreviation  + "&& ");
			alertValue.append(sign.getValue() + "(");

			String leftName = isStudyAlertOrChartAlertOnLeft?leftSeries : leftValue;
			String rightName = isStudyAlertOrChartAlertOnRight?rightSeries : rightValue;
			alertValue.append( leftName + ", " + rightName);
			alertValue.append(");");
		}else if(showIntervalLeftSide || showIntervalRightSide){

			// Bar-range comparison. A loop over leftBarsBack bars, starting at leftFromBar,
			// re-reads the left value, requires it to be non-NaN, applies the offset and compares
			// it with the right. For example, fromBar 1 with barsBack 3 emits "for (int i=1; i<4;
			// i++)". The first failure breaks the loop, so the result holds only when every bar
			// passes.
			if(isStudyAlertOrChartAlertOnLeft){

				alertValue.append("\n\r for (int i="+leftFromBar+"; i<"+(leftFromBar+leftBarsBack)+"; i++) {");
				alertValue.append("\n\r "+leftValue + " = " + leftSeries + ".value(i);");
				alertValue.append("\n\r "+abbreviation + " = "+abbreviation + " && "+"!Double.isNaN("+leftValue+");");

				if(leftHasOffset){
					alertValue.append("\n\r if(!Double.isNaN("+leftValue+"))");
					alertValue.append("\n\r"+leftValue + " = " + leftValue + getOffsetText(leftSide, leftValue) + ";");
				}

				// When the right side is also a series, a nested loop compares each left bar
				// against each right bar in the right range.
				if (isStudyAlertOrChartAlertOnRight) {

					alertValue.append("\n\r for (int j="+rightFromBar+"; j<"+(rightFromBar+rightBarsBack)+"; j++) {");

					alertValue.append("\n\r "+rightValue + " = " + rightSeries + ".value(j);");
					alertValue.append("\n\r"+abbreviation + " = " + abbreviation + " && !Double.isNaN("+rightValue+");");

					if(rightHasOffset){
						alertValue.append("\n\r if(!Double.isNaN("+rightValue+"))");
						alertValue.append("\n\r"+rightValue + " = " + rightValue + getOffsetText(rightSide, rightValue) + ";");
					}

					alertValue.append("\n\r "+abbreviation + " = " + abbreviation +" && ("+leftValue + " "+sign.getValue()+" "+rightValue+");");
					alertValue.append("\n\r if(!"+abbreviation+") break;");

					alertValue.append("\n\r }");
				}else{
					alertValue.append("\n\r "+abbreviation + " = " + abbreviation + " && !Double.isNaN("+rightValue+");");
					if(rightHasOffset){
						// A non-series right value gets its offset only in the first iteration, so
						// the offset is not added again on later bars.
						alertValue.append("\n\r if(i=="+leftFromBar+" && !Double.isNaN("+rightValue+"))");
						alertValue.append("\n\r"+rightValue + " = " + rightValue + getOffsetText(rightSide, rightValue) + ";");
					}
					alertValue.append("\n\r "+abbreviation +" = "+abbreviation +" && ( "+leftValue + " "+sign.getValue()+" "+rightValue+");");
				}

				alertValue.append("\n\r if(!"+abbreviation+") break;");
				alertValue.append("\n\r }");
			}else{

				// Only the right side is a range here, so the left value read earlier is compared
				// against each bar in the right loop.
				alertValue.append("\n\r "+abbreviation + " = " + abbreviation + " && !Double.isNaN("+leftValue+");");

				if(leftHasOffset){
					alertValue.append("\n\r if(!Double.isNaN("+leftValue+"))");
					alertValue.append("\n\r"+leftValue + " = " + leftValue + getOffsetText(leftSide, leftValue) + ";");
				}

				if (isStudyAlertOrChartAlertOnRight) {

					alertValue.append("\n\r for (int j="+rightFromBar+"; j<"+(rightFromBar+rightBarsBack)+"; j++) {");

					alertValue.append("\n\r "+rightValue + " = " + rightSeries + ".value(j);");
					alertValue.append("\n\r "+abbreviation + " = " + abbreviation + " && !Double.isNaN("+rightValue+");");

					if(rightHasOffset){
						alertValue.append("\n\r if(!Double.isNaN("+rightValue+"))");
						alertValue.append("\n\r"+rightValue + " = " + rightValue + getOffsetText(rightSide, rightValue) + ";");
					}

					alertValue.append("\n\r "+abbreviation + " = " + abbreviation +" && ("+leftValue + " "+sign.getValue()+" "+rightValue+");");

					alertValue.append("\n\r if(!"+abbreviation+") break;");
					alertValue.append("\n\r }");

				}
			}
		} else {

			// Single-value comparison. Offsets are added to numeric values only, and boolean sides
			// are compared through their boolean fields. This yields "X = X && leftValue_X <op>
			// rightValue_X;" for abbreviation X.
			boolean isOnLeftFunctionBoolean = isBoolOnLeft || (isFunctionEntryOnLeft && ((FunctionEntry)leftSide).isBoolean());
			boolean isOnRightFunctionBoolean = isBoolOnRight || (isFunctionEntryOnRight && ((FunctionEntry)rightSide).isBoolean());

			if(!isOnLeftFunctionBoolean && leftHasOffset){
				alertValue.append("\n\r if(!Double.isNaN("+leftValue+"))");
				alertValue.append("\n\r" + leftValue + " = " + leftValue + getOffsetText(leftSide, leftValue) + ";");
			}

			if(!isOnRightFunctionBoolean && rightHasOffset){
				alertValue.append("\n\r if(!Double.isNaN("+rightValue+"))");
				alertValue.append("\n\r" + rightValue + " = " + rightValue + getOffsetText(rightSide, rightValue) + ";");
			}

			String op1 = isOnLeftFunctionBoolean?leftBool : leftValue;
			String op2 = isOnRightFunctionBoolean?rightBool : rightValue;
			alertValue.append("\n\r" + abbreviation + " = " + abbreviation  + " && " + op1 + " " + sign.getValue() + " " + op2 +";");
		}

		// The message from getAlertValueDescription becomes the format pattern, and its first
		// argument chooses strTrue or strFalse from the condition. Each placeholder present is
		// replaced with %b or %f, and its variable is appended as the next argument. Arguments go
		// in left, then upper and lower or right order, matching where the texts appear.
		String format = new String(getAlertValueDescription(inPlus, onlyScript))+", "+abbreviation+" ? strTrue: strFalse";

		if(format.indexOf("<<LEFT>>")!= -1){
			boolean isOnLeftBoolean = isBoolOnLeft || (isFunctionEntryOnLeft && ((FunctionEntry)leftSide).isBoolean());
			format = format.replaceAll("<<LEFT>>", isOnLeftBoolean?"%b":"%f") + ", "+(isOnLeftBoolean?leftBool:leftValue);
		}

		if(band != null){
			if(format.indexOf("<<UP>>")!= -1){
				format = format.replaceAll("<<UP>>", "%f") + ", "+upperBoundValue;
			}

			if(format.indexOf("<<DOWN>>")!= -1){
				format = format.replaceAll("<<DOWN>>", "%f") + ", "+lowerBoundValue;
			}
		}else if(format.indexOf("<<RIGHT>>")!= -1){
			boolean isOnRightBoolean = isBoolOnRight || (isFunctionEntryOnRight && ((FunctionEntry)rightSide).isBoolean());
			format = format.replaceAll("<<RIGHT>>", isOnRightBoolean?"%b":"%f") + ", "+(isOnRightBoolean?rightBool:rightValue);
		}

		// The comparison code is placed after the value reads, so it sees this run's values.
		runBuf.append(alertValue);
		runScript = runBuf.toString();

		// The formatted text is declared as "val_<abbreviation>".
		String valueAlert = "\n\rString val_"+abbreviation +" = String.format("+format+");";
		conditionScript = valueAlert;

	}

	@Override
	public boolean	equals(Object object) {
		if (this == object) {
			return true;
		}
		if (super.equals(object) && object instanceof ComplexConditionPart) {
			ComplexConditionPart alert = (ComplexConditionPart) object;
			if (leftSide != null && alert.leftSide != null) {
				if (!leftSide.equals(alert.leftSide)) {
					return false;
				}

				if (!sign.equals(alert.sign)) {
					return false;
				}

				return rightSide.equals(alert.rightSide);
			}
		}
		return false;
	}

	@Override
	public boolean evaluateExpression(double value, double value2) {

		if (leftSide instanceof FunctionEntry || rightSide instanceof FunctionEntry) {
			return false;
		}

		if (leftSide instanceof DoubleLevel) {
			if (rightSide.isConstant()) {
				return evaluate(((DoubleLevel) leftSide).getValue(), value2);
			}
		} else if (rightSide instanceof DoubleLevel) {
			double right = ((DoubleLevel) rightSide).getValue();
			if (leftSide.isConstant()) {
				return evaluate(value, right);
			}
		} else if (rightSide.isConstant() && leftSide.isConstant()) {
			return evaluate(value, value2);
		}

		return false;
	}

	/**
	 * Builds the format pattern that encodeJava completes. It starts with the base prefix. Next
	 * come the left text with <<1>> renamed to <<LEFT>>, the operator, and either the uncolored
	 * band bounds as <<UP>>/<<DOWN>> or the right text as <<RIGHT>>. It ends with a double quote.
	 * Left and right texts are always built in colored mode; the colored argument only affects the
	 * operator and the prefix.
	 */
	public String getAlertValueDescription(boolean inPlus, boolean colored) {

		StringBuffer sb = new StringBuffer(super.getAlertValueDescription(isSerie(), inPlus, colored));
		Operand side  = leftSide;
		String leftStr = descriptionFor(side,true);
		side = rightSide;
		leftStr = leftStr.replaceAll("<<1>>", "<<LEFT>>");
		sb.append(leftStr);
		sb.append(" " +NumberFormatter.format(sign,colored)+ " ");

		// Make sure we don't pass a band into this method
		if(side instanceof BandCondition){

			String upper = descriptionFor(((BandCondition)side).upper,false);
			upper = upper.replaceAll("<<1>>", "<<UP>>");
			String lower = descriptionFor(((BandCondition)side).lower,false);
			lower = lower.replaceAll("<<1>>", "<<DOWN>>");

			sb.append("["+" "+upper +" , "+ lower +" "+"]");
		}else{
			String stmp = descriptionFor(side,true);
			stmp = stmp.replaceAll("<<1>>", "<<RIGHT>>");
			sb.append(stmp);
		}

		sb.append("\"");
		return sb.toString();
	}

	@Override
	public String getConditionTitle() {

		Operand side = leftSide;
		StringProvider strings = StudyServices.getStrings();

		if (side instanceof ChartAlert) {
			return strings.getText("alert.field."+leftSide.getField());
		} else if (side instanceof FunctionEntry) {
			return ((FunctionEntry) side).getDescription();
		} else if (side instanceof DoubleLevel) {
			return strings.getText("alert.cond.value");
		} else if (side instanceof PriceCondition) {
			return strings.getText("swsfields."+leftSide.getField());
		} else if (side instanceof QuoteOperand) {
			return strings.getText("swsfields."+leftSide.getField());
		} else if (side instanceof StudyAlert) {
			return ((StudyAlert)side).getStudyName();
		}

		return null;
	}

	public Operand getLeftSide() {
		return leftSide;
	}

	public Operand getRightSide() {
		return rightSide;
	}

	public RelationalOperator getSign() {
		return sign;
	}

	@Override
	public boolean hasFromBarBarsBack() {

		if(showIntervalInSide(leftSide)){
			return true;
		}

		if(rightSide instanceof BandCondition){

			if(showIntervalInSide(((BandCondition)rightSide).upper)){
				return true;
			}

			if(showIntervalInSide(((BandCondition)rightSide).lower)){
				return true;
			}
		}else if(showIntervalInSide(rightSide)){
			return true;
		}

		return false;
	}

	@Override
	public boolean hasOffset(){
		if(leftSide.getOffset() != 0){
			return true;
		}

		if(rightSide instanceof BandCondition){
			if(((BandCondition)rightSide).upper.getOffset() != 0){
				return true;
			}
			if(((BandCondition)rightSide).lower.getOffset() != 0){
				return true;
			}
		}else if(rightSide.getOffset() != 0){
			return true;
		}

		return false;
	}
	
	@Override
	public boolean isEditable(){
		return leftSide.isEditable() && rightSide.isEditable();
	}

	/**
	 * Bands count as series only when they hold a chart condition. Otherwise an SeriesCondition on
	 * either side decides.
	 */
	public boolean isSerie() {
		// Reads the sides through the getters, so a subclass that overrides them changes this
		// result.
		Operand leftSide = getLeftSide();
		if (leftSide instanceof BandCondition) {
			if (((BandCondition) leftSide).containsCondition()) {
				return true;
			}
		}
		Operand rightSide = getRightSide();
		if (rightSide instanceof BandCondition) {
			if (((BandCondition) rightSide).containsCondition()) {
				return true;
			}
		}

		return leftSide instanceof SeriesCondition || rightSide instanceof SeriesCondition;
	}

	@Override
	public void save(Element element) {
		super.save(element);
		XmlUtils.setAttribute(element, "type", "condition");

		Element conditionElement = XmlUtils.addElement(element, "condition");
		XmlUtils.setAttribute(conditionElement, "sign", sign.getValue());

		// left side
		Element leftSideEle = XmlUtils.addElement(conditionElement, "left");
		leftSide.save(leftSideEle);

		// right side
		Element rightSideEle = XmlUtils.addElement(conditionElement, "right");
		rightSide.save(rightSideEle);
	}

	@Override
	public void setInstrument(LabeledValue instrument) {
		super.setInstrument(instrument);
		if(leftSide != null){
			leftSide.setInstrument(instrument);
		}
		if(rightSide != null){
			rightSide.setInstrument(instrument);
		}
	}

	/**
	 * Recomputes timescale and instrument, which may now come from the new right side, and pushes
	 * the instrument into both operands.
	 */
	public void setRightSide(Operand rhs) {
		rightSide = rhs;
		updateTimescale();
		updateInstrument();
	}

	@Override
	public void setTimeScale(long timeScale) {
		super.setTimeScale(timeScale);
		if(leftSide != null){
			leftSide.setTimeScale(timeScale);
		}
		if(rightSide != null){
			rightSide.setTimeScale(timeScale);
		}	
	}

	@Override
	public String toString() {
		return "ComplexConditionPart [leftSide=" + leftSide + ", sign=" + sign
				+ ", rightSide=" + rightSide + "]";
	}

}
