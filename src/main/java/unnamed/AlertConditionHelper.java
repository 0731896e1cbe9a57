/*
 * Moves alert condition parts between their object form and flat editor extras, scans part lists
 * for operand statistics, builds display strings, and runs the dialogs that save a condition
 * template. putConditionExtras writes each operand of a part under side-prefixed keys, and
 * createOperand reads the same keys back through ConditionParams.resolve to rebuild one operand
 * per side, so the two must keep their key names in step. The save path runs
 * showSaveConditionDialog, then optionally showSaveConfirmDialog, then saveConditionInBackground,
 * which encodes and sends the template on a worker thread. The volatile sendingInProgress flag is
 * the one piece of shared state, and it lets other code stop a save that is still walking its
 * parts.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.veldefen.alert.condition.ComplexAlertCondition;
import com.veldefen.alert.condition.ComplexConditionPart;
import com.veldefen.alert.object.ExecutionType;
import com.veldefen.alert.object.OffsetType;
import com.veldefen.alerts.component.AlertContact;
import com.veldefen.alerts.component.ContactFields;
import com.veldefen.atas.framework.markets.studies.heikinashi.HeikinAshiProperty;
import com.veldefen.bridge.Alert;
import com.veldefen.core.chart.ChartOutputSeriesType;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.alert.AlertHelper;
import com.veldefen.ui.alert.conditioneditor.ConditionOperandType;
import com.veldefen.ui.alert.conditioneditor.ConditionOperandViewType;
import com.veldefen.ui.views.HoloEditText;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Holds only static members, and being abstract it cannot be instantiated, so every method is
 * called through the class name.
 */
public abstract class AlertConditionHelper {
    /**
     * Read by the save worker thread and written from other threads, hence volatile so each read
     * sees the latest write. saveConditionInBackground clears it before starting its worker, the
     * worker sets it to true for each part, and a false seen after the main-thread handshake ends
     * the save before anything is sent.
     */
    public static volatile boolean sendingInProgress = false;

    /**
     * Shared default execution mode, ON_EACH_UPDATE, for callers that need one before the user has
     * chosen.
     */
    public static final ExecutionType DEFAULT_EXECUTION_TYPE = ExecutionType.ON_EACH_UPDATE;

    /**
     * The save worker calls this after each main-thread handshake to learn whether the save has
     * been called off.
     */
    public static boolean isSending() {
        return sendingInProgress;
    }

    /**
     * Setting false while saveConditionInBackground is looping over its parts makes the worker
     * dismiss the progress dialog and return before the condition is built or sent.
     */
    public static void setSending(boolean sending) {
        sendingInProgress = sending;
    }

    /**
     * Returns true when any ComplexConditionPart in the list has a StudyAlert as its left side,
     * its right side, or either bound of a BandCondition on the right. The loop does not stop at
     * the first hit but the answer is the same. Other part types such as patterns are skipped, and
     * a FunctionEntry whose base is a study does not count. An empty list gives false. Example:
     * parts [pattern, complex(quote against a band whose upper bound is a StudyAlert)] return true
     * through the band's upper bound.
     */
    public static boolean containsStudyOperand(List<IndicatorDefinition> conditionParts) {
        boolean containsStudy = false;
        for (int i = 0; i < conditionParts.size(); i++) {
            if (conditionParts.get(i) instanceof ComplexConditionPart) {
                ComplexConditionPart conditionPart = (ComplexConditionPart) conditionParts.get(i);
                if (conditionPart.getLeftSide() instanceof StudyAlert) {
                    containsStudy = true;
                }
                if (conditionPart.getRightSide() instanceof StudyAlert) {
                    containsStudy = true;
                }
                // A band is not itself a StudyAlert, so its two bounds have to be opened and
                // checked one by one.
                if (conditionPart.getRightSide() instanceof BandCondition) {
                    BandCondition bandCondition = (BandCondition) conditionPart.getRightSide();
                    if (bandCondition.getUpper() instanceof StudyAlert) {
                        containsStudy = true;
                    }
                    if (bandCondition.getLower() instanceof StudyAlert) {
                        containsStudy = true;
                    }
                }
            }
        }
        return containsStudy;
    }

