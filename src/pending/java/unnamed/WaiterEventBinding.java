/*
 * Immutable holder for one IndexedCallback event; toString renders it as WaiterEB(event).
 */
package unnamed;

public final class WaiterEventBinding {
    public final IndexedCallback event;

    public WaiterEventBinding(final IndexedCallback event) {
        this.event = event;
    }

    @Override
    public String toString() {
        return "WaiterEB(" + this.event + ')';
    }
}
