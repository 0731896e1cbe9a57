/*
 * Base for a search whose subclasses handle each incoming record in processItem. dispatchItem
 * processes a record and then notifies the optional observer; refresh and refreshAll hand items
 * and the settings note to the dispatcher; onStart and onStop forward to the observer. A null
 * observer is skipped everywhere, but settings must be non-null for either refresh.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public abstract class SearchRequest {
    public final SearchHandler.SearchCallback dispatcher;
    /**
     * getItems returns this same list object, not a copy.
     */
    public List items = new ArrayList<>();
    public final SearchHandler.PartialResultListener listener;
    public JsonPayload settings;
    public final ThresholdState observer;

    public SearchRequest(SearchHandler.SearchCallback dispatcher, JsonPayload settings, SearchHandler.PartialResultListener listener, ThresholdState observer) {
        this.dispatcher = dispatcher;
        this.settings = settings;
        this.listener = listener;
        this.observer = observer;
    }

    public SearchHandler.PartialResultListener getListener() {
        return this.listener;
    }

    public JsonPayload getSettings() {
        return this.settings;
    }

    public List getItems() {
        return this.items;
    }

    public final void dispatchItem(RecordSource item) {
        this.processItem(item);
        ThresholdState observer = this.observer;
        if (observer != null) {
            observer.notifyChanged();
        }

    }

    public abstract void processItem(RecordSource item);

    public final void refreshAll() {
        // Always reports the results as complete and, unlike refresh, also notifies the observer.
        this.dispatcher.onResults(this.items, settings.getNote(), true);
        ThresholdState observer = this.observer;
        if (observer != null) {
            observer.notifyChanged();
        }

    }

    public final void refresh(boolean completed) {
        this.dispatcher.onResults(this.items, settings.getNote(), completed);
    }

    public final void onStart() {
        ThresholdState observer = this.observer;
        if (observer != null) {
            observer.start();
        }

    }

    public final void onStop() {
        ThresholdState observer = this.observer;
        if (observer != null) {
            observer.stop();
        }

    }
}