    /**
     * Rebuilds one operand from editor extras: type picks the operand class and viewType picks
     * which key family (left, right, upper, lower) is read. It mirrors putConditionExtras, so a
     * key renamed there must be renamed here too. Each cast unboxes the resolved value, so a key
     * read here that resolves to null throws NullPointerException, and one of another boxed type
     * throws ClassCastException. A type with no branch, such as BAND, returns null; a viewType
     * matching none of the four checks leaves the zero defaults in place, so a VALUE operand then
     * gets level 0.0.
     */
    public static Operand createOperand(AbstractBaseApplication app, ConditionParams intent, ConditionOperandType type, ConditionOperandViewType viewType,
                                        Quote2 quote) {
        Operand generatedOperand = null;
        double level = 0;
        // The upper and lower bounds read rightOperandUpperLevel and rightOperandLowerLevel, the
        // names putConditionExtras uses for value bounds of a band.
        if (type == ConditionOperandType.VALUE) {
            if (viewType == ConditionOperandViewType.LEFT) {
                level = (Double) intent.resolve("leftOperandLevel");
            } else if (viewType == ConditionOperandViewType.RIGHT) {
                level = (Double) intent.resolve("rightOperandLevel");
            } else if (viewType == ConditionOperandViewType.UPPER) {
                level = (Double) intent.resolve("rightOperandUpperLevel");
            } else if (viewType == ConditionOperandViewType.LOWER) {
                level = (Double) intent.resolve("rightOperandLowerLevel");
            }

            generatedOperand = new DoubleLevel(level);
        }
        if (type == ConditionOperandType.STUDY) {
            int outputSerieIndex = 0;
            int barsBack = 0;
            int barFrom = 0;
            // timescale is one key without a side prefix. putConditionExtras overwrites it with
            // every chart, study or pattern it writes, so the last such operand written decides
            // the value every side reads here. Example: a left study at 60 and a band upper chart
            // at 300 both come back with 300.
            long timeScale = (Long) intent.resolve("timescale");
            int studyId = 0;
            SeriesDefinition studyInfo = null;
            OffsetType offsetType;
            double offsetValue = 0.0;

            if (viewType == ConditionOperandViewType.LEFT) {
                studyId = (Integer) intent.resolve("leftStudyConditionInfoId");
            } else if (viewType == ConditionOperandViewType.RIGHT) {
                studyId = (Integer) intent.resolve("rightStudyConditionInfoId");
            } else if (viewType == ConditionOperandViewType.UPPER) {
                studyId = (Integer) intent.resolve("upperStudyConditionInfoId");
            } else if (viewType == ConditionOperandViewType.LOWER) {
                studyId = (Integer) intent.resolve("lowerStudyConditionInfoId");
            }
            // The id is the one putConditionExtras got from IdRegistry.register; here the
            // definition is looked up in the current session's subscriptions, so the round trip
            // depends on that lookup returning the registered definition for the id.
            studyInfo = app.getCurrentSession().getSubscriptions().get(studyId);

            if (viewType == ConditionOperandViewType.LEFT) {
                // The left study output index key has no left prefix, unlike the other three;
                // putConditionExtras writes it under the same unprefixed name.
                outputSerieIndex = (Integer) intent.resolve("outputIndexSerie");
            } else if (viewType == ConditionOperandViewType.RIGHT) {
                outputSerieIndex = (Integer) intent.resolve("rightOutputIndexSerie");
            } else if (viewType == ConditionOperandViewType.UPPER) {
                outputSerieIndex = (Integer) intent.resolve("upperOutputIndexSerie");
            } else if (viewType == ConditionOperandViewType.LOWER) {
                outputSerieIndex = (Integer) intent.resolve("lowerOutputIndexSerie");
            }

            if (viewType == ConditionOperandViewType.LEFT) {
                barFrom = (Integer) intent.resolve("leftFromBar");
            } else if (viewType == ConditionOperandViewType.RIGHT) {
                barFrom = (Integer) intent.resolve("rightFromBar");
            } else if (viewType == ConditionOperandViewType.UPPER) {
                barFrom = (Integer) intent.resolve("upperFromBar");
            } else if (viewType == ConditionOperandViewType.LOWER) {
                barFrom = (Integer) intent.resolve("lowerFromBar");
            }

            if (viewType == ConditionOperandViewType.LEFT) {
                barsBack = (Integer) intent.resolve("leftBarsBack");
            } else if (viewType == ConditionOperandViewType.RIGHT) {
                barsBack = (Integer) intent.resolve("rightBarsBack");
            } else if (viewType == ConditionOperandViewType.UPPER) {
                barsBack = (Integer) intent.resolve("upperBarsBack");
            } else if (viewType == ConditionOperandViewType.LOWER) {
                barsBack = (Integer) intent.resolve("lowerBarsBack");
            }

            int offsetTypeInt = 0;
            if (viewType == ConditionOperandViewType.LEFT) {
                offsetTypeInt = (Integer) intent.resolve("leftOffsetType");
            } else if (viewType == ConditionOperandViewType.RIGHT) {
                offsetTypeInt = (Integer) intent.resolve("rightOffsetType");
            } else if (viewType == ConditionOperandViewType.UPPER) {
                offsetTypeInt = (Integer) intent.resolve("upperOffsetType");
            } else if (viewType == ConditionOperandViewType.LOWER) {
                offsetTypeInt = (Integer) intent.resolve("lowerOffsetType");
            }
            // The stored number is turned back into an OffsetType by fromValue, the reverse of the
            // getValue call in putConditionExtras, which writes this key only when the operand's
            // offset type is non-null.
            offsetType = OffsetType.fromValue(offsetTypeInt);

            if (viewType == ConditionOperandViewType.LEFT) {
                offsetValue = (Double) intent.resolve("leftOffsetValue");
            } else if (viewType == ConditionOperandViewType.RIGHT) {
                offsetValue = (Double) intent.resolve("rightOffsetValue");
            } else if (viewType == ConditionOperandViewType.UPPER) {
                offsetValue = (Double) intent.resolve("upperOffsetValue");
            } else if (viewType == ConditionOperandViewType.LOWER) {
                offsetValue = (Double) intent.resolve("lowerOffsetValue");
            }

            // Arguments go in as time scale, output index, from bar, bars back, offset type,
            // offset value, definition; from bar is what putConditionExtras took from getCount and
            // bars back what it took from getKind.
            generatedOperand = new StudyAlert(timeScale, outputSerieIndex, barFrom, barsBack, offsetType, offsetValue, studyInfo);
        }
        // A FUNCTION operand wraps either a chart field or a study output in a FunctionEntry;
        // isChart decides which of the two key sets is read, and the other set's variables keep
        // their defaults.
        if (type == ConditionOperandType.FUNCTION) {
            int outputSerieIndex = 0;
            int barsBack = 0;
            int barFrom = 0;
            // The base condition of a function always takes its time scale from the shared key,
            // whichever base kind it has.
            long timeScale = (Long) intent.resolve("timescale");

            OffsetType offsetType;
            double offsetValue = 0.0;
            int studyId = 0;
            SeriesDefinition studyInfo = null;
            boolean isChart = false;
            int chartField = 0;
            String functionName = "";
            // the right side function is stored under the "upper" keys
            if (viewType == ConditionOperandViewType.LEFT) {
                isChart = (Boolean) intent.resolve("leftOperandFunctionIsChart");
            } else if (viewType == ConditionOperandViewType.RIGHT) {
                isChart = (Boolean) intent.resolve("upperOperandFunctionIsChart");
            } else if (viewType == ConditionOperandViewType.UPPER) {
                isChart = (Boolean) intent.resolve("upperOperandFunctionIsChart");
            } else if (viewType == ConditionOperandViewType.LOWER) {
                isChart = (Boolean) intent.resolve("lowerOperandFunctionIsChart");
            }

            // Only one source is read: chartField for a chart base, or a study id plus output
            // index for a study base.
            if (isChart) {
                if (viewType == ConditionOperandViewType.LEFT) {
                    chartField = (Integer) intent.resolve("leftOperandFunctionChartField");
                } else if (viewType == ConditionOperandViewType.RIGHT) {
                    chartField = (Integer) intent.resolve("upperOperandFunctionChartField");
                } else if (viewType == ConditionOperandViewType.UPPER) {
                    chartField = (Integer) intent.resolve("upperOperandFunctionChartField");
                } else if (viewType == ConditionOperandViewType.LOWER) {
                    chartField = (Integer) intent.resolve("lowerOperandFunctionChartField");
                }

            } else {
                if (viewType == ConditionOperandViewType.LEFT) {
                    studyId = (Integer) intent.resolve("leftOperandFunctionStudyCondInfoId");
                } else if (viewType == ConditionOperandViewType.RIGHT) {
                    studyId = (Integer) intent.resolve("upperOperandFunctionStudyCondInfoId");
                } else if (viewType == ConditionOperandViewType.UPPER) {
                    studyId = (Integer) intent.resolve("upperOperandFunctionStudyCondInfoId");
                } else if (viewType == ConditionOperandViewType.LOWER) {
                    studyId = (Integer) intent.resolve("lowerOperandFunctionStudyCondInfoId");
                }
                // Same subscriptions lookup as the STUDY branch, applied to the function's own
                // study id key.
                studyInfo = app.getCurrentSession().getSubscriptions().get(studyId);
                if (viewType == ConditionOperandViewType.LEFT) {
                    outputSerieIndex = (Integer) intent.resolve("leftOperandFunctionStudyIndexSerie");
                } else if (viewType == ConditionOperandViewType.RIGHT) {
                    outputSerieIndex = (Integer) intent.resolve("upperOperandFunctionStudyIndexSerie");
                } else if (viewType == ConditionOperandViewType.UPPER) {
                    outputSerieIndex = (Integer) intent.resolve("upperOperandFunctionStudyIndexSerie");
                } else if (viewType == ConditionOperandViewType.LOWER) {
                    outputSerieIndex = (Integer) intent.resolve("lowerOperandFunctionStudyIndexSerie");
                }
            }

            if (viewType == ConditionOperandViewType.LEFT) {
                functionName = (String) intent.resolve("leftOperandFunctionName");
            } else if (viewType == ConditionOperandViewType.RIGHT) {
                functionName = (String) intent.resolve("upperOperandFunctionName");
            } else if (viewType == ConditionOperandViewType.UPPER) {
                functionName = (String) intent.resolve("upperOperandFunctionName");
            } else if (viewType == ConditionOperandViewType.LOWER) {
                functionName = (String) intent.resolve("lowerOperandFunctionName");
            }

            // StudyServices.getFormatter() must return a FunctionRegistry, or this cast throws
            // ClassCastException. The intent holds the name the entry reported, and it is mapped
            // back to that function's unique name.
            String uniqueName = ((FunctionRegistry) StudyServices.getFormatter()).findByName(functionName).getKey();

            // The function's from bar and bars back come from the keys putConditionExtras fills
            // from the entry's index and period parameters.
            if (viewType == ConditionOperandViewType.LEFT) {
                barFrom = (Integer) intent.resolve("leftOperandFunctionFromBar");
            } else if (viewType == ConditionOperandViewType.RIGHT) {
                barFrom = (Integer) intent.resolve("upperOperandFunctionFromBar");
            } else if (viewType == ConditionOperandViewType.UPPER) {
                barFrom = (Integer) intent.resolve("upperOperandFunctionFromBar");
            } else if (viewType == ConditionOperandViewType.LOWER) {
                barFrom = (Integer) intent.resolve("lowerOperandFunctionFromBar");
            }

            if (viewType == ConditionOperandViewType.LEFT) {
                barsBack = (Integer) intent.resolve("leftOperandFunctionBarsBack");
            } else if (viewType == ConditionOperandViewType.RIGHT) {
                barsBack = (Integer) intent.resolve("upperOperandFunctionBarsBack");
            } else if (viewType == ConditionOperandViewType.UPPER) {
                barsBack = (Integer) intent.resolve("upperOperandFunctionBarsBack");
            } else if (viewType == ConditionOperandViewType.LOWER) {
                barsBack = (Integer) intent.resolve("lowerOperandFunctionBarsBack");
            }

            // Functions keep their offset under function-specific keys, separate from the plain
            // leftOffsetType and rightOffsetType keys used by STUDY, QUOTE and CHART.
            int offsetTypeInt = 0;
            if (viewType == ConditionOperandViewType.LEFT) {
                offsetTypeInt = (Integer) intent.resolve("leftOperandFunctionOffsetType");
            } else if (viewType == ConditionOperandViewType.RIGHT) {
                offsetTypeInt = (Integer) intent.resolve("upperOperandFunctionOffsetType");
            } else if (viewType == ConditionOperandViewType.UPPER) {
                offsetTypeInt = (Integer) intent.resolve("upperOperandFunctionOffsetType");
            } else if (viewType == ConditionOperandViewType.LOWER) {
                offsetTypeInt = (Integer) intent.resolve("lowerOperandFunctionOffsetType");
            }
            offsetType = OffsetType.fromValue(offsetTypeInt);

            if (viewType == ConditionOperandViewType.LEFT) {
                offsetValue = (Double) intent.resolve("leftOperandFunctionOffsetValue");
            } else if (viewType == ConditionOperandViewType.RIGHT) {
                offsetValue = (Double) intent.resolve("upperOperandFunctionOffsetValue");
            } else if (viewType == ConditionOperandViewType.UPPER) {
                offsetValue = (Double) intent.resolve("upperOperandFunctionOffsetValue");
            } else if (viewType == ConditionOperandViewType.LOWER) {
                offsetValue = (Double) intent.resolve("lowerOperandFunctionOffsetValue");
            }

            // The bar window travels as two named parameters rather than as constructor arguments,
            // and putConditionExtras reads them back by the names index and period. LinkedHashSet
            // keeps index ahead of period when iterated.
            LinkedHashSet<NamedValue> parameters = new LinkedHashSet<NamedValue>();
            parameters.add(new NumericParameter("index", barFrom));
            parameters.add(new NumericParameter("period", barsBack));

            // The inner chart or study condition is built with zero bars, a null offset type and
            // zero offset, so the window and the offset live only on the FunctionEntry.
            SeriesCondition baseAlertCondition;
            if (isChart) {
                baseAlertCondition = new ChartAlert(null, chartField, timeScale, 0, 0, null, 0);
            } else {
                baseAlertCondition = new StudyAlert(timeScale, outputSerieIndex, 0, 0, null, 0, studyInfo);
            }

            // The entry gets the unique name from the registry lookup, not the name string read
            // from the intent.
            generatedOperand = new FunctionEntry(uniqueName, baseAlertCondition, parameters, offsetType, offsetValue);


        }
        // QUOTE shares the offset keys of STUDY and CHART; a side holds only one operand, so the
        // shared keys never carry two operands at once.
        if (type == ConditionOperandType.QUOTE) {
            int quoteField = 0;
            OffsetType offsetType;
            double offsetValue = 0;
            if (viewType == ConditionOperandViewType.LEFT) {
                quoteField = (Integer) intent.resolve("leftOperandPriceField");
            } else if (viewType == ConditionOperandViewType.RIGHT) {
                quoteField = (Integer) intent.resolve("rightOperandPriceField");
            } else if (viewType == ConditionOperandViewType.UPPER) {
                quoteField = (Integer) intent.resolve("upperOperandPriceField");
            } else if (viewType == ConditionOperandViewType.LOWER) {
                quoteField = (Integer) intent.resolve("lowerOperandPriceField");
            }

            int offsetTypeInt = 0;
            if (viewType == ConditionOperandViewType.LEFT) {
                offsetTypeInt = (Integer) intent.resolve("leftOffsetType");
            } else if (viewType == ConditionOperandViewType.RIGHT) {
                offsetTypeInt = (Integer) intent.resolve("rightOffsetType");
            } else if (viewType == ConditionOperandViewType.UPPER) {
                offsetTypeInt = (Integer) intent.resolve("upperOffsetType");
            } else if (viewType == ConditionOperandViewType.LOWER) {
                offsetTypeInt = (Integer) intent.resolve("lowerOffsetType");
            }
            offsetType = OffsetType.fromValue(offsetTypeInt);

            if (viewType == ConditionOperandViewType.LEFT) {
                offsetValue = (Double) intent.resolve("leftOffsetValue");
            } else if (viewType == ConditionOperandViewType.RIGHT) {
                offsetValue = (Double) intent.resolve("rightOffsetValue");
            } else if (viewType == ConditionOperandViewType.UPPER) {
                offsetValue = (Double) intent.resolve("upperOffsetValue");
            } else if (viewType == ConditionOperandViewType.LOWER) {
                offsetValue = (Double) intent.resolve("lowerOffsetValue");
            }
            // Decimal places come from the quote when one is given, and fall back to 3 for a null
            // quote. Example: a quote whose basic quote reports 5 decimals yields a QuoteOperand
            // with 5.
            int decimalPlaces = 3;
            if (quote != null) {
                decimalPlaces = quote.getBasicQuote().getAllDecimals();
            }

            generatedOperand = new QuoteOperand(null, quoteField, offsetType, offsetValue, decimalPlaces);
        }
        // CHART reuses the from-bar, bars-back and offset keys of STUDY; its chart field is read
        // into outputSerieIndex and passed as the ChartAlert field.
        if (type == ConditionOperandType.CHART) {
            int outputSerieIndex = 0;
            int barsBack = 0;
            int barFrom = 0;
            long timeScale = (Long) intent.resolve("timescale");

            OffsetType offsetType;
            double offsetValue = 0.0;

            if (viewType == ConditionOperandViewType.LEFT) {
                outputSerieIndex = (Integer) intent.resolve("leftOperandChartField");
            } else if (viewType == ConditionOperandViewType.RIGHT) {
                outputSerieIndex = (Integer) intent.resolve("rightOperandChartField");
            } else if (viewType == ConditionOperandViewType.UPPER) {
                outputSerieIndex = (Integer) intent.resolve("upperOperandChartField");
            } else if (viewType == ConditionOperandViewType.LOWER) {
                outputSerieIndex = (Integer) intent.resolve("lowerOperandChartField");
            }

            if (viewType == ConditionOperandViewType.LEFT) {
                barFrom = (Integer) intent.resolve("leftFromBar");
            } else if (viewType == ConditionOperandViewType.RIGHT) {
                barFrom = (Integer) intent.resolve("rightFromBar");
            } else if (viewType == ConditionOperandViewType.UPPER) {
                barFrom = (Integer) intent.resolve("upperFromBar");
            } else if (viewType == ConditionOperandViewType.LOWER) {
                barFrom = (Integer) intent.resolve("lowerFromBar");
            }

            if (viewType == ConditionOperandViewType.LEFT) {
                barsBack = (Integer) intent.resolve("leftBarsBack");
            } else if (viewType == ConditionOperandViewType.RIGHT) {
                barsBack = (Integer) intent.resolve("rightBarsBack");
            } else if (viewType == ConditionOperandViewType.UPPER) {
                barsBack = (Integer) intent.resolve("upperBarsBack");
            } else if (viewType == ConditionOperandViewType.LOWER) {
                barsBack = (Integer) intent.resolve("lowerBarsBack");
            }

            int offsetTypeInt = 0;
            if (viewType == ConditionOperandViewType.LEFT) {
                offsetTypeInt = (Integer) intent.resolve("leftOffsetType");
            } else if (viewType == ConditionOperandViewType.RIGHT) {
                offsetTypeInt = (Integer) intent.resolve("rightOffsetType");
            } else if (viewType == ConditionOperandViewType.UPPER) {
                offsetTypeInt = (Integer) intent.resolve("upperOffsetType");
            } else if (viewType == ConditionOperandViewType.LOWER) {
                offsetTypeInt = (Integer) intent.resolve("lowerOffsetType");
            }
            offsetType = OffsetType.fromValue(offsetTypeInt);

            if (viewType == ConditionOperandViewType.LEFT) {
                offsetValue = (Double) intent.resolve("leftOffsetValue");
            } else if (viewType == ConditionOperandViewType.RIGHT) {
                offsetValue = (Double) intent.resolve("rightOffsetValue");
            } else if (viewType == ConditionOperandViewType.UPPER) {
                offsetValue = (Double) intent.resolve("upperOffsetValue");
            } else if (viewType == ConditionOperandViewType.LOWER) {
                offsetValue = (Double) intent.resolve("lowerOffsetValue");
            }

            // Arguments go in as a null first value, field, time scale, from bar, bars back,
            // offset type, offset value, the same order putConditionExtras reads back through
            // getField, getTimestamp, getCount and getKind.
            generatedOperand = new ChartAlert(null, outputSerieIndex, timeScale, barFrom, barsBack, offsetType, offsetValue);
        }

        // Null when type matched none of the five branches.
        return generatedOperand;
    }


