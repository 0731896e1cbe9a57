/*
 * Maps symbol table operations onto SwsApiClient requests and returns the client's request ids.
 * After every request or cancellation, commitIfPending may ask the client to schedule a flush.
 */
package unnamed;

import com.veldefen.swsapi.SwsApiClient;

public class SwsApiAdapter implements SymbolTable {
    public final SwsApiClient api;

    public SwsApiAdapter(SwsApiClient swsApiClient) {
        this.api = swsApiClient;
    }

    /**
     * Schedules a flush only while the client is connected and has a session id, and only when its
     * flushScheduled flag is clear. Calls made while that flag is set schedule nothing.
     */
    public final void commitIfPending() {
        if (this.api.isConnected() && this.api.getSessionId() != null && !this.api.flushScheduled) {
            this.api.scheduleFlush();
        }
    }

    @Override // unnamed.SymbolTable
    public int lookupId(OrderRecord orderRecord) {
        int requestBars = this.api.requestBars(orderRecord.getTitle(), orderRecord.getSubtitle(), orderRecord.getLevel(), orderRecord.getTimestamp(), orderRecord.getAmount(), orderRecord.getFlags());
        commitIfPending();
        return requestBars;
    }

    @Override // unnamed.SymbolTable
    public int idOf(String str) {
        int requestSymbolInfo = this.api.requestSymbolInfo(str);
        commitIfPending();
        return requestSymbolInfo;
    }

    @Override // unnamed.SymbolTable
    public void removeIds(int[] iArr) {
        this.api.cancelRequests(iArr);
        commitIfPending();
    }

    @Override // unnamed.SymbolTable
    public void removeId(int i) {
        this.api.cancelRequest(i);
        commitIfPending();
    }

    @Override // unnamed.SymbolTable
    public int putId(String str, int i) {
        int monitorBook = this.api.monitorBook(str, i);
        commitIfPending();
        return monitorBook;
    }
}
