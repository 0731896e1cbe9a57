/*
 * Static helpers for the alert-condition editor: they build the option lists for condition
 * operands, map study series labels to codes and indices, format numbers, and translate between
 * spinner entries and the operators, interval codes, offset types and timescales they show. Option
 * lists mix AcceptAllFilter section headers with NamedFilter entries, and operandOptions assembles
 * them from seriesTypeOptions and leftOperandOptions. Most index lookups return position 0 when
 * nothing matches, so a caller with a non-empty spinner still gets a usable position. The
 * NumberFormat is cached per thread because formatValue changes its settings on every call.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import com.veldefen.alert.condition.RelationalOperator;
import com.veldefen.alert.object.OffsetType;
import com.veldefen.atas.framework.markets.studies.heikinashi.HeikinAshiProperty;
import com.veldefen.core.chart.ChartOutputSeriesType;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.alert.conditioneditor.ConditionOperandType;
import com.veldefen.ui.alert.conditioneditor.ConditionOperandViewType;
import com.veldefen.ui.views.HoloSpinner;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class AlertConditionUtils {
   /**
    * Per-thread NumberFormat, created lazily by getNumberFormat. Each thread gets its own because
    * formatValue changes grouping and fraction digits on the instance before each use.
    */
   public static ThreadLocal numberFormatCache = new ThreadLocal();

   /**
    * Builds NamedFilter entries for the price series. A concrete type other than ALL yields one
    * entry, labelled "(OHLC)" for OHLC and "(HA)" for any other type. Null or ALL yields one entry
    * per enum constant except ALL, using the same labelling rule. Every entry gets the same
    * description string.
    */
   public static List seriesTypeOptions(ChartOutputSeriesType seriesType) {
      ArrayList options = new ArrayList();
      // A null seriesType takes the same path as ALL.
      if (seriesType != null && seriesType != ChartOutputSeriesType.ALL) {
         ChartOutputSeriesType ohlc = ChartOutputSeriesType.OHLC;
         String name;
         if (ohlc == seriesType) {
            name = (new StringBuilder()).append(AbstractBaseApplication.resources.getString(StringRes.seriesName)).append("(OHLC)").toString();
         } else {
            name = (new StringBuilder()).append(AbstractBaseApplication.resources.getString(StringRes.seriesName)).append("(HA)").toString();
         }

         options.add(new NamedFilter(name, AbstractBaseApplication.resources.getString(StringRes.seriesDescription)));
      } else {
         ChartOutputSeriesType[] types = ChartOutputSeriesType.values();

         int index;
         for(index = 0; index < types.length; ++index) {
            ChartOutputSeriesType type = types[index];
            if (type != ChartOutputSeriesType.ALL) {
               if (ChartOutputSeriesType.OHLC == type) {
                  String name = (new StringBuilder()).append(AbstractBaseApplication.resources.getString(StringRes.seriesName)).append("(OHLC)").toString();
                  options.add(new NamedFilter(name, AbstractBaseApplication.resources.getString(StringRes.seriesDescription)));
               } else {
                  options.add(new NamedFilter((new StringBuilder()).append(AbstractBaseApplication.resources.getString(StringRes.seriesName)).append("(HA)").toString(), AbstractBaseApplication.resources.getString(StringRes.seriesDescription)));
               }
            }
         }
      }

      return options;
   }

   /**
    * Assembles the operand picker list, which always starts with the operands header. seriesOnly
    * overrides viewType and gives only the series entries plus a values header. The LEFT view gets
    * the function entries, a series header, the series entries, a values header, and both the
    * value and the extra entries. Any other view gets the function entries and the series header.
    * QUOTE, STUDY and CHART operands then add the same tail as LEFT, VALUE adds it without the
    * extra entry, and any other operand type stops at the series header.
    */
   public static List operandOptions(ConditionOperandViewType viewType, ConditionOperandType operandType, ChartOutputSeriesType seriesType, boolean seriesOnly) {
      ArrayList options = new ArrayList();
      String valueName = AbstractBaseApplication.resources.getString(StringRes.valueOptionName);
      String extraName = AbstractBaseApplication.resources.getString(StringRes.extraOptionName);
      String operandsTitle = AbstractBaseApplication.resources.getString(StringRes.operandsTitle);
      options.add(new AcceptAllFilter(operandsTitle));
      if (seriesOnly) {
         options.addAll(seriesTypeOptions(seriesType));
         options.add(new AcceptAllFilter(AbstractBaseApplication.resources.getString(StringRes.valuesTitle)));
      } else if (viewType == ConditionOperandViewType.LEFT) {
         options.addAll(leftOperandOptions());
         options.add(new AcceptAllFilter(AbstractBaseApplication.resources.getString(StringRes.seriesTitle)));
         options.addAll(seriesTypeOptions(seriesType));
         options.add(new AcceptAllFilter(AbstractBaseApplication.resources.getString(StringRes.valuesTitle)));
         options.add(new NamedFilter(valueName, AbstractBaseApplication.resources.getString(StringRes.valueOptionDescription)));
         options.add(new NamedFilter(extraName, AbstractBaseApplication.resources.getString(StringRes.extraOptionDescription)));
      } else {
         options.addAll(leftOperandOptions());
         options.add(new AcceptAllFilter(AbstractBaseApplication.resources.getString(StringRes.seriesTitle)));
         String text;
         if (operandType != ConditionOperandType.QUOTE && operandType != ConditionOperandType.STUDY && operandType != ConditionOperandType.CHART) {
            if (operandType == ConditionOperandType.VALUE) {
               options.addAll(seriesTypeOptions(seriesType));
               text = AbstractBaseApplication.resources.getString(StringRes.valuesTitle);
               options.add(new AcceptAllFilter(text));
               text = AbstractBaseApplication.resources.getString(StringRes.valueOptionDescription);
               options.add(new NamedFilter(valueName, text));
            }
         } else {
            options.addAll(seriesTypeOptions(seriesType));
            text = AbstractBaseApplication.resources.getString(StringRes.valuesTitle);
            options.add(new AcceptAllFilter(text));
            text = AbstractBaseApplication.resources.getString(StringRes.valueOptionDescription);
            options.add(new NamedFilter(valueName, text));
            text = AbstractBaseApplication.resources.getString(StringRes.extraOptionDescription);
            options.add(new NamedFilter(extraName, text));
         }
      }

      return options;
   }

   /**
    * Turns every function returned by the formatter's getAllFunctions into a NamedFilter with its
    * localized name and description. The entries come out in the reverse of the returned order.
    */
   public static List leftOperandOptions() {
      LinkedList options = new LinkedList();
      FunctionRegistry formatter = (FunctionRegistry)StudyServices.getFormatter();
      List functions = formatter.getAllFunctions();
      Collections.reverse(functions);

      for(int index = 0; index < functions.size(); ++index) {
         String name = formatter.getLocalizedName(((ConditionEntry)functions.get(index)).getKey());
         String description = formatter.getDescription(((ConditionEntry)functions.get(index)).getKey());
         options.add(new NamedFilter(name, description));
      }

      return options;
   }

   /**
    * Returns the display names of RelationalOperator constants via NumberFormatter.format, in enum
    * order.
    */
   public static String[] operatorNames(boolean comparisonsOnly) {
      RelationalOperator[] operators = RelationalOperator.values();
      String[] names;
      int index;
      // With comparisonsOnly the array has exactly 4 slots, filled only with GREATER,
      // GREATER_EQUALS, LOWER and LOWER_EQUALS in enum order. count tracks the next free slot
      // separately from the enum index.
      if (comparisonsOnly) {
         names = new String[4];
         index = 0;

         for(int count = 0; index < operators.length; ++index) {
            RelationalOperator operator = operators[index];
            if (operator == RelationalOperator.GREATER || operator == RelationalOperator.GREATER_EQUALS || operator == RelationalOperator.LOWER || operator == RelationalOperator.LOWER_EQUALS) {
               names[count] = NumberFormatter.format(operator);
               ++count;
            }
         }
      } else {
         names = new String[operators.length];

         for(index = 0; index < operators.length; ++index) {
            names[index] = NumberFormatter.format(operators[index]);
         }
      }

      return names;
   }

   /**
    * Maps each property's display label to its code, with labels taken from getLabel(Locale.US).
    */
   public static HashMap buildNameMap(String studyCode, StudySeriesProperty[] properties, Locale locale) {
      HashMap map = new HashMap();
      for(int index = 0; index < properties.length; ++index) {
         String defaultLabel = properties[index].getLabel(Locale.US);
         String label = defaultLabel;
         // For the Heikin-Ashi study, properties coded closes, highs, lows, opens and volumes get
         // localized resource labels instead. Any other code keeps the US label.
         if (studyCode.equals(HeikinAshiProperty.STUDY_CODE)) {
            StudySeriesProperty property = properties[index];
            if ("closes".equals(property.getCode())) {
               label = AbstractBaseApplication.resources.getString(StringRes.closeLabel);
            } else {
               property = properties[index];
               if ("highs".equals(property.getCode())) {
                  label = AbstractBaseApplication.resources.getString(StringRes.highLabel);
               } else {
                  property = properties[index];
                  if ("lows".equals(property.getCode())) {
                     label = AbstractBaseApplication.resources.getString(StringRes.lowLabel);
                  } else {
                     property = properties[index];
                     if ("opens".equals(property.getCode())) {
                        label = AbstractBaseApplication.resources.getString(StringRes.openLabel);
                     } else {
                        property = properties[index];
                        label = defaultLabel;
                        if ("volumes".equals(property.getCode())) {
                           label = AbstractBaseApplication.resources.getString(StringRes.volumeLabel);
                        }
                     }
                  }
               }
            }
         }

         // Labels are the keys, so when two properties share a label only the later one's code
         // survives.
         map.put(label, properties[index].getCode());
      }

      return map;
   }

   /**
    * Maps each property code to its index. A repeated code keeps the index of its last occurrence.
    */
   public static HashMap buildValueMap(StudySeriesProperty[] properties) {
      HashMap map = new HashMap();

      for(int index = 0; index < properties.length; ++index) {
         map.put(properties[index].getCode(), properties[index].getIndex());
      }

      return map;
   }

   /**
    * Formats value with a fixed number of fraction digits, no grouping and US symbols. The digit
    * count is the quote's getAllDecimals() when that is positive, and 3 otherwise, including when
    * quote is null. Example: with 2 decimals, 1234.5 gives "1234.50". With no quote, 0.1 gives
    * "0.100".
    */
   public static String formatValue(Quote2 quote, double value) {
      int defaultDigits = 3;
      int digits = defaultDigits;
      if (quote != null) {
         digits = defaultDigits;
         if (quote.getBasicQuote().getAllDecimals() > 0) {
            digits = quote.getBasicQuote().getAllDecimals();
         }
      }

      NumberFormat format = getNumberFormat();
      // All three settings are set on every call, because the cached instance keeps whatever the
      // previous call on this thread left behind.
      format.setGroupingUsed(false);
      format.setMinimumFractionDigits(digits);
      format.setMaximumFractionDigits(digits);
      return format.format(value);
   }

   /**
    * Returns this thread's US-locale NumberFormat, creating it on first use. Callers on the same
    * thread share it, so they must set its options before formatting.
    */
   public static NumberFormat getNumberFormat() {
      if ((NumberFormat)numberFormatCache.get() == null) {
         numberFormatCache.set(NumberFormat.getInstance(Locale.US));
      }

      return (NumberFormat)numberFormatCache.get();
   }

   /**
    * Maps localized labels to the interval codes 101, 102, 103 and 104. A LinkedHashMap keeps that
    * insertion order for callers and for indexOfIntervalCode.
    */
   public static LinkedHashMap getIntervalCodes() {
      LinkedHashMap codes = new LinkedHashMap();
      codes.put(AbstractBaseApplication.resources.getString(StringRes.code101Label), Short.valueOf((short)101));
      codes.put(AbstractBaseApplication.resources.getString(StringRes.code102Label), Short.valueOf((short)102));
      codes.put(AbstractBaseApplication.resources.getString(StringRes.code103Label), Short.valueOf((short)103));
      codes.put(AbstractBaseApplication.resources.getString(StringRes.code104Label), Short.valueOf((short)104));
      return codes;
   }

   /**
    * Returns the position of offsetType in offsetTypes, compared by identity, or 0 when it is
    * absent.
    */
   public static int indexOfOffsetType(HoloSpinner spinner, List offsetTypes, OffsetType offsetType) {
      for(int index = 0; index < offsetTypes.size(); ++index) {
         if (offsetType == offsetTypes.get(index)) {
            return index;
         }
      }

      return 0;
   }

   /**
    * Maps the spinner's selected text back to an operator by an exact, case-sensitive comparison
    * with each operator's formatted name. It returns LOWER when nothing matches. The spinner must
    * have a selected item, or toString throws.
    */
   public static RelationalOperator getSelectedOperator(HoloSpinner spinner) {
      RelationalOperator[] operators = RelationalOperator.values();

      for(int index = 0; index < operators.length; ++index) {
         if (NumberFormatter.format(operators[index]).equals(spinner.getSelectedItem().toString())) {
            return operators[index];
         }
      }

      return RelationalOperator.LOWER;
   }

   /**
    * Returns the first spinner position whose text equals the operator's formatted name, ignoring
    * case, or 0 when none does.
    */
   public static int indexOfOperator(RelationalOperator operator, HoloSpinner spinner) {
      String name = NumberFormatter.format(operator);
      int found = 0;

      for(int position = 0; position < spinner.getCount(); ++position) {
         if (spinner.getItemAtPosition(position).toString().equalsIgnoreCase(name)) {
            found = position;
            break;
         }
      }

      return found;
   }

   /**
    * Does a two-step lookup. It first finds the label whose code equals code, in map order, and
    * then finds the first spinner position showing that label, ignoring case. When no entry has
    * the code, label stays null, every equalsIgnoreCase(null) call is false, and the result is 0.
    */
   public static int indexOfIntervalCode(HoloSpinner spinner, LinkedHashMap codes, short code) {
      Iterator iterator = codes.entrySet().iterator();

      String label;
      while(true) {
         if (!iterator.hasNext()) {
            label = null;
            break;
         }

         Map.Entry entry = (Map.Entry)iterator.next();
         // Unboxes the Short so that it is compared numerically with code.
         if ((Short)entry.getValue() == code) {
            label = (String)entry.getKey();
            break;
         }
      }

      int found = 0;

      for(int position = 0; position < spinner.getCount(); ++position) {
         if (spinner.getItemAtPosition(position).toString().equalsIgnoreCase(label)) {
            found = position;
            break;
         }
      }

      return found;
   }

   /**
    * Returns the operator's position in values(), or 0 when operator is null, since a null never
    * matches any constant.
    */
   public static int operatorIndex(RelationalOperator operator) {
      RelationalOperator[] operators = RelationalOperator.values();

      int index;
      for(index = 0; index < operators.length; ++index) {
         RelationalOperator candidate = operators[index];
         if (candidate == operator) {
            return index;
         }
      }

      index = 0;
      return index;
   }

   /**
    * Returns the first position whose text matches item, ignoring case, and 0 otherwise. A null
    * item never matches.
    */
   public static int indexOfItem(HoloSpinner spinner, String item) {
      int found = 0;

      for(int position = 0; position < spinner.getCount(); ++position) {
         if (spinner.getItemAtPosition(position).toString().equalsIgnoreCase(item)) {
            found = position;
            break;
         }
      }

      return found;
   }

   /**
    * With useDefault it returns position 0. Otherwise it rebuilds a list of a Default entry
    * followed by the timescaleNames array. It then finds the name whose value in timescaleValues
    * equals timescale, and returns that name's spinner position. Example: if the values are [1, 5,
    * 15] and timescale is 5, the match at index 1 selects items[2], the second name. With no
    * match, selected stays null and the result is 0.
    */
   public static int indexOfTimescaleItem(HoloSpinner spinner, int timescale, int defaultTimescale, boolean useDefault) {
      if (useDefault) {
         return 0;
      } else {
         String[] names = AbstractBaseApplication.resources.getStringArray(ArrayIds.timescaleNames);
         ArrayList items = new ArrayList();
         // getIdentifier returns 0 when no string resource named
         // alert_timescale_<defaultTimescale> exists. That case falls back to the plain "Default"
         // label.
         int identifier = AbstractBaseApplication.resources.getIdentifier((new StringBuilder()).append("alert_timescale_").append(defaultTimescale).toString(), "string", AbstractBaseApplication.appContext.getPackageName());
         if (identifier != 0) {
            items.add((new StringBuilder()).append("Default (").append(AbstractBaseApplication.resources.getString(identifier)).append(")").toString());
         } else {
            items.add("Default");
         }

         items.addAll(Arrays.asList(names));
         int[] values = AbstractBaseApplication.resources.getIntArray(ArrayIds.timescaleValues);
         int index = 0;

         // Item 0 is the default entry, so timescale values map to items shifted by one.
         String selected;
         while(true) {
            if (index >= values.length) {
               selected = null;
               break;
            }

            // timescaleValues must not be longer than timescaleNames, or items.get(index + 1) can
            // throw.
            if (values[index] == timescale) {
               selected = (String)items.get(index + 1);
               break;
            }

            ++index;
         }

         int found = 0;

         for(int position = 0; position < spinner.getCount(); ++position) {
            String item = spinner.getItemAtPosition(position).toString();
            if (item.equalsIgnoreCase(selected)) {
               found = position;
               break;
            }
         }

         return found;
      }
   }

   /**
    * Returns true when name exactly equals the localized name of any registered function. These
    * are the same names that leftOperandOptions lists.
    */
   public static boolean isSeriesName(String name) {
      FunctionRegistry formatter = (FunctionRegistry)StudyServices.getFormatter();
      List functions = formatter.getAllFunctions();

      for(int index = 0; index < functions.size(); ++index) {
         if (name.equals(formatter.getLocalizedName(((ConditionEntry)functions.get(index)).getKey()))) {
            return true;
         }
      }

      return false;
   }

   /**
    * Classifies a filter by its name alone, by delegating to isSeriesName.
    */
   public static boolean isSeries(SeriesFilter filter) {
      String name = filter.getName();
      return isSeriesName(name);
   }

   /**
    * Shows a dialog with the message and a single positive button. The anonymous listener can read
    * the local variable dialog because it is effectively final.
    */
   public static void showMessageDialog(String message, Context context) {
      ThemedAlertDialog dialog = new ThemedAlertDialog(context);
      dialog.setMessage(message);
      // Pressing the positive button cancels the dialog.
      dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(StringRes.positiveButton), new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialogInterface, int which) {
            dialog.cancel();
         }
      });
      dialog.show();
   }
}