    /**
     * Flattens one condition part into intent extras and returns the same intent. A
     * ComplexConditionPart sets isCondition true, writes a side type plus per-type keys for its
     * left operand, then its right operand, then the sign and abbreviation. A
     * PatternAlertCondition sets isCondition false and writes its pattern fields; any other part
     * adds nothing. Each study definition met is registered in storageStudy and only its int id
     * goes into the intent. An operand of a kind not listed for its side writes no keys for that
     * side.
     */
    public static Intent putConditionExtras(Intent intent, IndicatorDefinition part, IdRegistry storageStudy) {
        if (part instanceof ComplexConditionPart) {
            // Lets a reader of the intent tell a comparison from a pattern before looking at any
            // other key.
            intent.putExtra("isCondition", true);

            // left side
            ComplexConditionPart conditionPart = (ComplexConditionPart) part;
            Operand leftOperand = conditionPart.getLeftSide();
            if (leftOperand instanceof QuoteOperand) {
                intent.putExtra("leftSideType", ConditionOperandType.QUOTE.toString());
                intent.putExtra("leftOperandPriceField", ((QuoteOperand) leftOperand).getField());
                // The offset type key is left out when the type is null, so the reader of the
                // intent has to cope with its absence; the offset value is written in every case.
                if (((QuoteOperand) leftOperand).getOffsetType() != null) {
                    intent.putExtra("leftOffsetType", ((QuoteOperand) leftOperand).getOffsetType().getValue());
                }
                intent.putExtra("leftOffsetValue", ((QuoteOperand) leftOperand).getOffset());
            }
            else if (leftOperand instanceof ChartAlert) {
                intent.putExtra("leftSideType", ConditionOperandType.CHART.toString());
                intent.putExtra("leftOperandChartField", ((ChartAlert) leftOperand).getField());
                // Chart operands supply timescale through getTimestamp and study operands through
                // getTimeScale; both land in the same shared key.
                intent.putExtra("timescale", ((ChartAlert) leftOperand).getTimestamp());
                // getCount feeds the FromBar key and getKind the BarsBack key; createOperand hands
                // them back to the constructors in that order, and the collect methods below read
                // the same two getters.
                intent.putExtra("leftFromBar", ((ChartAlert) leftOperand).getCount());
                intent.putExtra("leftBarsBack", ((ChartAlert) leftOperand).getKind());
                if (((ChartAlert) leftOperand).getOffsetType() != null) {
                    intent.putExtra("leftOffsetType", ((ChartAlert) leftOperand).getOffsetType().getValue());
                }
                intent.putExtra("leftOffsetValue", ((ChartAlert) leftOperand).getOffset());
            }
            else if (leftOperand instanceof StudyAlert) {
                intent.putExtra("leftSideType", ConditionOperandType.STUDY.toString());
                // register turns the definition into an int id so that only a primitive goes into
                // the intent; createOperand turns that id back into a definition.
                int idInfo = storageStudy.register(((StudyAlert) leftOperand).getStudyInfo());
                intent.putExtra("leftStudyConditionInfoId", idInfo);
                // Written under outputIndexSerie, with no left prefix, because that is the name
                // createOperand reads for the left study output index.
                intent.putExtra("outputIndexSerie", ((StudyAlert) leftOperand).getSeriesIndex());
                intent.putExtra("leftFromBar", ((StudyAlert) leftOperand).getCount());
                intent.putExtra("leftBarsBack", ((StudyAlert) leftOperand).getKind());
                if (((StudyAlert) leftOperand).getOffsetType() != null) {
                    intent.putExtra("leftOffsetType", ((StudyAlert) leftOperand).getOffsetType().getValue());
                }
                intent.putExtra("leftOffsetValue", ((StudyAlert) leftOperand).getOffset());

                intent.putExtra("timescale", ((StudyAlert) leftOperand).getTimeScale());
            }
            else if (leftOperand instanceof DoubleLevel) {
                intent.putExtra("leftSideType", ConditionOperandType.VALUE.toString());
                // A plain value needs only its level; no offset or timescale is written for it.
                intent.putExtra("leftOperandLevel", ((DoubleLevel)leftOperand).getValue());
            }
            else if (leftOperand instanceof FunctionEntry) {
                intent.putExtra("leftSideType", ConditionOperandType.FUNCTION.toString());
                FunctionEntry entry = (FunctionEntry) leftOperand;

                intent.putExtra("leftOperandFunctionName", entry.getName());

                SeriesCondition baseAlertCondition = entry.getSeries();
                // Any base that is not a ChartAlert is cast to StudyAlert, so a FunctionEntry over
                // another SeriesCondition type throws ClassCastException here.
                if (baseAlertCondition instanceof ChartAlert) {
                    intent.putExtra("leftOperandFunctionIsChart", true);
                    intent.putExtra("leftOperandFunctionChartField", ((ChartAlert) baseAlertCondition).getField());
                } else {
                    intent.putExtra("leftOperandFunctionIsChart", false);
                    StudyAlert studyCs = (StudyAlert) baseAlertCondition;
                    int idInfo = storageStudy.register(studyCs.getStudyInfo());
                    intent.putExtra("leftOperandFunctionStudyCondInfoId", idInfo);
                    intent.putExtra("leftOperandFunctionStudyIndexSerie", studyCs.getSeriesIndex());
                }
                if (entry.getOffsetType() != null) {
                    intent.putExtra("leftOperandFunctionOffsetType", entry.getOffsetType().getValue());
                }
                intent.putExtra("leftOperandFunctionOffsetValue", entry.getOffset());

                // Only NumericParameter parameters named index and period are read. index becomes
                // FromBar and period becomes BarsBack, mirroring createOperand. Values are
                // truncated by intValue, so 2.9 becomes 2.
                for (NamedValue param : (LinkedHashSet<NamedValue>) entry.getParameters()) {
                    if (param instanceof NumericParameter) {
                        String paramName = param.getName();
                        if ("index".equals(paramName)) {
                            intent.putExtra("leftOperandFunctionFromBar", ((Number) ((NumericParameter) param).getValue()).intValue());
                        }
                        if ("period".equals(paramName)) {
                            intent.putExtra("leftOperandFunctionBarsBack", ((Number) ((NumericParameter) param).getValue()).intValue());
                        }

                    }

                }


            }
            // right side
            Operand rightOperand = conditionPart.getRightSide();
            // The right side checks VALUE first, unlike the left, and also accepts a
            // BandCondition, which the left side has no branch for.
            if (rightOperand instanceof DoubleLevel) {
                intent.putExtra("rightSideType", ConditionOperandType.VALUE.toString());
                intent.putExtra("rightOperandLevel", ((DoubleLevel)rightOperand).getValue());
            }
            else if (rightOperand instanceof QuoteOperand) {
                intent.putExtra("rightSideType", ConditionOperandType.QUOTE.toString());
                intent.putExtra("rightOperandPriceField", ((QuoteOperand) rightOperand).getField());
                if (((QuoteOperand) rightOperand).getOffsetType() != null) {
                    intent.putExtra("rightOffsetType", ((QuoteOperand) rightOperand).getOffsetType().getValue());
                }
                intent.putExtra("rightOffsetValue", ((QuoteOperand) rightOperand).getOffset());
            }
            else if (rightOperand instanceof ChartAlert) {
                intent.putExtra("rightSideType", ConditionOperandType.CHART.toString());
                intent.putExtra("rightOperandChartField", ((ChartAlert) rightOperand).getField());
                intent.putExtra("timescale", ((ChartAlert) rightOperand).getTimestamp());
                intent.putExtra("rightFromBar", ((ChartAlert) rightOperand).getCount());
                intent.putExtra("rightBarsBack", ((ChartAlert) rightOperand).getKind());
                if (((ChartAlert) rightOperand).getOffsetType() != null) {
                    intent.putExtra("rightOffsetType", ((ChartAlert) rightOperand).getOffsetType().getValue());
                }
                intent.putExtra("rightOffsetValue", ((ChartAlert) rightOperand).getOffset());
            }
            else if (rightOperand instanceof StudyAlert) {
                intent.putExtra("rightSideType", ConditionOperandType.STUDY.toString());
                int idInfo = storageStudy.register(((StudyAlert) rightOperand).getStudyInfo());
                intent.putExtra("rightStudyConditionInfoId", idInfo);
                intent.putExtra("rightOutputIndexSerie", ((StudyAlert) rightOperand).getSeriesIndex());
                intent.putExtra("rightFromBar", ((StudyAlert) rightOperand).getCount());
                intent.putExtra("rightBarsBack", ((StudyAlert) rightOperand).getKind());
                if (((StudyAlert) rightOperand).getOffsetType() != null) {
                    intent.putExtra("rightOffsetType", ((StudyAlert) rightOperand).getOffsetType().getValue());
                }
                intent.putExtra("rightOffsetValue", ((StudyAlert) rightOperand).getOffset());

                intent.putExtra("timescale", ((StudyAlert) rightOperand).getTimeScale());

            }
            else if (rightOperand instanceof FunctionEntry) {
                // A right-side function and a band's upper function both write the
                // upperOperandFunction keys; they cannot meet in one intent because a right side
                // is either a function or a band.
                intent.putExtra("rightSideType", ConditionOperandType.FUNCTION.toString());
                FunctionEntry entry = (FunctionEntry) rightOperand;

                // the right side function is stored under the "upper" keys
                intent.putExtra("upperOperandFunctionName", entry.getName());

                SeriesCondition baseAlertCondition = entry.getSeries();
                if (baseAlertCondition instanceof ChartAlert) {
                    intent.putExtra("upperOperandFunctionIsChart", true);
                    intent.putExtra("upperOperandFunctionChartField", ((ChartAlert) baseAlertCondition).getField());
                } else {
                    intent.putExtra("upperOperandFunctionIsChart", false);
                    StudyAlert studyCs = (StudyAlert) baseAlertCondition;
                    int idInfo = storageStudy.register(studyCs.getStudyInfo());
                    intent.putExtra("upperOperandFunctionStudyCondInfoId", idInfo);
                    intent.putExtra("upperOperandFunctionStudyIndexSerie", studyCs.getSeriesIndex());
                }
                if (entry.getOffsetType() != null) {
                    intent.putExtra("upperOperandFunctionOffsetType", entry.getOffsetType().getValue());
                }
                intent.putExtra("upperOperandFunctionOffsetValue", entry.getOffset());

                for (NamedValue param : (LinkedHashSet<NamedValue>) entry.getParameters()) {
                    if (param instanceof NumericParameter) {
                        String paramName = param.getName();
                        if ("index".equals(paramName)) {
                            intent.putExtra("upperOperandFunctionFromBar", ((Number) ((NumericParameter) param).getValue()).intValue());
                        }
                        if ("period".equals(paramName)) {
                            intent.putExtra("upperOperandFunctionBarsBack", ((Number) ((NumericParameter) param).getValue()).intValue());
                        }

                    }

                }
            }
            else if (rightOperand instanceof BandCondition) {
                // A band writes the BAND side type, then lowerBoundType and upperBoundType, each
                // followed by the keys of that bound's own operand. The lower bound is written
                // first, so a timescale from the upper bound is the one left in the intent.
                intent.putExtra("rightSideType", ConditionOperandType.BAND.toString());
                BandCondition bandCondition = (BandCondition) rightOperand;
                Operand lower = bandCondition.getLower();
                Operand upper = bandCondition.getUpper();


                // put lower part depends on type
                if (lower instanceof DoubleLevel) {
                    intent.putExtra("lowerBoundType", ConditionOperandType.VALUE.toString());
                    // A value bound writes its level under rightOperandLowerLevel, the name
                    // createOperand reads for a LOWER value.
                    intent.putExtra("rightOperandLowerLevel", ((DoubleLevel)lower).getValue());
                }
                else if (lower instanceof StudyAlert) {
                    // A study bound writes the same set of keys as a study side, under lower
                    // prefixes, and its timescale also overwrites the shared key.
                    intent.putExtra("lowerBoundType", ConditionOperandType.STUDY.toString());
                    int idInfo = storageStudy.register(((StudyAlert) lower).getStudyInfo());
                    intent.putExtra("lowerStudyConditionInfoId", idInfo);
                    intent.putExtra("lowerOutputIndexSerie", ((StudyAlert) lower).getSeriesIndex());
                    intent.putExtra("lowerFromBar", ((StudyAlert) lower).getCount());
                    intent.putExtra("lowerBarsBack", ((StudyAlert) lower).getKind());
                    if (((StudyAlert) lower).getOffsetType() != null) {
                        intent.putExtra("lowerOffsetType", ((StudyAlert) lower).getOffsetType().getValue());
                    }
                    intent.putExtra("lowerOffsetValue", ((StudyAlert) lower).getOffset());
                    intent.putExtra("timescale", ((StudyAlert) lower).getTimeScale());
                }
                else if (lower instanceof QuoteOperand) {
                    intent.putExtra("lowerBoundType", ConditionOperandType.QUOTE.toString());
                    intent.putExtra("lowerOperandPriceField", ((QuoteOperand) lower).getField());
                    if (((QuoteOperand) lower).getOffsetType() != null) {
                        intent.putExtra("lowerOffsetType", ((QuoteOperand) lower).getOffsetType().getValue());
                    }
                    intent.putExtra("lowerOffsetValue", ((QuoteOperand) lower).getOffset());
                }
                else if (lower instanceof ChartAlert) {
                    intent.putExtra("lowerBoundType", ConditionOperandType.CHART.toString());
                    intent.putExtra("lowerOperandChartField", ((ChartAlert) lower).getField());
                    intent.putExtra("timescale", ((ChartAlert) lower).getTimestamp());
                    intent.putExtra("lowerFromBar", ((ChartAlert) lower).getCount());
                    intent.putExtra("lowerBarsBack", ((ChartAlert) lower).getKind());
                    if (((ChartAlert) lower).getOffsetType() != null) {
                        intent.putExtra("lowerOffsetType", ((ChartAlert) lower).getOffsetType().getValue());
                    }
                    intent.putExtra("lowerOffsetValue", ((ChartAlert) lower).getOffset());
                }
                else if (lower instanceof FunctionEntry) {
                    // A function bound uses the lowerOperandFunction keys; the upper bound further
                    // down uses the same upperOperandFunction keys as a right-side function.
                    intent.putExtra("lowerBoundType", ConditionOperandType.FUNCTION.toString());
                    FunctionEntry entry = (FunctionEntry) lower;

                    intent.putExtra("lowerOperandFunctionName", entry.getName());

                    SeriesCondition baseAlertCondition = entry.getSeries();
                    if (baseAlertCondition instanceof ChartAlert) {
                        intent.putExtra("lowerOperandFunctionIsChart", true);
                        intent.putExtra("lowerOperandFunctionChartField", ((ChartAlert) baseAlertCondition).getField());
                    } else {
                        intent.putExtra("lowerOperandFunctionIsChart", false);
                        StudyAlert studyCs = (StudyAlert) baseAlertCondition;
                        int idInfo = storageStudy.register(studyCs.getStudyInfo());
                        intent.putExtra("lowerOperandFunctionStudyCondInfoId", idInfo);
                        intent.putExtra("lowerOperandFunctionStudyIndexSerie", studyCs.getSeriesIndex());
                    }
                    if (entry.getOffsetType() != null) {
                        intent.putExtra("lowerOperandFunctionOffsetType", entry.getOffsetType().getValue());
                    }
                    intent.putExtra("lowerOperandFunctionOffsetValue", entry.getOffset());

                    for (NamedValue param : (LinkedHashSet<NamedValue>) entry.getParameters()) {
                        if (param instanceof NumericParameter) {
                            String paramName = param.getName();
                            if ("index".equals(paramName)) {
                                intent.putExtra("lowerOperandFunctionFromBar", ((Number) ((NumericParameter) param).getValue()).intValue());
                            }
                            if ("period".equals(paramName)) {
                                intent.putExtra("lowerOperandFunctionBarsBack", ((Number) ((NumericParameter) param).getValue()).intValue());
                            }

                        }

                    }
                }
                // put upper part depends on type
                if (upper instanceof DoubleLevel) {
                    intent.putExtra("upperBoundType", ConditionOperandType.VALUE.toString());
                    intent.putExtra("rightOperandUpperLevel", ((DoubleLevel)upper).getValue());
                }
                else if (upper instanceof StudyAlert) {
                    // The upper bound repeats the lower bound's key set with upper prefixes, so
                    // both bounds can be read back independently.
                    intent.putExtra("upperBoundType", ConditionOperandType.STUDY.toString());
                    int idInfo = storageStudy.register(((StudyAlert) upper).getStudyInfo());
                    intent.putExtra("upperStudyConditionInfoId", idInfo);
                    intent.putExtra("upperOutputIndexSerie", ((StudyAlert) upper).getSeriesIndex());
                    intent.putExtra("upperFromBar", ((StudyAlert) upper).getCount());
                    intent.putExtra("upperBarsBack", ((StudyAlert) upper).getKind());
                    if (((StudyAlert) upper).getOffsetType() != null) {
                        intent.putExtra("upperOffsetType", ((StudyAlert) upper).getOffsetType().getValue());
                    }
                    intent.putExtra("upperOffsetValue", ((StudyAlert) upper).getOffset());
                    intent.putExtra("timescale", ((StudyAlert) upper).getTimeScale());
                }
                else if (upper instanceof QuoteOperand) {
                    intent.putExtra("upperBoundType", ConditionOperandType.QUOTE.toString());
                    intent.putExtra("upperOperandPriceField", ((QuoteOperand) upper).getField());
                    if (((QuoteOperand) upper).getOffsetType() != null) {
                        intent.putExtra("upperOffsetType", ((QuoteOperand) upper).getOffsetType().getValue());
                    }
                    intent.putExtra("upperOffsetValue", ((QuoteOperand) upper).getOffset());
                }
                else if (upper instanceof ChartAlert) {
                    intent.putExtra("upperBoundType", ConditionOperandType.CHART.toString());
                    intent.putExtra("upperOperandChartField", ((ChartAlert) upper).getField());
                    intent.putExtra("timescale", ((ChartAlert) upper).getTimestamp());
                    intent.putExtra("upperFromBar", ((ChartAlert) upper).getCount());
                    intent.putExtra("upperBarsBack", ((ChartAlert) upper).getKind());
                    if (((ChartAlert) upper).getOffsetType() != null) {
                        intent.putExtra("upperOffsetType", ((ChartAlert) upper).getOffsetType().getValue());
                    }
                    intent.putExtra("upperOffsetValue", ((ChartAlert) upper).getOffset());
                }
                else if (upper instanceof FunctionEntry) {
                    intent.putExtra("upperBoundType", ConditionOperandType.FUNCTION.toString());
                    FunctionEntry entry = (FunctionEntry) upper;

                    intent.putExtra("upperOperandFunctionName", entry.getName());

                    SeriesCondition baseAlertCondition = entry.getSeries();
                    if (baseAlertCondition instanceof ChartAlert) {
                        intent.putExtra("upperOperandFunctionIsChart", true);
                        intent.putExtra("upperOperandFunctionChartField", ((ChartAlert) baseAlertCondition).getField());
                    } else {
                        intent.putExtra("upperOperandFunctionIsChart", false);
                        StudyAlert studyCs = (StudyAlert) baseAlertCondition;
                        int idInfo = storageStudy.register(studyCs.getStudyInfo());
                        intent.putExtra("upperOperandFunctionStudyCondInfoId", idInfo);
                        intent.putExtra("upperOperandFunctionStudyIndexSerie", studyCs.getSeriesIndex());
                    }
                    if (entry.getOffsetType() != null) {
                        intent.putExtra("upperOperandFunctionOffsetType", entry.getOffsetType().getValue());
                    }
                    intent.putExtra("upperOperandFunctionOffsetValue", entry.getOffset());

                    for (NamedValue param : (LinkedHashSet<NamedValue>) entry.getParameters()) {
                        if (param instanceof NumericParameter) {
                            String paramName = param.getName();
                            if ("index".equals(paramName)) {
                                intent.putExtra("upperOperandFunctionFromBar", ((Number) ((NumericParameter) param).getValue()).intValue());
                            }
                            if ("period".equals(paramName)) {
                                intent.putExtra("upperOperandFunctionBarsBack", ((Number) ((NumericParameter) param).getValue()).intValue());
                            }

                        }

                    }
                }
            }

            // The operator is stored through getValue after both sides, so the intent holds the
            // sign once per part.
            intent.putExtra("operatorSign", conditionPart.getSign().getValue());

            // Both part kinds write the abbreviation under the same abb key.
            intent.putExtra("abb", part.getAbbreviation());
        }
        else if (part instanceof PatternAlertCondition) {

            intent.putExtra("isCondition", false);

            PatternAlertCondition pc = (PatternAlertCondition) part;
            // A pattern part records its name, a chart type, its bar window and its timescale; it
            // has no operands, so nothing is registered in storageStudy.
            intent.putExtra("patternName", pc.getPattern());
            // The chart type follows only from whether the pattern carries a study: any non-null
            // study reads as HA and null as OHLC. The study itself is not stored in the intent.
            if (pc.getStudy() != null) {
                intent.putExtra("patternChartType", ChartOutputSeriesType.HA.toString());
            } else {
                intent.putExtra("patternChartType", ChartOutputSeriesType.OHLC.toString());
            }
            // The pattern window comes from getFromBar and getBarsBack, unlike operands, which
            // carry it in getCount and getKind.
            int fromBar = pc.getFromBar();
            int barsBacks = pc.getBarsBack();
            intent.putExtra("patternFromBar", fromBar);
            intent.putExtra("patternBarsBack", barsBacks);

            intent.putExtra("timescale", pc.getTimeScale());

            intent.putExtra("abb", part.getAbbreviation());
        }
        // The intent is changed in place and returned, so a caller can chain on the result.
        return intent;
    }

