/*
 * Collects FilterSettings requests and, on execute, starts one DataRequest per request. All of
 * them share the StudyEngine listener, one CapacityCounter, the country names and a common time
 * window. collectResults then resets the counter and returns the started tasks. Each execute call
 * starts every stored request again and appends the new tasks to the same list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

public class RequestBatch {
    public final StudyEngine listener;
    public final List requests;
    public final CapacityCounter progress;
    public final List tasks;

    public RequestBatch(StudyEngine listener) {
        this.listener = listener;
        this.requests = new ArrayList();
        this.progress = new CapacityCounter(0, 0);
        this.tasks = new ArrayList();
    }

    public void addRequest(FilterSettings request) {
        this.requests.add(request);
    }

    public boolean execute(UserConfigStorage appStorage, String key, Map parameters) {
        if (this.requests.size() > 0) {
            Map countryNames = appStorage.getCountryNames();
            // The window starts at a fixed instant built from constant calendar fields, where the
            // month field is zero-based, and ends at the current time.
            long startTime = new GregorianCalendar(2013, 1, 1, 1, 1, 1).getTimeInMillis();
            long endTime = new GregorianCalendar().getTimeInMillis();

	        FilterSettings request;
            for(int i = 0; i < this.requests.size(); ++i) {
                request = (FilterSettings)this.requests.get(i);
                DataRequest task = new DataRequest(this.listener, request, this.progress, countryNames, key, parameters);
                this.tasks.add(task);
                task.start(1000, startTime, endTime);
            }

            // The listener is flushed once, after every task has been started.
            this.listener.flush();
            return true;
        } else {
            // With no requests nothing is started and the listener is not flushed.
            return false;
        }
    }

    /**
     * Returns the live tasks list itself, so later execute calls also add to what the caller
     * holds.
     */
    public List collectResults() {
        this.progress.reset();
        return this.tasks;
    }
}
