/*
 * Links a quote to instrument profiles and to analysis labels. findMatchingProfile scans a map of
 * profile lists for an entry whose ISIN, RIC, or MIC plus ticker agrees with the quote's source
 * labels or basic symbol. applyProfile copies the identifiers of the found profile into a series
 * config and reports whether anything was applied. The label helpers build Android string resource
 * names from an analysis number and turn the numbers 1 to 3 into short type names.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class AnalysisUtils {
    public static String getSourceName(Quote2 quote) {
        return quote.getBasicQuote().getSource();
    }

    /**
     * Returns null for a null or detached quote, otherwise the basic quote's source, falling back
     * to "Veldefen_General" when that source is null.
     */
    public static String getDefaultProviderName(Quote2 quote) {
        if (quote == null || quote.isDetached()) {
            return null;
        }
        if (quote.getBasicQuote().getSource() != null) {
            return quote.getBasicQuote().getSource();
        }
        return "Veldefen_General";
    }

    public static boolean applyProfileForInstrument(Quote2 quote, BaseSeriesConfig baseSeriesConfig, HashMap hashMap) {
        // The quote's own source is used as the lookup, so a null quote or a quote without a
        // source returns false.
        return applyProfile(quote, quote == null ? null : quote.getSource(), baseSeriesConfig, hashMap);
    }

    /**
     * The lookup is checked only for null and is not otherwise used. On success the config
     * receives ric as unit, isin as label, mic as name, ticker as format and the quote's source
     * name as symbol; identifiers missing on the profile are set as null. When no profile matches,
     * or all four identifiers are null, the config is left unchanged and false is returned.
     */
    public static boolean applyProfile(Quote2 quote, ItemLookup lookup, BaseSeriesConfig baseSeriesConfig, HashMap hashMap) {
        if (quote == null || lookup == null) {
            return false;
        }
        InstrumentDetails findMatchingProfile = findMatchingProfile(quote, hashMap);
        String ric = null;
        String isin = null;
        String mic = null;
        String ticker = null;
        if (findMatchingProfile != null) {
            ric = findMatchingProfile.getRic();
            isin = findMatchingProfile.getIsin();
            mic = findMatchingProfile.getMic();
            ticker = findMatchingProfile.getTicker();
        }
        if (ric == null && isin == null && mic == null && ticker == null) {
            return false;
        }
        baseSeriesConfig.setUnit(ric);
        baseSeriesConfig.setLabel(isin);
        baseSeriesConfig.setName(mic);
        baseSeriesConfig.setFormat(ticker);
        baseSeriesConfig.setSymbol(getSourceName(quote));
        return true;
    }

    public static String getAnalysisLabel(Context context, int i, boolean z) {
        if (context != null) {
            Resources resources = context.getResources();
            String packageName = context.getPackageName();
            // The resource name is "analyses_short_" or "analyses_" plus the number, e.g. i = 4
            // with z true looks up "analyses_short_4"; getIdentifier returns 0 when no such string
            // exists, which leads to the empty result.
            int identifier = z ? resources.getIdentifier("analyses_short_" + i, "string", packageName) : resources.getIdentifier("analyses_" + i, "string", packageName);
            if (identifier != 0) {
                return resources.getString(identifier);
            }
        }
        return "";
    }

    /**
     * 1 maps to "intraday", 2 to "st" and 3 to "mt"; any other value gives an empty string.
     */
    public static String getAnalysisTypeName(int i) {
        if (i == 1) {
            return "intraday";
        }
        if (i == 2) {
            return "st";
        }
        return i == 3 ? "mt" : "";
    }

    public static InstrumentDetails findMatchingProfile(Quote2 quote, HashMap hashMap) {
        // Iterates over a shallow copy of the map rather than the map itself; each value must be a
        // List of InstrumentDetails or the cast fails.
        HashMap hashMap2 = new HashMap(hashMap);
        if (quote.getSource() != null) {
            Iterator iterator = hashMap2.values().iterator();
            while (iterator.hasNext()) {
                for (InstrumentDetails instrumentDetails : (List<InstrumentDetails>) iterator.next()) {
                    // Checks run in this order for each profile, and the first hit wins. First,
                    // ISIN is compared with label 39, or with the basic symbol when label 39 is
                    // null. Next, RIC is compared with label 150. Last, MIC is compared with label
                    // 247, together with ticker against label 147 or the basic symbol. HashMap
                    // iteration order is unspecified, so when several profiles match, which one
                    // comes back is not tied to insertion order.
                    if (instrumentDetails.getIsin() != null && instrumentDetails.getIsin().equals(quote.getSource().labelOf((short) 39))
                            || quote.getSource().labelOf((short) 39) == null && instrumentDetails.getIsin() != null && instrumentDetails.getIsin().equals(quote.getBasicQuote().getSymbol())) {
                        return instrumentDetails;
                    }
                    if (instrumentDetails.getRic() != null && instrumentDetails.getRic().equals(quote.getSource().labelOf((short) 150))) {
                        return instrumentDetails;
                    }
                    if (instrumentDetails.getMic() != null && instrumentDetails.getMic().equals(quote.getSource().labelOf((short) 247)) && instrumentDetails.getTicker() != null
                            && (instrumentDetails.getTicker().equals(quote.getSource().labelOf((short) 147))
                            || quote.getBasicQuote() != null && quote.getBasicQuote().getSymbol() != null && quote.getBasicQuote().getSymbol().equals(instrumentDetails.getTicker()))) {
                        return instrumentDetails;
                    }
                }
            }
        }
        // Null when the quote has no source or no profile matches.
        return null;
    }

}
