package unnamed;

/**
 * Holds the current pending request and whether it was cancelled; all access
 * is synchronized.
 */
public final class PendingRequestHolder {

    public VolumeChartHolder request;

    public boolean cancelled = false;

    public synchronized VolumeChartHolder getRequest() {
        return request;
    }

    /**
     * If the given request is the pending one, returns and clears the cancelled
     * flag; otherwise returns null.
     */
    public synchronized Boolean consumeFlag(VolumeChartHolder request) {
        if (request == this.request) {
            boolean wasCancelled = cancelled;
            cancelled = false;
            return wasCancelled;
        }
        return null;
    }

    /**
     * Returns the pending request and clears it together with the cancelled flag.
     */
    public synchronized VolumeChartHolder takeRequest() {
        cancelled = false;
        VolumeChartHolder request = this.request;
        this.request = null;
        return request;
    }

    /**
     * Drops the request only if it is the still-pending one.
     */
    public synchronized boolean releaseIfCurrent(VolumeChartHolder request) {
        if (request == this.request) {
            cancelled = false;
            this.request = null;
            return true;
        }
        return false;
    }

    public synchronized void markCancelled() {
        cancelled = true;
    }
    
    public synchronized VolumeChartHolder newRequest(int instrumentHandle, ChartOptions options) {
        cancelled = false;
        request = new VolumeChartHolder(instrumentHandle, options);
        return request;
    }

}
