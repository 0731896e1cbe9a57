package unnamed;

import com.veldefen.alert.condition.ComplexAlertCondition;
import com.veldefen.alert.condition.ComplexConditionPart;
import com.veldefen.alert.condition.RelationalOperator;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Text forms of the alert conditions: numbers such as offsets, operators, whole complex
 * conditions, and the decimals an alert on a quoted instrument works with.
 */
public abstract class NumberFormatter {

    /**
     * Title stored with a condition that has none of its own. It is a placeholder, so editors
     * replace it with the formatted condition when the alert is shown again.
     */
    public static final String DEFAULT_TITLE = "${condition}";

    /**
     * Decimals used when no quoted price tells them, as the condition panels do without a chart.
     */
    public static final int DEFAULT_DECIMALS = 4;

    /**
     * Plain number text that also serves as a Java literal in generated alert code: '.' as
     * decimal separator, no grouping, no exponent, trailing zeros dropped. 2.5 gives "2.5", 15
     * gives "15", 0.0015 gives "0.0015".
     */
    public static String format(double value) {
        DecimalFormat decimalFormat = new DecimalFormat("0.##########", new DecimalFormatSymbols(Locale.US));
        return decimalFormat.format(value);
    }

    /**
     * The operator as shown to the user: the string "alert.operator.NAME" (e.g.
     * alert.operator.CROSSUP), or the operator's own text when there is none. Comparisons show
     * their signs, so ">" stays ">".
     */
    public static String format(RelationalOperator operator) {
        return format(operator, false);
    }

    /**
     * As format(operator); with html set, an operator without its own string gives its HTML form
     * ("&gt;" for GREATER), for text that ends up in the HTML alert content.
     */
    public static String format(RelationalOperator operator, boolean html) {
        StringProvider strings = StudyServices.getStrings();
        String text = strings != null ? strings.getText("alert.operator." + operator.name()) : null;
        if (text == null || text.length() == 0) {
            text = html ? operator.getHtmlValue() : operator.getValue();
        }
        return text;
    }

    /**
     * The condition as one line of text: each part abbreviation of the expression is replaced by
     * the part's description, AND/OR/NOT and any other token are kept, all joined by spaces.
     * Without an expression the parts are listed in order, separated by ", ".
     *
     * @param withInstruments true to name each part's instrument before it (alerts on several
     *                        instruments); false to name the condition's instrument and timescale
     *                        once, at the start: "EUR/USD (1 hour): ..."
     * @param withAbbreviations true to keep the "(C1) " abbreviation in front of each part
     */
    public static String format(ComplexAlertCondition condition, boolean withInstruments, boolean withAbbreviations) {
        StringBuffer sb = new StringBuffer();
        LabeledValue instrument = condition.getInstrument();
        if (!withInstruments && instrument != null) {
            sb.append(instrument.getDisplayName());
            long timeScale = condition.getTimeScale();
            if (timeScale > 0 && StudyServices.getStrings() != null) {
                sb.append(" (" + StudyServices.getStrings().getText("alert.timescale." + timeScale) + ")");
            }
            sb.append(": ");
        }

        Map<String, String> partTexts = new HashMap<String, String>();
        List<IndicatorDefinition> parts = condition.getConditions();
        StringBuffer allParts = new StringBuffer();
        for (IndicatorDefinition part : parts) {
            String text = describePart(part, withInstruments, withAbbreviations);
            partTexts.put(part.getAbbreviation(), text);
            if (allParts.length() > 0) {
                allParts.append(", ");
            }
            allParts.append(text);
        }

        List<String> expression = condition.getExpression();
        if (expression == null || expression.isEmpty()) {
            sb.append(allParts);
        } else {
            boolean first = true;
            for (String token : expression) {
                if (!first) {
                    sb.append(" ");
                }
                first = false;
                String text = partTexts.get(token);
                sb.append(text != null ? text : token);
            }
        }
        return sb.toString();
    }

    /**
     * Decimals of an alert on the given instrument, from the prices quoted for it (the labels of
     * fields 10 and 11): the most fraction digits any of them shows; a price showing none gets
     * QuoteFieldFormatting's size rule (8 below 0.00001, 5 below 10, else 3). Without a usable price
     * it is DEFAULT_DECIMALS.
     */
    public static int resolveDecimals(LabeledValue symbol, String... labels) {
        int decimals = -1;
        if (labels != null) {
            for (String label : labels) {
                if (label == null || Double.isNaN(QuoteFieldFormatting.parseDoubleOrNaN(label))) {
                    continue;
                }
                String text = label.trim();
                int dot = text.indexOf('.');
                int digits = dot == -1 ? 0 : text.length() - dot - 1;
                decimals = Math.max(decimals, QuoteFieldFormatting.resolveDecimals(null, digits, text));
            }
        }
        return decimals == -1 ? DEFAULT_DECIMALS : decimals;
    }

    private static String describePart(IndicatorDefinition part, boolean withInstrument, boolean withAbbreviation) {
        String text;
        if (part instanceof ComplexConditionPart) {
            text = ((ComplexConditionPart) part).getConditionDescription(null, null, null, withAbbreviation);
        } else if (part instanceof PatternAlertCondition) {
            text = ((PatternAlertCondition) part).describe(withAbbreviation);
        } else {
            text = part.getConditionTitle();
            if (withAbbreviation) {
                text = "(" + part.getAbbreviation() + ") " + text;
            }
        }
        if (withInstrument && part.getInstrument() != null) {
            text = part.getInstrument().getDisplayName() + ": " + text;
        }
        return text;
    }
}