    /**
     * Builds a Heikin Ashi SeriesDefinition from HeikinAshiProperty.STUDY_CODE. The indices of its input
     * series properties go into the outputs list, and the inputs list is passed empty. contractID
     * and studyID are not read.
     */
    public static SeriesDefinition createHeikinAshiStudy(int contractID, String studyID) {
        List<Integer> inputs = new ArrayList<Integer>();
        List<Integer> outputs = new ArrayList<Integer>();
        StudySeriesProperty[] props = HeikinAshiProperty.getInstance().getInputSeriesProperties();
        for (int i = 0; i < props.length; i++) {
            outputs.add(props[i].getIndex());
        }

        SeriesDefinition cs = new SeriesDefinition(HeikinAshiProperty.STUDY_CODE, inputs, outputs, null);

        return cs;
    }

    /**
     * Collects the bars-back value (getKind) of every StudyAlert operand, in list order and within
     * a part as left, then right or the band's upper bound then its lower bound. Duplicates are
     * kept and parts with no study operand add nothing, so the result need not line up with the
     * parts. Example: a left study of kind 5 and a right band with an upper study of kind 10 and a
     * lower study of kind 20 give [5, 10, 20]. FunctionEntry operands are not looked into.
     */
    public static List<Integer> collectStudyBarsBack(List<IndicatorDefinition> conditionParts) {
        List<Integer> barBacks = new ArrayList<Integer>();
        for (int i = 0; i < conditionParts.size(); i++) {
            if (conditionParts.get(i) instanceof ComplexConditionPart) {
                ComplexConditionPart conditionPart = (ComplexConditionPart) conditionParts.get(i);
                Operand leftConditionPart = conditionPart.getLeftSide();
                Operand rightConditionPart = conditionPart.getRightSide();
                if (leftConditionPart instanceof StudyAlert) {
                    StudyAlert left = (StudyAlert) leftConditionPart;
                    barBacks.add(left.getKind());
                }
                // A right side is a single operand, so a StudyAlert there rules out the band
                // branch.
                if (rightConditionPart instanceof StudyAlert) {
                    StudyAlert right = (StudyAlert) rightConditionPart;
                    barBacks.add(right.getKind());
                }
                else if (rightConditionPart instanceof BandCondition) {
                    BandCondition bandCondition = (BandCondition) rightConditionPart;
                    Operand upper = bandCondition.getUpper();
                    Operand lower = bandCondition.getLower();
                    if (upper instanceof StudyAlert) {
                        StudyAlert studyAlert = (StudyAlert) upper;
                        barBacks.add(studyAlert.getKind());
                    }
                    if (lower instanceof StudyAlert) {
                        StudyAlert studyAlert = (StudyAlert) lower;
                        barBacks.add(studyAlert.getKind());
                    }
                }
            }
        }
        return barBacks;
    }

