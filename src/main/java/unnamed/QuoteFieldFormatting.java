/*
 * Formats quote field values held in an ItemLookup into display strings and registers each one
 * back under its field id. formatRecord drives the work: it reformats a fixed set of numeric
 * fields through formatField, which parses the stored text and hands the number to formatNumber,
 * whose decimal count comes from resolveDecimalsFor. It then may register a date string and a
 * price-difference string. Number formats are kept per thread in ThreadLocals, created with US
 * symbols on first use, so each thread reuses and reconfigures its own instance.
 */
package unnamed;

import android.text.format.DateFormat;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public abstract class QuoteFieldFormatting
{
    public static ThreadLocal numberFormats;
    public static ThreadLocal decimalFormats;
    
    /**
     * Does nothing when workspaceDTO is null. n is the decimal count passed to every field, and b
     * forces field 200 to be registered even when the workspace has no quote for it.
     */
    public static void formatRecord(final ItemLookup itemLookup, final boolean b, final int n, final WorkspaceDTO workspaceDTO, final DateFormatter dateFormatter) {
        if (workspaceDTO == null) {
            return;
        }
        formatField(itemLookup, (short)15, n, dateFormatter);
        formatField(itemLookup, (short)32, n, dateFormatter);
        formatField(itemLookup, (short)34, n, dateFormatter);
        formatField(itemLookup, (short)36, n, dateFormatter);
        formatField(itemLookup, (short)46, n, dateFormatter);
        formatField(itemLookup, (short)119, n, dateFormatter);
        formatField(itemLookup, (short)38, n, dateFormatter);
        // Field 317 gets field 17 formatted as a date, using the workspace comment as the pattern,
        // when any one of the four workspace conditions holds.
        if (workspaceDTO.hasQuote((short)17) || workspaceDTO.isLocked() || workspaceDTO.isCustomized() || workspaceDTO.isDeletable()) {
            itemLookup.register((short)317, formatDate(itemLookup, workspaceDTO.getComment()));
        }
        if (b || workspaceDTO.hasQuote((short)200)) {
            // Uses one decimal fewer than n. Example: with n at 0 the -1 makes
            // formatDifferenceText resolve decimals itself, so field 10 "1.2345" with no item
            // index gives 5 - 1 = 4.
            itemLookup.register((short)200, formatDifferenceText(itemLookup.nameOf((short)10), itemLookup.nameOf((short)11), n - 1, dateFormatter));
        }
    }
    
    /**
     * Reformats only field 15, with n decimals.
     */
    public static void formatPrice(final ItemLookup itemLookup, final int n, final DateFormatter dateFormatter, double parseDoubleOrNaN) {
        formatField(itemLookup, (short)15, n, dateFormatter);
    }
    
    /**
     * An item's own index overrides the passed one unless it is -1. If the result is still -1 or
     * 0, the value's size decides: below 0.00001 (so any negative value) gives 8, below 10 gives
     * 5, otherwise 3. Example: "42.5" gives 3. Unparseable text becomes NaN, which fails both
     * comparisons and also gives 3.
     */
    public static synchronized int resolveDecimals(final Item item, int index, final String s) {
        if (item != null && item.getIndex() != -1) {
            index = item.getIndex();
        }
        if (index == -1 || index == 0) {
            final double parseDoubleOrNaN = parseDoubleOrNaN(s);
            if (parseDoubleOrNaN < 1.0E-5) {
                index = 8;
            }
            else if (parseDoubleOrNaN < 1.0 || parseDoubleOrNaN < 10.0) {
                index = 5;
            }
            else {
                index = 3;
            }
        }
        return index;
    }
    
    /**
     * Unlike resolveDecimals, the item index applies only when the value is below 1.0E-8, and
     * values of 1.0E-8 or less fall to 5 rather than 8. Example: 0.000002 gives 8, 3.2 gives 5,
     * 150 gives 3.
     */
    public static synchronized int resolveDecimalsFor(final short n, int index, final double n2, final DateFormatter dateFormatter) {
        final Item item = dateFormatter.findItem(n);
        if (item != null && item.getIndex() != -1 && n2 < 1.0E-8) {
            index = item.getIndex();
        }
        if (index == -1 || index == 0) {
            if (n2 > 1.0E-8 && n2 < 1.0E-5) {
                index = 8;
            }
            else if (n2 < 10.0) {
                index = 5;
            }
            else {
                index = 3;
            }
        }
        return index;
    }
    
    /**
     * Shows the scaled difference with exactly one decimal. Any exception, including one from the
     * shared format, becomes "0.0".
     */
    public static String formatDifference(final double n, final double n2, final int n3, final DateFormatter dateFormatter) {
        try {
            final double computeDifference = computeDifference(n, n2, n3, dateFormatter);
            final DecimalFormat decimalFormat = getDecimalFormat();
            decimalFormat.setMaximumFractionDigits(1);
            decimalFormat.setMinimumFractionDigits(1);
            return decimalFormat.format(computeDifference);
        }
        catch (Exception e) {
            return "0.0";
        }
    }
    
    public static String formatDifferenceText(final String s, final String s2, int resolveDecimals, final DateFormatter dateFormatter) {
        try {
            if (resolveDecimals <= -1) {
                resolveDecimals = resolveDecimals(dateFormatter.findItem((short)10), -1, s) - 1;
            }
            return formatDifference(Double.parseDouble(s), Double.parseDouble(s2), resolveDecimals, dateFormatter);
        }
        catch (Exception e) {
            return "0.0";
        }
    }
    
    /**
     * Counts the gap in units of the last shown decimal. Example: 1.2345 and 1.2340 with 4
     * decimals give about 5, which formatDifference shows as "5.0". Any exception, such as a null
     * dateFormatter when decimals must be resolved, returns 0.
     */
    public static double computeDifference(final double n, final double n2, int resolveDecimals, final DateFormatter dateFormatter) {
        try {
            if (resolveDecimals <= -1) {
                resolveDecimals = resolveDecimals(dateFormatter.findItem((short)10), -1, String.valueOf(n)) - 1;
            }
            return Math.abs(n - n2) * Math.pow(10.0, resolveDecimals);
        }
        catch (Exception e) {
            return 0.0;
        }
    }
    
    /**
     * Field 17 is always formatted with no decimals. Each call resets grouping and digits on the
     * per-thread instance because other callers change them. Example: 1234.5 with 2 decimals gives
     * "1234.50". A formatting exception yields an empty string.
     */
    public static String formatNumber(final short n, final double n2, final int n3, final DateFormatter dateFormatter) {
        int resolveDecimalsFor = 0;
        if (n != 17) {
            resolveDecimalsFor = resolveDecimalsFor(n, n3, n2, dateFormatter);
        }
        final NumberFormat numberFormat = getNumberFormat();
        numberFormat.setGroupingUsed(false);
        numberFormat.setMinimumFractionDigits(resolveDecimalsFor);
        numberFormat.setMaximumFractionDigits(resolveDecimalsFor);
        String format = "";
        try {
            format = numberFormat.format(n2);
        }
        catch (Exception ex) {}
        return format;
    }
    
    /**
     * Field 39 is returned as given, and text that does not parse as a double comes back unchanged
     * from the catch.
     */
    public static String formatText(final short n, String format, int resolveDecimals, final DateFormatter dateFormatter) {
        if (n == 39) {
            return format;
        }
        if (n != 17) {
            resolveDecimals = resolveDecimals(dateFormatter.findItem(n), resolveDecimals, format);
        }
        else {
            resolveDecimals = 0;
        }
        final NumberFormat numberFormat = getNumberFormat();
        numberFormat.setGroupingUsed(false);
        numberFormat.setMinimumFractionDigits(resolveDecimals);
        numberFormat.setMaximumFractionDigits(resolveDecimals);
        try {
            format = numberFormat.format(Double.valueOf(format).doubleValue());
            return format;
        }
        catch (Exception ex) {
            return format;
        }
    }
    
    public static void formatField(final ItemLookup itemLookup, final short n, final int n2, final DateFormatter dateFormatter) {
        // Fields whose text is missing or not numeric keep their current value.
        final double parseDoubleOrNaN = parseDoubleOrNaN(itemLookup.nameOf(n));
        if (!Double.isNaN(parseDoubleOrNaN)) {
            itemLookup.register(n, formatNumber(n, parseDoubleOrNaN, n2, dateFormatter));
        }
    }
    
    /**
     * Keeps only the part of field 133 before the first slash, so "ABC/XYZ" becomes "ABC". "N/A"
     * is skipped because splitting would shorten it to "N".
     */
    public static void trimExchangeSuffix(final ItemLookup itemLookup) {
        final String labelOf = itemLookup.labelOf((short)133);
        if (!"N/A".equals(labelOf)) {
            itemLookup.register((short)133, labelOf.split("/")[0]);
        }
    }
    
    public static DecimalFormat getDecimalFormat() {
        // Lazy creation per thread keeps a DecimalFormat, which is not thread-safe, from being
        // shared between threads.
        if (QuoteFieldFormatting.decimalFormats.get() == null) {
            final DecimalFormat value = new DecimalFormat();
            value.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
            QuoteFieldFormatting.decimalFormats.set(value);
        }
        return (DecimalFormat) QuoteFieldFormatting.decimalFormats.get();
    }
    
    public static NumberFormat getNumberFormat() {
        if (QuoteFieldFormatting.numberFormats.get() == null) {
            QuoteFieldFormatting.numberFormats.set(NumberFormat.getInstance(Locale.US));
        }
        return (NumberFormat) QuoteFieldFormatting.numberFormats.get();
    }
    
    // Formats the epoch-seconds value of field 17 with the given date pattern.
    public static String formatDate(final ItemLookup itemLookup, final String s) {
        // Any fractional part of the seconds text is cut off before parsing.
        String s2 = itemLookup.labelOf((short)17);
        final int index = s2.indexOf(".");
        if (index != -1) {
            s2 = s2.substring(0, index);
        }
        String s3 = "";
        if (s2 != null) {
            try {
                if (!"N/A".equals(s2)) {
                    // Seconds are multiplied by 1000 to get the milliseconds DateFormat.format
                    // expects. For "N/A" or unparseable text the result stays empty.
                    s3 = (String)DateFormat.format(s, 1000L * Long.valueOf(s2));
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return s3;
    }
    
    /**
     * Returns NaN for null or for text Double.valueOf rejects, so callers test with Double.isNaN
     * instead of catching.
     */
    public static double parseDoubleOrNaN(final String s) {
        if (s == null) {
            return Double.NaN;
        }
        double doubleValue;
        try {
            doubleValue = Double.valueOf(s);
        }
        catch (NumberFormatException ex) {
            doubleValue = Double.NaN;
        }
        return doubleValue;
    }
    
    static {
        QuoteFieldFormatting.numberFormats = new ThreadLocal();
        QuoteFieldFormatting.decimalFormats = new ThreadLocal();
    }
}
