/*
 * Runs on mainHandler to pass a converted collection to the fragment's onAccountLoaded.
 */
package unnamed;

public class RelatedRefreshTask
implements Runnable {
    public final WorkspaceCollection collection;
    public final RelatedInstrumentsListener listener;

    public RelatedRefreshTask(RelatedInstrumentsListener relatedInstrumentsListener, WorkspaceCollection workspaceCollection) {
        this.listener = relatedInstrumentsListener;
        this.collection = workspaceCollection;
    }

    @Override
    public void run() {
        // Checks resumed again, because the fragment can pause between posting and running.
        if (this.listener.fragment.isResumed()) {
            this.listener.fragment.onAccountLoaded(this.listener.session, this.collection);
        }
    }
}
