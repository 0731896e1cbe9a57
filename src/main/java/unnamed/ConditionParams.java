/*
 * Turns the flat Bundle that describes an alert condition into a name-keyed map that resolve can
 * look up by reference. fromBundle reads each known key with the Bundle getter for its type, so an
 * absent key gives null for strings, false for booleans and zero for numbers, converts four level
 * strings to doubles, and stores the values under the same key names in a new instance. The
 * instance fromBundle is called on keeps its own map unchanged. isChannelOperator separately tells
 * whether an operator sign names one of the four channel operators.
 */
package unnamed;

import android.os.Bundle;

import com.veldefen.alert.condition.RelationalOperator;

import java.util.HashMap;

/**
 * Bundle params를 파싱한다.
 */
public class ConditionParams implements ValueResolver {

	/**
	 * Raw map from reference name to value, with primitives boxed; put writes it, resolve reads
	 * it, and a second put under the same name replaces the first value.
	 */
	public HashMap values;

	public ConditionParams() {
		this.values = new HashMap();
	}

	@Override
	public Object resolve(String ref) {
		// Returns null both for a name never put and for one stored with a null value, such as a
		// string key missing from the Bundle.
		return values.get(ref);
	}

	public void put(String ref, Object value) {
		values.put(ref, value);
	}