    /**
     * Same walk as collectStudyBarsBack but for ChartAlert operands. Example: a left chart of kind
     * 3 and a right chart of kind 7 give [3, 7]; an empty part list gives an empty list.
     */
    public static List<Integer> collectChartBarsBack(List<IndicatorDefinition> conditionParts) {
        List<Integer> barBacks = new ArrayList<Integer>();
        for (int i = 0; i < conditionParts.size(); i++) {
            if (conditionParts.get(i) instanceof ComplexConditionPart) {
                ComplexConditionPart conditionPart = (ComplexConditionPart) conditionParts.get(i);
                Operand leftConditionPart = conditionPart.getLeftSide();
                Operand rightConditionPart = conditionPart.getRightSide();
                if (leftConditionPart instanceof ChartAlert) {
                    ChartAlert left = (ChartAlert) leftConditionPart;
                    barBacks.add(left.getKind());
                }
                if (rightConditionPart instanceof ChartAlert) {
                    ChartAlert right = (ChartAlert) rightConditionPart;
                    barBacks.add(right.getKind());
                }
                else if (rightConditionPart instanceof BandCondition) {
                    BandCondition bandCondition = (BandCondition) rightConditionPart;
                    Operand upper = bandCondition.getUpper();
                    Operand lower = bandCondition.getLower();
                    if (upper instanceof ChartAlert) {
                        ChartAlert chartAlert = (ChartAlert) upper;
                        barBacks.add(chartAlert.getKind());
                    }
                    if (lower instanceof ChartAlert) {
                        ChartAlert chartAlert = (ChartAlert) lower;
                        barBacks.add(chartAlert.getKind());
                    }
                }
            }
        }
        return barBacks;
    }

