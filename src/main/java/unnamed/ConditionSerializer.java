/*
 * Converts alert condition records to and from one pipe-separated string. Each field is followed
 * by '|', and the encoder drops the final one. encodeAlertRecord writes one of three layouts: a
 * "JAVA" layout for script-based complex conditions, a "STDY" study layout, and an "I" layout for
 * price and trailing-stop conditions. decodeAlertRecord walks the split tokens with a moving
 * index, reading the same markers. Optional blocks are recognised by their leading token: SHOW, NT
 * with a timestamp, TS with a time scale, the mode triple, TO and CID with a label.
 */
package unnamed;

import com.veldefen.alert.condition.ComplexAlertCondition;

import java.util.ArrayList;
import java.util.List;

public abstract class ConditionSerializer {
    /**
     * Writes the 'I' block as marker, field number, instrument name, display name and value, each
     * followed by '|'. The decoder's "I" branches read them back in this order (field, name,
     * displayName, value).
     */
    public static void appendInstrumentFields(final Adjustment adjustment, final StringBuffer buffer) {
        final LabeledValue leftField = adjustment.getInstrument();
        buffer.append('I');
        buffer.append("|");
        buffer.append(adjustment.getField());
        buffer.append("|");
        buffer.append(leftField.getName());
        buffer.append("|");
        buffer.append(leftField.getDisplayName());
        buffer.append("|");
        buffer.append(leftField.getValue());
        buffer.append("|");
    }