	/**
	 * Expects a non-null Bundle; the Bundle getters return their type's default for a missing key
	 * or one stored under another type, so only the level parsing below can throw.
	 */
	public ConditionParams fromBundle(Bundle params) {
		String quoteSymbol = params.getString("quoteSymbol");

		// Pattern settings: a missing isPattern reads as false and the bar counts as 0.
		boolean isPattern = params.getBoolean("isPattern");
		String patternName = params.getString("patternName");
		String patternChartType = params.getString("patternChartType");
		int patternFromBar = params.getInt("patternFromBar");
		int patternBarsBack = params.getInt("patternBarsBack");

		String conditionText = params.getString("conditionText");
		int leftOperandPriceField = params.getInt("leftOperandPriceField");
		String operatorSign = params.getString("operatorSign");
		// Read with getLong, so the timescale must be stored as a long; an int under this key
		// reads as 0.
		long timescale = params.getLong("timescale");
		boolean defaultTimescale = params.getBoolean("defaultTimescale");
		params.getBoolean("isEdit");
		String editedCondAbb = params.getString("editedCondAbb");

		// Side types stay as strings, null when absent.
		String leftSideType = params.getString("leftSideType");
		String rightSideType = params.getString("rightSideType");

		// Each of the left, right, upper and lower sides has the same four ints: study condition
		// info id, output series index, from-bar and bars-back; the left side's series key is
		// plain outputIndexSerie.
		int leftStudyConditionInfoId = params.getInt("leftStudyConditionInfoId");
		int outputIndexSerie = params.getInt("outputIndexSerie");
		int leftFromBar = params.getInt("leftFromBar");
		int leftBarsBack = params.getInt("leftBarsBack");

		int rightStudyConditionInfoId = params.getInt("rightStudyConditionInfoId");
		int rightOutputIndexSerie = params.getInt("rightOutputIndexSerie");
		int rightFromBar = params.getInt("rightFromBar");
		int rightBarsBack = params.getInt("rightBarsBack");

		int upperStudyConditionInfoId = params.getInt("upperStudyConditionInfoId");
		int upperOutputIndexSerie = params.getInt("upperOutputIndexSerie");
		int upperFromBar = params.getInt("upperFromBar");
		int upperBarsBack = params.getInt("upperBarsBack");

		int lowerStudyConditionInfoId = params.getInt("lowerStudyConditionInfoId");
		int lowerOutputIndexSerie = params.getInt("lowerOutputIndexSerie");
		int lowerFromBar = params.getInt("lowerFromBar");
		int lowerBarsBack = params.getInt("lowerBarsBack");

		// Offset type and value for each side, 0 and 0.0 when absent.
		int leftOffsetType = params.getInt("leftOffsetType");
		int rightOffsetType = params.getInt("rightOffsetType");
		int upperOffsetType = params.getInt("upperOffsetType");
		int lowerOffsetType = params.getInt("lowerOffsetType");

		double leftOffsetValue = params.getDouble("leftOffsetValue");
		double rightOffsetValue = params.getDouble("rightOffsetValue");
		double upperOffsetValue = params.getDouble("upperOffsetValue");
		double lowerOffsetValue = params.getDouble("lowerOffsetValue");

		// Upper and lower bound types are kept as strings, null when absent.
		String upperBoundType = params.getString("upperBoundType");
		String lowerBoundType = params.getString("lowerBoundType");

		int rightOperandPriceField = params.getInt("rightOperandPriceField");
		int upperOperandPriceField = params.getInt("upperOperandPriceField");
		int lowerOperandPriceField = params.getInt("lowerOperandPriceField");

		int leftOperandChartField = params.getInt("leftOperandChartField");
		int rightOperandChartField = params.getInt("rightOperandChartField");
		int upperOperandChartField = params.getInt("upperOperandChartField");
		int lowerOperandChartField = params.getInt("lowerOperandChartField");

		// Operand as Function
		int leftOperandFunctionStudyCondInfoId = params.getInt("leftOperandFunctionStudyCondInfoId");
		// Function operand keys exist only for the left, upper and lower sides; no right-side set
		// is read or stored.
		int upperOperandFunctionStudyCondInfoId = params.getInt("upperOperandFunctionStudyCondInfoId");
		int lowerOperandFunctionStudyCondInfoId = params.getInt("lowerOperandFunctionStudyCondInfoId");
		int leftOperandFunctionStudyIndexSerie = params.getInt("leftOperandFunctionStudyIndexSerie");
		int upperOperandFunctionStudyIndexSerie = params.getInt("upperOperandFunctionStudyIndexSerie");
		int lowerOperandFunctionStudyIndexSerie = params.getInt("lowerOperandFunctionStudyIndexSerie");

		String leftOperandFunctionName = params.getString("leftOperandFunctionName");
		String upperOperandFunctionName = params.getString("upperOperandFunctionName");
		String lowerOperandFunctionName = params.getString("lowerOperandFunctionName");

		int leftOperandFunctionBarsBack = params.getInt("leftOperandFunctionBarsBack");
		int upperOperandFunctionBarsBack = params.getInt("upperOperandFunctionBarsBack");
		int lowerOperandFunctionBarsBack = params.getInt("lowerOperandFunctionBarsBack");
		int leftOperandFunctionFromBar = params.getInt("leftOperandFunctionFromBar");
		int upperOperandFunctionFromBar = params.getInt("upperOperandFunctionFromBar");
		int lowerOperandFunctionFromBar = params.getInt("lowerOperandFunctionFromBar");

		int leftOperandFunctionOffsetType = params.getInt("leftOperandFunctionOffsetType");
		int upperOperandFunctionOffsetType = params.getInt("upperOperandFunctionOffsetType");
		int lowerOperandFunctionOffsetType = params.getInt("lowerOperandFunctionOffsetType");
		double leftOperandFunctionOffsetValue = params.getDouble("leftOperandFunctionOffsetValue");
		double upperOperandFunctionOffsetValue = params.getDouble("upperOperandFunctionOffsetValue");
		double lowerOperandFunctionOffsetValue = params.getDouble("lowerOperandFunctionOffsetValue");

		// getBoolean returns a primitive, so these boxed Booleans are never null; a missing key
		// gives false.
		Boolean leftOperandFunctionIsChart = params.getBoolean("leftOperandFunctionIsChart");
		Boolean upperOperandFunctionIsChart = params.getBoolean("upperOperandFunctionIsChart");
		Boolean lowerOperandFunctionIsChart = params.getBoolean("lowerOperandFunctionIsChart");

		int leftOperandFunctionChartField = params.getInt("leftOperandFunctionChartField");
		int upperOperandFunctionChartField = params.getInt("upperOperandFunctionChartField");
		int lowerOperandFunctionChartField = params.getInt("lowerOperandFunctionChartField");

		// A null or blank string maps to 0 here. Any other non-numeric string reaches Double.parseDouble and
		// throws NumberFormatException out of this method; the same applies to the lower level
		// below.
		String rightOperandUpperLevelStr = params.getString("rightOperandUpperLevel");
		// For example, "1.25" becomes 1.25, while null or "" becomes 0.
		double rightOperandUpperLevel = !StringUtils3.isBlank(rightOperandUpperLevelStr)
			? Double.parseDouble(rightOperandUpperLevelStr) : 0;

		String rightOperandLowerLevelStr = params.getString("rightOperandLowerLevel");
		double rightOperandLowerLevel = !StringUtils3.isBlank(rightOperandLowerLevelStr)
			? Double.parseDouble(rightOperandLowerLevelStr) : 0;

		// As with the two levels above, a string that StringUtils.isBlank accepts also maps to 0.
		// Any other non-numeric text still throws NumberFormatException.
		String rightOperandLevelStr = params.getString("rightOperandLevel");
		double rightOperandLevel = !StringUtils3.isBlank(rightOperandLevelStr)
			? Double.parseDouble(rightOperandLevelStr) : 0;

		String leftOperandLevelStr = params.getString("leftOperandLevel");
		double leftOperandLevel = !StringUtils3.isBlank(leftOperandLevelStr)
			? Double.parseDouble(leftOperandLevelStr) : 0;

		// Copied through unchanged as a string.
		String templateInstrumentSide = params.getString("templateInstrumentSide");

		isChannelOperator(operatorSign);

		// Results go into a fresh instance, not this one, so callers must use the returned object;
		// two calls give two independent maps.
		ConditionParams context = new ConditionParams();
		// Every key is written even when its value is a default, so on the result resolve returns
		// null only for unknown names or string values missing from the Bundle.
		context.put("quoteSymbol", quoteSymbol);

		context.put("isPattern", isPattern);
		context.put("patternName", patternName);
		context.put("patternChartType", patternChartType);
		context.put("patternFromBar", patternFromBar);
		context.put("patternBarsBack", patternBarsBack);

		context.put("conditionText", conditionText);
		context.put("leftOperandPriceField", leftOperandPriceField);
		context.put("rightOperandPriceField", rightOperandPriceField);
		context.put("upperOperandPriceField", upperOperandPriceField);
		context.put("lowerOperandPriceField", lowerOperandPriceField);
		context.put("leftOperandChartField", leftOperandChartField);
		context.put("rightOperandChartField", rightOperandChartField);
		context.put("upperOperandChartField", upperOperandChartField);
		context.put("lowerOperandChartField", lowerOperandChartField);
		context.put("operatorSign", operatorSign);
		// timescale is boxed as a Long and defaultTimescale as a Boolean, so a consumer casting
		// the resolved value must use those types.
		context.put("timescale", timescale);
		context.put("defaultTimescale", defaultTimescale);

		context.put("leftSideType", leftSideType);
		context.put("rightSideType", rightSideType);

		context.put("leftStudyConditionInfoId", leftStudyConditionInfoId);
		context.put("outputIndexSerie", outputIndexSerie);
		context.put("leftFromBar", leftFromBar);
		context.put("leftBarsBack", leftBarsBack);

		context.put("rightStudyConditionInfoId", rightStudyConditionInfoId);
		context.put("rightOutputIndexSerie", rightOutputIndexSerie);
		context.put("rightFromBar", rightFromBar);
		context.put("rightBarsBack", rightBarsBack);

		context.put("upperBoundType", upperBoundType);
		context.put("lowerBoundType", lowerBoundType);
		context.put("upperStudyConditionInfoId", upperStudyConditionInfoId);
		context.put("upperOutputIndexSerie", upperOutputIndexSerie);
		context.put("upperFromBar", upperFromBar);
		context.put("upperBarsBack", upperBarsBack);

		context.put("lowerStudyConditionInfoId", lowerStudyConditionInfoId);
		context.put("lowerOutputIndexSerie", lowerOutputIndexSerie);
		context.put("lowerFromBar", lowerFromBar);
		context.put("lowerBarsBack", lowerBarsBack);

		context.put("leftOffsetType", leftOffsetType);
		context.put("rightOffsetType", rightOffsetType);
		context.put("upperOffsetType", upperOffsetType);
		context.put("lowerOffsetType", lowerOffsetType);

		context.put("leftOffsetValue", leftOffsetValue);
		context.put("rightOffsetValue", rightOffsetValue);
		context.put("upperOffsetValue", upperOffsetValue);
		context.put("lowerOffsetValue", lowerOffsetValue);
		// The four levels are stored as Double values, not as their original strings; blank input
		// appears here as 0.0.
		context.put("rightOperandUpperLevel", rightOperandUpperLevel);
		context.put("rightOperandLowerLevel", rightOperandLowerLevel);
		context.put("rightOperandLevel", rightOperandLevel);
		context.put("leftOperandLevel", leftOperandLevel);
		// Copied as a string, null when absent.
		context.put("editedCondAbb", editedCondAbb);

		context.put("templateInstrumentSide", templateInstrumentSide);

		context.put("leftOperandFunctionStudyCondInfoId", leftOperandFunctionStudyCondInfoId);
		context.put("upperOperandFunctionStudyCondInfoId", upperOperandFunctionStudyCondInfoId);
		context.put("lowerOperandFunctionStudyCondInfoId", lowerOperandFunctionStudyCondInfoId);
		context.put("leftOperandFunctionStudyIndexSerie", leftOperandFunctionStudyIndexSerie);
		context.put("upperOperandFunctionStudyIndexSerie", upperOperandFunctionStudyIndexSerie);
		context.put("lowerOperandFunctionStudyIndexSerie", lowerOperandFunctionStudyIndexSerie);
		context.put("leftOperandFunctionName", leftOperandFunctionName);
		context.put("upperOperandFunctionName", upperOperandFunctionName);
		context.put("lowerOperandFunctionName", lowerOperandFunctionName);
		context.put("leftOperandFunctionBarsBack", leftOperandFunctionBarsBack);
		context.put("upperOperandFunctionBarsBack", upperOperandFunctionBarsBack);
		context.put("lowerOperandFunctionBarsBack", lowerOperandFunctionBarsBack);
		context.put("leftOperandFunctionFromBar", leftOperandFunctionFromBar);
		context.put("upperOperandFunctionFromBar", upperOperandFunctionFromBar);
		context.put("lowerOperandFunctionFromBar", lowerOperandFunctionFromBar);
		context.put("leftOperandFunctionOffsetType", leftOperandFunctionOffsetType);
		context.put("upperOperandFunctionOffsetType", upperOperandFunctionOffsetType);
		context.put("lowerOperandFunctionOffsetType", lowerOperandFunctionOffsetType);
		context.put("leftOperandFunctionOffsetValue", leftOperandFunctionOffsetValue);
		context.put("upperOperandFunctionOffsetValue", upperOperandFunctionOffsetValue);
		context.put("lowerOperandFunctionOffsetValue", lowerOperandFunctionOffsetValue);
		// Stored as Boolean, false when absent.
		context.put("leftOperandFunctionIsChart", leftOperandFunctionIsChart);
		context.put("upperOperandFunctionIsChart", upperOperandFunctionIsChart);
		context.put("lowerOperandFunctionIsChart", lowerOperandFunctionIsChart);
		context.put("leftOperandFunctionChartField", leftOperandFunctionChartField);
		context.put("upperOperandFunctionChartField", upperOperandFunctionChartField);
		context.put("lowerOperandFunctionChartField", lowerOperandFunctionChartField);


		// The returned map is the only place the parsed values are kept.
		return context;
	}

	public final boolean isChannelOperator(String operatorSign) {
		// A null sign returns false before RelationalOperator.fromValue is reached.
		if (operatorSign == null) {
			return false;
		}

		// The outcome rests on what fromValue returns; only the four channel constants below make
		// this method true.
		RelationalOperator operator = RelationalOperator.fromValue(operatorSign);

		// Entering, exiting, inside and outside channel all count; any other value from fromValue
		// gives false.
		return operator == RelationalOperator.ENTERING_CHANNEL ||
			operator == RelationalOperator.EXITING_CHANNEL ||
			operator == RelationalOperator.INSIDE_CHANNEL ||
			operator == RelationalOperator.OUTSIDE_CHANNEL;
	}
}
