/*
 * Keeps a map from a string key to an AnalysesConfig, which parseAndStore builds from a text spec
 * of providers and their partners and stores through putEntry. A later entry under the same key
 * replaces the earlier one, and getEntry returns null for an unknown key.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class AccountSectionRegistry {
    public Map entries = new HashMap();

    public Map getEntries() {
        return entries;
    }

    public AnalysesConfig getEntry(final String s) {
        AnalysesConfig analysesConfig = null;
        if (entries != null) {
            analysesConfig = (AnalysesConfig)entries.get(s);
        }
        return analysesConfig;
    }

    // Format: "provider[:name]|partner[:name]|...;provider[:name]|..."
    public void parseAndStore(final String s, final String s2) {
        // Nothing is parsed or stored when either argument is null. For "A:x|B|C:y;D" under key
        // "k", two providers are added: A named x with partners B and C named y, then D with no
        // partners.
        if (s != null && s2 != null) {
            final String[] split = s.split(";");
            final ItemHolder analysesConfig = new AnalysesConfig();
            final int length2 = split.length;
            int i = 0;
            while (i < length2) {
                final String[] split2 = split[i].split("\\|");
                final String s3 = split2[0];
                // Only the first two colon-separated parts are used, so "A:x:z" drops z.
                final String[] split3 = s3.split(":");
                ProviderDto providerDto;
                if (split3.length > 1) {
                    providerDto = new DualNameItem(split3[0], split3[1], null);
                }
                else {
                    providerDto = new DualNameItem(split3[0]);
                }
                for (int n = 1; n < split2.length; ++n) {
                    final String[] split4 = split2[n].split(":");
                    if (split4.length > 1) {
                        providerDto.addPartner(new Partner(split4[0], split4[1], null));
                    }
                    else {
                        providerDto.addPartner(new Partner(split4[0]));
                    }
                }
                analysesConfig.addItem(providerDto);
                ++i;
            }
            putEntry(analysesConfig, s2);
        }
    }

    public void putEntry(final ItemHolder itemHolder, final String s) {
        if (itemHolder != null && s != null) {
            // The cast needs an AnalysesConfig; any other ItemHolder throws ClassCastException.
            entries.put(s, (AnalysesConfig)itemHolder);
        }
    }
}