    /**
     * Builds a summary of the execution type and the dispose policy.
     */
    public static String buildAlertDescription(ExecutionType executionType, long timeScale, int disposePolicy) {
        // Builds two lines: the execution label with its timescale wording, then the dispose
        // policy.
        StringBuilder infoString = new StringBuilder();

        infoString.append(AbstractBaseApplication.resources.getString(StringRes.alertExecution) + " ");

        // Resolves a string resource named from the timescale, so 60 looks up alert_timescale_60.
        // The id is used only by the bar-close and bar-open branches; if no such resource exists
        // getIdentifier returns 0 and getString then throws Resources.NotFoundException.
        int idTimeScaleString = AbstractBaseApplication.resources.getIdentifier("alert_timescale_" + timeScale, "string", AbstractBaseApplication.appContext.getPackageName());

        // ON_EACH_UPDATE adds its label without any timescale text, and a type with no case leaves
        // only the prefix label on the first line.
        switch (executionType) {
            case ON_BAR_CLOSE:
                infoString.append(AbstractBaseApplication.resources.getString(StringRes.onBarCloseStart) + " "
                        + AbstractBaseApplication.resources.getString(idTimeScaleString) + " " + AbstractBaseApplication.resources.getString(StringRes.onBarCloseEnd) + ".");
                break;
            case ON_BAR_OPEN:
                infoString.append(AbstractBaseApplication.resources.getString(StringRes.onBarOpen) + " (" + AbstractBaseApplication.resources.getString(idTimeScaleString) + ").");
                break;
            case ON_EACH_UPDATE:
                infoString.append(AbstractBaseApplication.resources.getString(StringRes.onEachUpdate));
                break;
            default:
                break;
        }

        // The newline is added whatever the execution type, so the dispose text always starts the
        // second line.
        infoString.append("\n");

        // A policy of 0, and a policy parseFrequency does not know, both read as "dispose
        // never".
        if (disposePolicy == 0) {
            infoString.append(AbstractBaseApplication.resources.getString(StringRes.disposeNever) + ".");
        } else {
            ContactRepository.Frequency disposeItem = ContactRepository.parseFrequency(disposePolicy);
            if (disposeItem == null) {
                infoString.append(AbstractBaseApplication.resources.getString(StringRes.disposeNever) + ".");
            } else {
                // A known policy reads as the dispose-after label, the amount, the unit's text and
                // a full stop; an amount of 2 appends the label, then 2, then the unit's text.
                infoString.append(AbstractBaseApplication.resources.getString(StringRes.disposeAfter) + " " + disposeItem.getAmount() + " " + disposeItem.getUnit().toString() + ".");
            }
        }
        return infoString.toString();
    }

    /**
     * Collects getCount values, which putConditionExtras writes under the FromBar keys, from
     * StudyAlert operands in exactly the order collectStudyBarsBack uses, so for the same parts
     * the two lists pair up index by index.
     */
    public static List<Integer> collectStudyFromBars(List<IndicatorDefinition> conditionParts) {
        List<Integer> fromBars = new ArrayList<Integer>();
        for (int i = 0; i < conditionParts.size(); i++) {
            if (conditionParts.get(i) instanceof ComplexConditionPart) {
                ComplexConditionPart conditionPart = (ComplexConditionPart) conditionParts.get(i);
                Operand leftConditionPart = conditionPart.getLeftSide();
                Operand rightConditionPart = conditionPart.getRightSide();
                if (leftConditionPart instanceof StudyAlert) {
                    StudyAlert left = (StudyAlert) leftConditionPart;
                    fromBars.add(left.getCount());
                }
                if (rightConditionPart instanceof StudyAlert) {
                    StudyAlert right = (StudyAlert) rightConditionPart;
                    fromBars.add(right.getCount());
                }
                else if (rightConditionPart instanceof BandCondition) {
                    BandCondition bandCondition = (BandCondition) rightConditionPart;
                    Operand upper = bandCondition.getUpper();
                    Operand lower = bandCondition.getLower();
                    if (upper instanceof StudyAlert) {
                        StudyAlert studyAlert = (StudyAlert) upper;
                        fromBars.add(studyAlert.getCount());
                    }
                    if (lower instanceof StudyAlert) {
                        StudyAlert studyAlert = (StudyAlert) lower;
                        fromBars.add(studyAlert.getCount());
                    }
                }
            }
        }
        return fromBars;
    }