    /**
     * Builds the header and body into one buffer. For example, a PriceCondition with show=true,
     * timestamp 5.0, mode -1 and no label gives
     * "SHOW|NT|5.0|I|<field>|<name>|<display>|<value>|<operator>|<price>". The trailing '|' is
     * removed at the end.
     */
    public static String encodeAlertRecord(final AlertConditionRecord record, final boolean show) {
        final StringBuffer stringBuffer = new StringBuffer();
        final AlertConditionBase data = record.getData();
        if (data instanceof ComplexAlertCondition) {
            final ComplexAlertCondition complexAlertCondition = (ComplexAlertCondition)data;
            // Its return value is not used; the call is made before the two getters below read
            // from the same condition.
            complexAlertCondition.encodeJava();
            stringBuffer.append("JAVA|");
            String showPrefix;
            // The SHOW token is optional; the decoder checks for it first, or second after JAVA.
            if (show) {
                showPrefix = "SHOW|";
            }
            else {
                showPrefix = "";
            }
            stringBuffer.append(showPrefix);
            final double timestamp = record.getTimestamp();
            // A timestamp of exactly -1.0 omits the NT block, so decoding never calls setTimestamp
            // for such a record.
            if (timestamp != -1.0) {
                stringBuffer.append("NT");
                stringBuffer.append("|");
                stringBuffer.append(timestamp);
                stringBuffer.append("|");
            }
            stringBuffer.append(complexAlertCondition.getConditionInstrumentAndTSWithTocken("|"));
            final String label = record.getLabel();
            // Both null and empty labels skip the CID block; here it sits between the instrument
            // tokens and the script text.
            if (label != null && label.length() > 0) {
                stringBuffer.append("CID");
                stringBuffer.append("|");
                stringBuffer.append(record.getLabel());
                stringBuffer.append("|");
            }
            stringBuffer.append(complexAlertCondition.getComplexConditionWithTocken("|"));
        }
        else {
            // Outside the JAVA layout, the order is SHOW, NT, the condition body, then CID last.
            String showPrefix2;
            if (show) {
                showPrefix2 = "SHOW|";
            }
            else {
                showPrefix2 = "";
            }
            stringBuffer.append(showPrefix2);
            final double timestamp2 = record.getTimestamp();
            if (timestamp2 != -1.0) {
                stringBuffer.append("NT");
                stringBuffer.append("|");
                stringBuffer.append(timestamp2);
                stringBuffer.append("|");
            }
            if (data instanceof StudyAlert) {
                final StudyAlert studyAlert = (StudyAlert)data;
                // The study key is built by the study alert itself; the STDY branch of the decoder
                // reads its study and instrument tokens.
                stringBuffer.append(studyAlert.buildKey("|"));
                final Adjustment parent = ((StudyAlert)data).getParent();
                // A price parent adds operator, price and time scale; the decoder's STDY price
                // branch reads the token after the price as the study code.
                if (parent instanceof PriceCondition) {
                    final PriceCondition priceCondition = (PriceCondition)parent;
                    stringBuffer.append(priceCondition.getOperatorSymbol());
                    stringBuffer.append("|");
                    stringBuffer.append(priceCondition.getPrice());
                    stringBuffer.append("|");
                    stringBuffer.append(studyAlert.getTimeScale());
                    stringBuffer.append("|");
                }
                else if (parent instanceof TrailingStopCondition) {
                    final TrailingStopCondition trailingStopCondition = (TrailingStopCondition)parent;
                    // The literal T stands where a price condition writes its operator, so the
                    // decoder's conditionType check tells the two apart.
                    stringBuffer.append('T');
                    stringBuffer.append("|");
                    stringBuffer.append(trailingStopCondition.getConditionText());
                    stringBuffer.append("|");
                    stringBuffer.append(trailingStopCondition.getStartValue());
                    stringBuffer.append("|");
                    stringBuffer.append(trailingStopCondition.getReferencePrice());
                    stringBuffer.append("|");
                    stringBuffer.append(trailingStopCondition.getBoundaryLevel());
                    stringBuffer.append("|");
                    stringBuffer.append(trailingStopCondition.getConditionCode());
                    stringBuffer.append("|");
                }
                // A mode of -1 means no adjustment, so the three mode tokens (mode name, sign
                // code, value) are written only for other modes.
                if (parent.getMode() != -1) {
                    stringBuffer.append(parent.getModeName());
                    stringBuffer.append("|");
                    stringBuffer.append(parent.getSignCode());
                    stringBuffer.append("|");
                    stringBuffer.append(parent.getValue());
                    stringBuffer.append("|");
                }
            }
            else if (data instanceof Adjustment) {
                final Adjustment adjustment = (Adjustment)data;
                if (adjustment instanceof PriceCondition) {
                    final PriceCondition priceCondition2 = (PriceCondition)adjustment;
                    // Price conditions reuse the shared instrument block, then add operator and
                    // price.
                    appendInstrumentFields(priceCondition2, stringBuffer);
                    stringBuffer.append(priceCondition2.getOperatorSymbol());
                    stringBuffer.append("|");
                    stringBuffer.append(priceCondition2.getPrice());
                    stringBuffer.append("|");
                }
                else if (adjustment instanceof TrailingStopCondition) {
                    final TrailingStopCondition trailingStopCondition2 = (TrailingStopCondition)adjustment;
                    // Trailing stops write the same instrument block, then T, text, start value,
                    // reference price, boundary level and condition code.
                    appendInstrumentFields(trailingStopCondition2, stringBuffer);
                    stringBuffer.append('T');
                    stringBuffer.append("|");
                    stringBuffer.append(trailingStopCondition2.getConditionText());
                    stringBuffer.append("|");
                    stringBuffer.append(trailingStopCondition2.getStartValue());
                    stringBuffer.append("|");
                    stringBuffer.append(trailingStopCondition2.getReferencePrice());
                    stringBuffer.append("|");
                    stringBuffer.append(trailingStopCondition2.getBoundaryLevel());
                    stringBuffer.append("|");
                    stringBuffer.append(trailingStopCondition2.getConditionCode());
                    stringBuffer.append("|");
                }
                if (adjustment.getMode() != -1) {
                    stringBuffer.append(adjustment.getModeName());
                    stringBuffer.append("|");
                    stringBuffer.append(adjustment.getSignCode());
                    stringBuffer.append("|");
                    stringBuffer.append(adjustment.getValue());
                    stringBuffer.append("|");
                }
            }
            // Here the label comes after the body; the decoder checks for CID once the body tokens
            // are consumed.
            final String label2 = record.getLabel();
            if (label2 != null && label2.length() > 0) {
                stringBuffer.append("CID");
                stringBuffer.append("|");
                stringBuffer.append(record.getLabel());
                stringBuffer.append("|");
            }
        }
        // drop the trailing separator
        if (stringBuffer.charAt(stringBuffer.length() - 1) == "|".charAt(0)) {
            return stringBuffer.substring(0, stringBuffer.length() - 1);
        }
        return stringBuffer.toString();
    }

