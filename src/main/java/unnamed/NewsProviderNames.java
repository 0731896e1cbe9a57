package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Display names of the configured news providers (their name attribute), keyed by provider code
 * (as written and in lower case). The config is loaded for the user's language, so its display
 * names are already in that language; a provider without one is shown under its code.
 */
public class NewsProviderNames {
    public final Context context;
    public final String locale;

    public NewsProviderNames(Context context, String locale) {
        this.context = context;
        this.locale = locale;
    }

    public Map<String, String> getNames() {
        Map<String, String> names = new HashMap<String, String>();
        List<FilterSettings> sources = AppEnvironment2.getInstance().getNetworkConfig().getContext().getChart().getEntries();
        for (FilterSettings source : sources) {
            String code = source.getName();
            if (code == null) {
                continue;
            }
            String displayName = source.getIconUrl();
            // Callers look codes up both as written and in lower case.
            names.put(code, displayName != null ? displayName : code);
            names.put(code.toLowerCase(), displayName != null ? displayName : code);
        }
        return names;
    }
}