    /**
     * Chart counterpart of collectStudyFromBars; for the same parts its entries pair index by
     * index with those of collectChartBarsBack.
     */
    public static List<Integer> collectChartFromBars(List<IndicatorDefinition> conditionParts) {
        List<Integer> fromBars = new ArrayList<Integer>();
        for (int i = 0; i < conditionParts.size(); i++) {
            if (conditionParts.get(i) instanceof ComplexConditionPart) {
                ComplexConditionPart conditionPart = (ComplexConditionPart) conditionParts.get(i);
                Operand leftConditionPart = conditionPart.getLeftSide();
                Operand rightConditionPart = conditionPart.getRightSide();
                if (leftConditionPart instanceof ChartAlert) {
                    ChartAlert left = (ChartAlert) leftConditionPart;
                    fromBars.add(left.getCount());
                }
                if (rightConditionPart instanceof ChartAlert) {
                    ChartAlert right = (ChartAlert) rightConditionPart;
                    fromBars.add(right.getCount());
                }
                else if (rightConditionPart instanceof BandCondition) {
                    BandCondition bandCondition = (BandCondition) rightConditionPart;
                    Operand upper = bandCondition.getUpper();
                    Operand lower = bandCondition.getLower();
                    if (upper instanceof ChartAlert) {
                        ChartAlert chartAlert = (ChartAlert) upper;
                        fromBars.add(chartAlert.getCount());
                    }
                    if (lower instanceof ChartAlert) {
                        ChartAlert chartAlert = (ChartAlert) lower;
                        fromBars.add(chartAlert.getCount());
                    }
                }
            }
        }
        return fromBars;
    }

    /**
     * Two lines: the template name, then the contacts joined with commas. Each contact shows its
     * email when its field is EMAIL_ADDRESS and its device's name otherwise. Null or empty
     * contacts leave the contacts label with nothing after it. Example: an email contact followed
     * by a device contact give the email, a comma and a space, then the device name.
     */
    public static String buildContactSummary(String name, List<AlertContact> contacts) {
        StringBuilder infoString = new StringBuilder();
        infoString.append(AbstractBaseApplication.resources.getString(StringRes.templateName) + ": ");
        infoString.append(name + "\n");
        infoString.append(AbstractBaseApplication.resources.getString(StringRes.contacts) + ": ");
        if (contacts != null) {
            if (contacts.size() > 0) {
                if (contacts.get(0).getContactField() == ContactFields.EMAIL_ADDRESS) {
                    infoString.append(contacts.get(0).getEmail());
                } else {
                    infoString.append(contacts.get(0).getDevice().getDeviceName());
                }
            }
            // Starting at 1 keeps the separator off the first entry, which the block above
            // appended without one.
            for (int i = 1; i < contacts.size(); i++) {
                if (contacts.get(i).getContactField() == ContactFields.EMAIL_ADDRESS) {
                    infoString.append(", " + contacts.get(i).getEmail());
                } else {
                    infoString.append(", " + contacts.get(i).getDevice().getDeviceName());
                }
            }
        }
        return infoString.toString();
    }

