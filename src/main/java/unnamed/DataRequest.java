package unnamed;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Finds the news sources behind one "all sources" provider entry (keyword "*"): it asks the quote
 * session for the provider's headlines in a time window, and every source that published one
 * becomes an entry of this group (a root FilterSettings named by the source code). The display
 * name comes from the server's parameters when they name the source, and the description is the
 * user's country. The shared progress counter counts the requests still open: one is added here
 * and taken away when the answer (or the refusal) arrives.
 */
public class DataRequest extends ResultGroup implements NewsSearchCallback {

    public final StudyEngine engine;
    public final FilterSettings request;
    public final CapacityCounter progress;
    public final Map countryNames;
    public final String country;
    public final Map parameters;
    public final Set<String> sources = new HashSet<String>();
    public int requestId;

    public DataRequest(StudyEngine engine, FilterSettings request, CapacityCounter progress, Map countryNames, String country, Map parameters) {
        this.engine = engine;
        this.request = request;
        this.progress = progress;
        this.countryNames = countryNames;
        this.country = country;
        this.parameters = parameters;
        setName(request.getName());
        this.progress.add(1);
    }

    /** Asks for up to count headlines from from to to; the request goes out with the engine's next flush. */
    public void start(int count, long from, long to) {
        this.requestId = engine.startRequestWithHandler(request.getName(), "", count, from, to, (byte) 0, this);
        // -1: no session, so no answer will come.
        if (this.requestId == -1) {
            progress.subtract(1);
        }
    }

    @Override
    public void onResponse(ItemArrayMessage response) {
        try {
            WrappedRecord[] records = response.getItems();
            if (records == null) {
                return;
            }
            String description = country != null ? (String) countryNames.get(country) : null;
            for (WrappedRecord wrapped : records) {
                String source = wrapped.getRecord().getCurrency();
                if (source == null || !sources.add(source)) {
                    continue;
                }
                FilterSettings entry = new FilterSettings(true);
                entry.setName(source);
                String displayName = parameters != null ? (String) parameters.get(source) : null;
                entry.setDisplayName(displayName != null ? displayName : source);
                entry.setDescription(description);
                ((List) getItems()).add(entry);
            }
        } finally {
            progress.subtract(1);
        }
    }

    @Override
    public void onUnavailable(int requestId, byte reasonCode) {
        progress.subtract(1);
    }
}
