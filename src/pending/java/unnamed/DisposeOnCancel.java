/*
 * Disposes c on cancellation: invoke casts the cause to Throwable and hands it to a, which calls
 * c.dispose() and ignores the cause, then invoke returns UnitValue.INSTANCE.
 */
package unnamed;

public final class DisposeOnCancel extends CancellationCallback {
    public final DisposableResource c;

    public DisposeOnCancel(DisposableResource c) {
        this.c = c;
    }

    @Override
    public void a(Throwable cause) {
        c.dispose();
    }

    @Override
    public Object invoke(Object cause) {
        a((Throwable) cause);
        return UnitValue.INSTANCE;
    }

    @Override
    public String toString() {
        return "DisposeOnCancel[" + c + "]";
    }
}