    /**
     * Shows a non-cancelable progress dialog on the calling thread; a worker thread then walks the
     * parts, builds and encodes a ComplexAlertCondition template, sends it, and posts the
     * dismissal and a saved message to the main thread. The context must be an Activity whose
     * application is an AbstractBaseApplication, or the cast inside the worker throws
     * ClassCastException. The parts arrive in the parameter named contacts.
     */
    public static void saveConditionInBackground(final boolean sendEmail, final String conditionName, final Context context,
            final Quote2 quote, final List<IndicatorDefinition> contacts, final String disposePolicy, final ChartOutputSeriesType chartType) {
        final LoadingDialog progressDialog = new LoadingDialog(context);
        // requestWindowFeature has to come before the dialog is shown, so the untitled window is
        // set up first.
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        progressDialog.setMessage(AbstractBaseApplication.resources.getString(StringRes.saving));
        // Non-cancelable, so back does not close it while the worker runs; it goes away through
        // the worker's stop path or the final main-thread post.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(AbstractBaseApplication.resources.getString(StringRes.saving));
        progressDialog.show();

        Thread backgroundThread = new Thread(new Runnable() {

            @Override
            public void run() {

                UserAccount account = AppEnvironment2.getInstance().getCallback();
                UserWorkspaceStore workspaceStore = new UserWorkspaceStore(context, account);
                // Collects the parts that passed the stop check; the condition is built only after
                // every part has been added.
                Vector<IndicatorDefinition> parts = new Vector<IndicatorDefinition>();
                for (final IndicatorDefinition conditionPart : contacts) {
                    // A new lock per part, so each handshake waits on its own monitor.
                    final Object lock = new Object();
                    // Marks the save active before each handshake; a setSending(false) from
                    // elsewhere between here and the check below ends the save.
                    AlertConditionHelper.setSending(true);
                    // wait until the main thread has handled everything posted before
                    synchronized (lock) {
                        // The worker holds the lock while posting and while entering wait, and the
                        // posted runnable must take the same lock before notify. It can only get
                        // the lock once wait has released it, so the notify cannot fire before the
                        // worker is waiting and be lost.
                        AbstractBaseApplication.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (lock) {
                                    lock.notify();
                                }
                            }
                        });
                        try {
                            lock.wait();
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                            // On interruption the worker stops before the condition is built or
                            // sent.
                            return;
                        }
                    }

                    // Once the main thread has run the posted runnable, work it had queued earlier
                    // has run too; if that work cleared the flag, the save ends here with nothing
                    // sent.
                    if (!AlertConditionHelper.isSending()) {
                        progressDialog.dismiss();
                        return;
                    }
                    parts.add(conditionPart);
                }// end of loop

                // The disposePolicy string is split into a list by AlertHelper.splitToList and the
                // symbol is derived from quote before the condition is built from the collected
                // parts.
                final ComplexAlertCondition condition = new ComplexAlertCondition(parts, AlertHelper.splitToList(disposePolicy),
                        StudyUtils.createSymbolFromQuote(quote), -1L);
                // The same name goes onto the condition and, below, into the template information.
                condition.setTemplateName(conditionName);
                AlertConditionRecord record = new AlertConditionRecord();
                record.setData(condition);
                // The condition is wrapped in a record and encoded to a string, and it is that
                // string that goes into the template details.
                String recordEncoded = ConditionSerializer.encodeAlertRecord(record, false);
                ChartOutputSeriesType seriesType = null;
                // A null chart type is stored as ALL in the template information.
                if (chartType == null) {
                    seriesType = ChartOutputSeriesType.ALL;
                } else {
                    seriesType = chartType;
                }
                AlertTemplateInformation alertInformation = new AlertTemplateInformation(0, conditionName, seriesType.toString(), "");
                AlertTemplateDetails alertDetails = new AlertTemplateDetails(0, recordEncoded, 10, null);

                ClientInfo clientSettings = new ClientInfo(alertInformation, alertDetails);
                // In this class sendEmail comes from the email switch in showSaveConditionDialog,
                // whether or not the overwrite confirmation was shown.
                clientSettings.setSendEmail(sendEmail);
                UserAlertRequest r = new UserAlertRequest(AppEnvironment2.getInstance().getCallback().getUserId(), clientSettings);
                // Called on the worker thread, so whatever work sendRequest does happens off the
                // main thread; the client factory comes from the activity's application session.
                Alert.sendRequest(r, ((AbstractBaseApplication) ((Activity) context).getApplication()).getCurrentSession().getClientFactory());

                // Dialog work after sending is posted back to the main thread, which owns the
                // dialogs.
                AbstractBaseApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        progressDialog.dismiss();
                        // The message reads the start text, the name in double quotes, then the
                        // end text.
                        String buffer = context.getString(StringRes.savedMessageStart) + " ";
                        buffer += "\"" + conditionName + "\" ";
                        buffer += context.getString(StringRes.savedMessageEnd);
                        AppUtils.showDialogWithBundle(context, AbstractBaseApplication.resources.getString(StringRes.savedTitle), buffer);
                    }
                });

            }
        });
        // Runs on the calling thread before the worker starts; the worker sets the flag to true
        // again at each part, so this reset alone does not stop the save. With no parts the loop
        // never runs, the flag stays false and the template is still built and sent with an empty
        // part list.
        sendingInProgress = false;

        backgroundThread.start();

    }

    /**
     * Counts operand kinds across the parts and sends them as an alert_script analytics event with
     * string values. Pattern parts are counted and skipped; every other part is cast to
     * ComplexConditionPart, so any other IndicatorDefinition type throws ClassCastException.
     * Example: [pattern, complex(left StudyAlert, right band with an upper FunctionEntry and a
     * lower DoubleLevel)] gives studies 1, patterns 1, functions 1 and condition_count 2.
     */
    public static void reportConditionAnalytics(List<IndicatorDefinition> actualConditionParts, long timeScale) {
        HashMap<String, String> analyticsData = new HashMap<String, String>();

        int studies = 0;
        int patterns = 0;
        int functions = 0;

        for (int i = 0; i < actualConditionParts.size(); i++) {
            if (actualConditionParts.get(i) instanceof PatternAlertCondition) {
                patterns++;
                continue;
            }
            ComplexConditionPart conditionPart = (ComplexConditionPart) actualConditionParts.get(i);
            Operand leftConditionPart = conditionPart.getLeftSide();
            Operand rightConditionPart = conditionPart.getRightSide();
            if (leftConditionPart instanceof StudyAlert) {
                studies++;
            }
            if (leftConditionPart instanceof FunctionEntry) {
                functions++;
            }
            // Sides are counted independently, so one part can add two studies, or three with a
            // band (the left side plus both bounds).
            if (rightConditionPart instanceof StudyAlert) {
                studies++;
            }
            if (rightConditionPart instanceof FunctionEntry) {
                functions++;
            }
            if (rightConditionPart instanceof BandCondition) {
                BandCondition bandCondition = (BandCondition) rightConditionPart;
                Operand upper = bandCondition.getUpper();
                Operand lower = bandCondition.getLower();
                if (upper instanceof StudyAlert) {
                    studies++;
                }
                if (upper instanceof FunctionEntry) {
                    functions++;
                }
                if (lower instanceof StudyAlert) {
                    studies++;
                }
                if (lower instanceof FunctionEntry) {
                    functions++;
                }
            }
        }
        // put to data
        analyticsData.put("studies", Integer.toString(studies));
        analyticsData.put("patterns", Integer.toString(patterns));
        analyticsData.put("functions", Integer.toString(functions));
        // condition_count is the raw list size, pattern parts included.
        analyticsData.put("condition_count", Integer.toString(actualConditionParts.size()));
        // The timescale is sent as its decimal text; showSaveConditionDialog passes -100L, which
        // arrives as "-100".
        analyticsData.put("default_timescale", Long.toString(timeScale));

        AbstractBaseApplication.sendAnalyticsEvent("alert_script", analyticsData);
    }

    /**
     * Shows a read-only list dialog of the session dispatchers' items, one row per item using its
     * toString. Nothing is shown when the items are null or empty. The context must be a
     * BaseActivity, since it is cast to one to reach the session.
     */
    public static void showConditionListDialog(final Context context, final ViewGroup root,
            LayoutInflater inflater,
            final Quote2 quote, final List<IndicatorDefinition> contacts, String titleDefault) {

        final ThemedAlertDialog condDialog = new ThemedAlertDialog(context);

        LayoutInflater factory = inflater;
        // Inflated against root without attaching, so root only supplies layout parameters; the
        // view is attached later through setView.
        View historyListView = factory.inflate(ResourceIds4.conditionHistoryDialog, root, false);
        ListView listView = (ListView) historyListView.findViewById(ViewIds.conditionHistoryList);

        List<BooleanSetting> stringItems = ((BaseActivity) context).getAppInstance().getCurrentSession().getDispatchers().getItems();
        if (stringItems == null || stringItems.isEmpty()) {
            return;
        }
        // Each item is turned into its string once, since the adapter is given plain strings.
        String[] items = new String[stringItems.size()];
        for (int i = 0; i < stringItems.size(); i++) {
            items[i] = stringItems.get(i).toString();
        }

        // Every row reports itself disabled, so taps do nothing; getView only recolours the
        // standard text view with the app state's text colour.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, android.R.id.text1, items) {
            @Override
            public boolean isEnabled(int position) {
                return false;
            }

            @Override
            public boolean areAllItemsEnabled() {
                return false;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView textView = (TextView) v.findViewById(android.R.id.text1);
                textView.setTextColor(AppNavigation.getAppState().getTextColor());
                return v;
            }

        };
        listView.setAdapter(adapter);

        condDialog.setView(historyListView, 0, 0, 0, 0);

        // The title depends only on the last item's boolean value: true picks the enabled title,
        // false the disabled one. The early return above guarantees the list is not empty here.
        if (stringItems.get(stringItems.size() - 1).getValue()) {
            condDialog.setTitle(AbstractBaseApplication.resources.getString(StringRes.historyTitleEnabled));
        } else {
            condDialog.setTitle(AbstractBaseApplication.resources.getString(StringRes.historyTitleDisabled));
        }

        condDialog.setCancelable(true);
        // OK only cancels; because the dialog is cancelable, back closes it as well.
        condDialog.setButton(AlertDialog.BUTTON_POSITIVE, AbstractBaseApplication.resources.getString(StringRes.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        condDialog.show();
    }

    /**
     * Asks before overwriting a template. Yes starts saveConditionInBackground with the arguments
     * unchanged and then cancels this dialog; No only cancels it.
     */
    public static void showSaveConfirmDialog(final boolean emailToUser, final String conditionName, final Context context,
            final Quote2 quote, final List<IndicatorDefinition> contacts, final String disposePolicy,
            final ChartOutputSeriesType chartType) {
        final ThemedAlertDialog confirmDialog = new ThemedAlertDialog(context);
        confirmDialog.setMessage(context.getString(StringRes.overwriteConfirm));
        confirmDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(StringRes.overwriteYes), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                // saving in background
                saveConditionInBackground(emailToUser, conditionName, context, quote, contacts, disposePolicy, chartType);
                // Cancelled after the save has started, by which time the save's own progress
                // dialog is already showing.
                confirmDialog.cancel();
            }
        });
        confirmDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(StringRes.overwriteNo), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                confirmDialog.cancel();
            }
        });
        confirmDialog.show();
    }

    /**
     * Shows the save dialog with a name field and an email switch. A non-null conditionName
     * pre-fills the name; null means a new template and gets a generated default. Save with the
     * unchanged non-null name goes through showSaveConfirmDialog; any other name saves directly.
     */
    public static void showSaveConditionDialog(final Context context, final ViewGroup root,
            LayoutInflater inflater,
            final Quote2 quote, final List<IndicatorDefinition> contacts, final String disposePolicy,
            final ChartOutputSeriesType chartType, final String conditionName) {

        final ThemedAlertDialog dialog = new ThemedAlertDialog(context);

        View pathEntryView = inflater.inflate(ResourceIds4.saveTemplateDialog, root, false);
        ((TextView) pathEntryView.findViewById(ViewIds.nameLabel)).setTextColor(AppNavigation.getAppState().getTextColor());
        ((TextView) pathEntryView.findViewById(ViewIds.optionLabel)).setTextColor(AppNavigation.getAppState().getTextColor());

        final HoloEditText aliasEditText = (HoloEditText) pathEntryView.findViewById(ViewIds.templateNameEdit);
        if (conditionName != null) {
            aliasEditText.setText(conditionName);
        } else {
            // The default name embeds the current local time in the yyyyMMdd_HH:mm:ss pattern,
            // passed as the format argument of the defaultTemplateName string.
            DateFormat sdf = new SimpleDateFormat("yyyyMMdd_HH:mm:ss");
            Date currentDate = new Date();
            aliasEditText.setText(AbstractBaseApplication.resources.getString(StringRes.defaultTemplateName, sdf.format(currentDate)));
        }

        final Switch emailOption = (Switch) pathEntryView.findViewById(ViewIds.emailSwitch);
        emailOption.setFocusable(true);
        emailOption.setClickable(true);

        dialog.setView(pathEntryView, 0, 0, 0, 0);

        // setTitle receives the resource id here rather than a resolved string.
        dialog.setTitle(StringRes.saveTemplateTitle);
        dialog.setCancelable(true);

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, AbstractBaseApplication.resources.getString(StringRes.save), new DialogInterface.OnClickListener() {
            // Analytics are reported on every Save tap, in the overwrite case before the user has
            // answered the confirm dialog.
            public void onClick(DialogInterface dialog, int whichButton) {
                // Both values are read when Save is tapped, not when the dialog opens, so edits
                // made up to that tap are used.
                boolean isEmailToUser = emailOption.isChecked();
                String enteredName = aliasEditText.getText().toString();
                // keeping the original name overwrites the template, so ask first
                if (conditionName != null && enteredName.equals(conditionName)) {
                    showSaveConfirmDialog(isEmailToUser, enteredName, context, quote, contacts, disposePolicy, chartType);
                } else {
                    saveConditionInBackground(isEmailToUser, enteredName, context, quote, contacts, disposePolicy, chartType);
                    // Only the direct save cancels this dialog in code; the overwrite branch opens
                    // the confirm dialog without doing so.
                    dialog.cancel();
                }

                // send analytics
                reportConditionAnalytics(contacts, -100L);

            }
        });

        // Cancel closes the dialog without saving and without reporting analytics.
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, AbstractBaseApplication.resources.getString(StringRes.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        dialog.show();
    }
}