    // Parses the pipe-separated form written by encodeAlertRecord; returns null on malformed input.
    public static AlertConditionRecord decodeAlertRecord(final String s) {
        // Any exception in parsing, such as an out-of-range token index or an unparsable number,
        // is printed and turns into a null result.
        try {
            final AlertConditionRecord timedRecord2 = new AlertConditionRecord();
            // String.split takes a regex, so the pipe is escaped; trailing empty tokens are
            // dropped by split.
            String[] split = s.split("\\|");
            String token = split[0];
            int index;
            if ("JAVA".equals(token)) {
                try {
                    // The header is re-split without the script text. The character just before
                    // the marker, the separator, is cut off as well, so script pipes do not shift
                    // the token indices.
                    final String substring = s.substring(0, s.indexOf("// ---------------------------- SCRIPT LOGIC ---------------------") - 1);
                    if (substring != null) {
                        split = substring.split("\\|");
                    }
                }
                catch (StringIndexOutOfBoundsException e) {
                    // When the marker is absent, indexOf gives -1 and the substring throws. The
                    // whole-string split is then kept, but the substring at the script step throws
                    // again and the method returns null.
                    e.printStackTrace();
                }
                // start points at the first token after JAVA and the optional SHOW: 2 with SHOW, 1
                // without.
                int start = 2;
                token = split[1];
                if ("SHOW".equals(token)) {
                    token = split[2];
                }
                else {
                    start = 1;
                }
                // NT and its timestamp take two tokens, so start moves past both before the next
                // token is checked.
                if ("NT".equals(token)) {
                    timedRecord2.setTimestamp(Double.parseDouble(split[start + 1]));
                    start += 2;
                    token = split[start];
                }
                if ("I".equals(token)) {
                    start++;
                }
                final String name = split[start];
                final String displayName = split[start + 1];
                final String value = split[start + 2];
                index = start + 3;
                int timeScale;
                // TS is followed by an integer time scale; without it the time scale is -1.
                if ("TS".equals(split[index])) {
                    timeScale = Integer.parseInt(split[start + 4]);
                    index = start + 5;
                }
                else {
                    timeScale = -1;
                }
                // The constructor takes the value before the display name, unlike the token order.
                final LabeledValue labeledValue = new LabeledValue(name, value, displayName);
                // A TO block is skipped together with its one following token.
                if (index < split.length && "TO".equals(split[index])) {
                    index += 2;
                }
                if (index < split.length && "CID".equals(split[index])) {
                    timedRecord2.setLabel(split[index + 1]);
                    index += 2;
                }
                // The script text runs from the marker to the end of the input, pipes included.
                final String script = s.substring(s.indexOf("// ---------------------------- SCRIPT LOGIC ---------------------"));
                timedRecord2.setData(new ComplexAlertCondition(script, labeledValue, timeScale));
            }
            else {
                // index then marks the last consumed header token, so offsets below are relative
                // to it.
                if ("SHOW".equals(token)) {
                    token = split[1];
                    index = 1;
                }
                else {
                    index = 0;
                }
                if ("NT".equals(token)) {
                    timedRecord2.setTimestamp(Double.parseDouble(split[index + 1]));
                    index += 2;
                    token = split[index];
                }
                // Trace for "SHOW|NT|5.0|I|3|n|d|v|op|1.5": SHOW sets index 1, NT reads 5.0 and
                // moves index to 3, and split[3] is I. Field 3, then n, d, v and op are read, and
                // 1.5 is parsed as the price. index becomes 10.
                if ("I".equals(token)) {
                    final int field = Integer.parseInt(split[index + 1]);
                    final String name = split[index + 2];
                    final String displayName = split[index + 3];
                    final String value = split[index + 4];
                    final String conditionType = split[index + 5];
                    final int conditionIndex = index + 6;
                    final LabeledValue labeledValue2 = new LabeledValue(name, value, displayName);
                    Adjustment adjustment;
                    // T selects a trailing stop; any other token is treated as an operator name
                    // for a price condition.
                    if ("T".equals(conditionType)) {
                        final TrailingStopCondition trailingStopCondition = new TrailingStopCondition(labeledValue2);
                        adjustment = trailingStopCondition;
                        adjustment.setField(field);
                        trailingStopCondition.setConditionText(split[conditionIndex]);
                        final double startValue = Double.parseDouble(split[index + 7]);
                        // The tokens after the start value go in as the first two setLevels
                        // arguments, with the start value passed last.
                        trailingStopCondition.setLevels(Double.parseDouble(split[index + 8]), Double.parseDouble(split[index + 9]), startValue);
                        trailingStopCondition.setConditionCode(Integer.parseInt(split[index + 10]));
                        index += 11;
                    }
                    else {
                        final PriceCondition priceCondition = new PriceCondition(labeledValue2);
                        adjustment = priceCondition;
                        adjustment.setField(field);
                        priceCondition.setOperatorByName(conditionType);
                        priceCondition.setPrice(Double.parseDouble(split[conditionIndex]));
                        index += 7;
                    }
                    // The mode triple is optional; a token other than perc or pips leaves the mode
                    // unset and index unmoved.
                    if (split.length > index) {
                        final String mode = split[index];
                        // pips maps to mode 0 and perc to mode 1; sign a becomes "+" and b becomes
                        // "-", and other sign tokens set no sign.
                        if ("perc".equals(mode) || "pips".equals(mode)) {
                            if ("pips".equals(mode)) {
                                adjustment.setMode(0);
                            }
                            else if ("perc".equals(mode)) {
                                adjustment.setMode(1);
                            }
                            final String sign = split[index + 1];
                            if ("a".equals(sign)) {
                                adjustment.setSign("+");
                            }
                            else if ("b".equals(sign)) {
                                adjustment.setSign("-");
                            }
                            adjustment.setValue(Float.parseFloat(split[index + 2]));
                            index += 3;
                        }
                    }
                    timedRecord2.setData(adjustment);
                }
                else if ("STDY".equals(token)) {
                    final String studyName = split[index + 1];
                    index += 2;
                    final List<String> list = new ArrayList<String>();
                    final List<Integer> list2 = new ArrayList<Integer>();
                    // P= tokens are kept as strings and S= tokens parsed as integers. On the first
                    // other token, index moves there; if every remaining token is a parameter,
                    // index stays at the first parameter.
                    for (int length = split.length, i = index; i < length; ++i) {
                        final String parameter = split[i];
                        if (!parameter.startsWith("P=") && !parameter.startsWith("S=")) {
                            index = i;
                            break;
                        }
                        if (parameter.startsWith("P=")) {
                            list.add(parameter.substring(2));
                        }
                        else {
                            list2.add(Integer.parseInt(parameter.substring(2)));
                        }
                    }
                    SeriesDefinition parent;
                    final SeriesDefinition chartStudy = parent = new SeriesDefinition(studyName, list, list2);
                    // further studies are chained onto the previous one
                    while ("STDY".equals(split[index])) {
                        final String childName = split[index + 1];
                        index += 2;
                        final List<String> list3 = new ArrayList<String>();
                        final List<Integer> list4 = new ArrayList<Integer>();
                        final int length2 = split.length;
                        final int childStart = index;
                        // Reaching the end of the tokens resets index to where this child's
                        // parameters began.
                        while (true) {
                            if (index >= length2) {
                                index = childStart;
                                break;
                            }
                            final String parameter = split[index];
                            if (!parameter.startsWith("P=") && !parameter.startsWith("S=")) {
                                break;
                            }
                            if (parameter.startsWith("P=")) {
                                list3.add(parameter.substring(2));
                            }
                            else {
                                list4.add(Integer.parseInt(parameter.substring(2)));
                            }
                            index++;
                        }
                        final SeriesDefinition child = new SeriesDefinition(childName, list3, list4);
                        parent.setChild(child);
                        parent = child;
                    }
                    if ("I".equals(split[index])) {
                        index++;
                    }
                    final int field = Integer.parseInt(split[index]);
                    final String name = split[index + 1];
                    final String displayName = split[index + 2];
                    final String value = split[index + 3];
                    final String conditionType = split[index + 4];
                    final int conditionIndex = index + 5;
                    final LabeledValue labeledValue3 = new LabeledValue(name, value, displayName);
                    Adjustment adjustment;
                    int studyCode;
                    // For a trailing stop, the condition code token also serves as the study code.
                    if ("T".equals(conditionType)) {
                        final TrailingStopCondition trailingStopCondition2 = new TrailingStopCondition(labeledValue3);
                        adjustment = trailingStopCondition2;
                        adjustment.setField(field);
                        trailingStopCondition2.setConditionText(split[conditionIndex]);
                        final double startValue = Double.parseDouble(split[index + 6]);
                        trailingStopCondition2.setLevels(Double.parseDouble(split[index + 7]), Double.parseDouble(split[index + 8]), startValue);
                        studyCode = Integer.parseInt(split[index + 9]);
                        trailingStopCondition2.setConditionCode(studyCode);
                        index += 10;
                    }
                    else {
                        final PriceCondition priceCondition2 = new PriceCondition(labeledValue3);
                        adjustment = priceCondition2;
                        adjustment.setField(field);
                        priceCondition2.setOperatorByName(conditionType);
                        priceCondition2.setPrice(Double.parseDouble(split[conditionIndex]));
                        // For a price condition, the token after the price is the study code, and
                        // the price condition gets no code of its own.
                        studyCode = Integer.parseInt(split[index + 6]);
                        index += 7;
                    }
                    if (split.length > index) {
                        final String mode = split[index];
                        if ("perc".equals(mode) || "pips".equals(mode)) {
                            if ("pips".equals(mode)) {
                                adjustment.setMode(0);
                            }
                            else if ("perc".equals(mode)) {
                                adjustment.setMode(1);
                            }
                            final String sign = split[index + 1];
                            if ("a".equals(sign)) {
                                adjustment.setSign("+");
                            }
                            else if ("b".equals(sign)) {
                                adjustment.setSign("-");
                            }
                            adjustment.setValue(Float.parseFloat(split[index + 2]));
                            index += 3;
                        }
                    }
                    // The study chain head, the condition, the study code and the field are
                    // wrapped together; the other constructor arguments are fixed.
                    timedRecord2.setData(new StudyAlert(adjustment, studyCode, field, 0, 1, null, 0.0, chartStudy));
                }
            }
            // These checks run after every layout; only a CID token at the current index sets the
            // label.
            if (index < split.length && "TO".equals(split[index])) {
                index += 2;
            }
            if (index < split.length && "CID".equals(split[index])) {
                timedRecord2.setLabel(split[index + 1]);
            }
            return timedRecord2;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
