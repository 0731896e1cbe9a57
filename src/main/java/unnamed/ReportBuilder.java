/*
 * Turns a JSON array of ledger records into an HTML account statement for a date range. The
 * constructor parses each element into a LedgerEntry up front and keeps the dates and the
 * TradingContext. buildHtml later walks the entries in order, resolves each entry's currency
 * through the context, drops entries that lack required data and writes one table row per
 * remaining entry. Text taken from the caller or the entries, such as the account label, details,
 * references and currency codes, passes through escapeHtml before it is written.
 */
package unnamed;

import com.almevia.swan.api.rest.data.LedgerProcessType;
import com.veldefen.trade.commons.util.TradingUtilities;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ReportBuilder {

    public final List<LedgerEntry> entries = new ArrayList<LedgerEntry>();
    public final Date toDate;
    public final Date fromDate;

    public final TradingContext context;

    /**
     * Constructor
     *
     *
     * @param json
     * @param toDate
     * @param fromDate
     * @param context
     */
    public ReportBuilder(final JSONArray json, final Date toDate,
                         final Date fromDate, final TradingContext context) {
        this.toDate = toDate;
        this.fromDate = fromDate;
        this.context = context;

        // Each element must be a JSONObject that LedgerEntry accepts. A failing cast or
        // constructor only prints the stack trace and skips that element, so entries can be
        // shorter than the input and the caller is not told. A null array throws
        // NullPointerException.
        for (final Object object : json) {
            try {
                entries.add(new LedgerEntry((JSONObject) object));
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Validates that given string is null or empty string.
     *
     * @param value
     * @return true if string value is null or empty
     */
    public static boolean isNullOrEmpty(final String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Replaces the five HTML-sensitive characters; for example, a<b & "c" becomes a&lt;b &amp;
     * &quot;c&quot;. A null input returns null, which StringBuilder.append writes as the text
     * "null".
     */
    private static String escapeHtml(final String value) {
        if (value == null) {
            return null;
        }
        final StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            final char c = value.charAt(i);
            switch (c) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Method to return a HTML representation.
     *
     * @param accountLabel
     * @return return HTML representation.
     */
    public String buildHtml(final String accountLabel) {
        // A fresh SimpleDateFormat per call uses the default locale and time zone, so month
        // abbreviations and hours follow the device settings. The pattern gives a short month
        // name, two-digit day, four-digit year and 24-hour time.
        final DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy, HH:mm:ss");
        final StringBuilder sb = new StringBuilder();
        sb.append("<html>");
        sb.append(" <head>");
        sb.append("     <meta content=\"text/html; charset=UTF-8\" http-equiv=\"Content-Type\"");
        sb.append("     <title> </title>");
        sb.append("     <style>");
        sb.append("         body { background-color: #ffffff; margin: 0; padding: 0;}");
        sb.append("         table { width: 100%; text-align: left; font-size: 11px; font-family: arial; border-collapse: collapse; }");
        sb.append("         th { font-weight: bold; padding: 4px 3px 4px 5px; border: 1px solid #d0d0d0; border-left-color: #eee; background-color: #ededed; }");
        sb.append("         tr.odd { background-color: #ffffff; }");
        sb.append("         tr.even { background-color: #f9f9f9; }");
        sb.append("         td { padding: 4px 3px 4px 5px; border-style: none solid solid; border-width: 1px; border-color: #ededed; }");
        sb.append("     </style>");
        sb.append(" </head>");
        sb.append(" <body>");
        sb.append("     <br>");
        sb.append("     <strong><center style=\"font-size: 16px; font-family: arial;\">");
        sb.append(escapeHtml(accountLabel));
        sb.append(" Account Report</center></strong>");
        sb.append("     <center style=\"font-size: 14px; font-family: arial;\">");
        sb.append(dateFormat.format(fromDate));
        sb.append(" - ");
        sb.append(dateFormat.format(toDate));
        sb.append("</center>");
        sb.append("     <br>");
        sb.append("     <br>");
        sb.append("     <table>");
        sb.append("         <tbody>");
        sb.append("             <tr>");
        sb.append("                 <th>Date</th>");
        sb.append("                 <th>Details</th>");
        sb.append("                 <th>Reference</th>");
        sb.append("                 <th>Opening Price</th>");
        sb.append("                 <th>Closing Price</th>");
        sb.append("                 <th>Trade Opening Date</th>");
        sb.append("                 <th>Amount</th>");
        sb.append("                 <th>Quantity</th>");
        sb.append("                 <th>Currency</th>");
        sb.append("                 <th>FX Rate</th>");
        sb.append("                 <th>Running Balance</th>");
        sb.append("             </tr>");

        {
            // Prices and FX rates show up to five decimals with trailing zeros dropped, e.g. 2.50
            // becomes 2.5 and 2.0 becomes 2. Amounts, quantities and balances always show two,
            // e.g. 12.5 becomes 12.50. Both use the default locale's grouping, so 1234.5 prints as
            // 1,234.50 in an English locale.
            final DecimalFormat priceFormat = new DecimalFormat();
            priceFormat.setMinimumIntegerDigits(1);
            priceFormat.setMaximumFractionDigits(5);
            priceFormat.setMinimumFractionDigits(0);

            final DecimalFormat amountFormat = new DecimalFormat();
            amountFormat.setMinimumIntegerDigits(1);
            amountFormat.setMaximumFractionDigits(2);
            amountFormat.setMinimumFractionDigits(2);

            for (int i = 0; i < entries.size(); i++) {
                final LedgerEntry entry = entries.get(i);
                final Currency currency;
                // The base currency is matched by id first; other ids go through
                // context.currencies, and a null result there drops the row below.
                if (context.baseCurrency.getId() == entry.getCurrencyId()) {
                    currency = context.baseCurrency;
                } else {
                    currency = context.currencies.get(entry.getCurrencyId());
                }

                // A row is written only for an entry with a non-empty reference, a date, a process
                // type, a resolved currency and a non-null amount that
                // TradingUtilities.differentFromZero accepts; any other entry is skipped silently.
                if (isNullOrEmpty(entry.getReference())
                        || entry.getDate() == null
                        || entry.getProcessType() == null
                        || currency == null
                        || entry.getAmount() == null
                        || !TradingUtilities.differentFromZero(entry.getAmount())) {
                    continue;
                }
                // The stripe class follows the entry's index in the full list, not the count of
                // rows written, so if entry 1 is skipped, entries 0 and 2 both get "even".
                sb.append("             <tr class=\"").append(i % 2 == 0 ? "even" : "odd").append("\">");
                sb.append("                 <td>").append(dateFormat.format(entry.getDate())).append("</td>");

                final LedgerProcessType processType = entry.getProcessType();
                final String currencyCode = currency.getIsoCode();
                // FX sweeps show the currency code; commissions and trades that have a detail show
                // that detail plus a suffix; other process types show their display name.
                if (processType == LedgerProcessType.FX_SWEEP) {
                    sb.append("                 <td>FX Conversion - ").append(escapeHtml(currencyCode)).append("</td>");
                } else if (processType == LedgerProcessType.COMMISSION && !isNullOrEmpty(entry.getDetail())) {
                    sb.append("                 <td>").append(escapeHtml(entry.getDetail())).append(" - Commission</td>");
                } else if (processType == LedgerProcessType.TRADE && !isNullOrEmpty(entry.getDetail())) {
                    sb.append("                 <td>").append(escapeHtml(entry.getDetail())).append(" - Trade</td>");
                } else if (processType != null) {
                    // A commission or trade with an empty detail also lands here, and the display
                    // name is written without escaping.
                    sb.append("                 <td>").append(processType.getDisplayName()).append("</td>");
                } else {
                    sb.append("                 <td>").append("-").append("</td>");
                }

                sb.append("                 <td>").append(escapeHtml(entry.getReference())).append("</td>");

                // A missing opening price, closing price, trade opening date or quantity is shown
                // as a dash.
                if (entry.getOpeningPrice() != null) {
                    sb.append("                 <td>").append(priceFormat.format(entry.getOpeningPrice())).append("</td>");
                } else {
                    sb.append("                 <td>").append("-").append("</td>");
                }
                if (entry.getClosingPrice() != null) {
                    sb.append("                 <td>").append(priceFormat.format(entry.getClosingPrice())).append("</td>");
                } else {
                    sb.append("                 <td>").append("-").append("</td>");
                }
                if (entry.getTradeOpeningDate() != null) {
                    sb.append("                 <td>").append(dateFormat.format(entry.getTradeOpeningDate())).append("</td>");
                } else {
                    sb.append("                 <td>").append("-").append("</td>");
                }
                sb.append("                 <td>").append(amountFormat.format(entry.getAmount())).append("</td>");
                if (entry.getQuantity() != null) {
                    sb.append("                 <td>").append(amountFormat.format(entry.getQuantity())).append("</td>");
                } else {
                    sb.append("                 <td>").append("-").append("</td>");
                }
                sb.append("                 <td>").append(escapeHtml(currencyCode)).append("</td>");
                // A missing FX rate leaves the cell empty rather than showing a dash.
                if (entry.getFxRate() != null) {
                    sb.append("                 <td>").append(priceFormat.format(entry.getFxRate())).append("</td>");
                } else {
                    sb.append("                 <td>").append("").append("</td>");
                }

                // The running balance is always written, using the two-decimal amount format.
                sb.append("                 <td>").append(amountFormat.format(entry.getRunningBalance())).append("</td>");
                sb.append("             </tr>");
            }
        }

        sb.append("         </tbody>");
        sb.append("     </table>");
        sb.append(" </body>");
        sb.append("</html>");
        return sb.toString();
    }
}
