/*
 * Cancellation helpers: one supplies a cancellable context for a source, reusing a BaseContext's
 * active one when it can, and the other attaches a cancel callback to a task.
 */
package unnamed;

public abstract class ListenerUtils {

    public static final ContextWithCancellable getOrCreateCancellable(Resumable source) {

        // A source that is not a BaseContext always gets a new instance built with 1; a
        // BaseContext with no active cancellable gets a new one built with 2.
        if (!(source instanceof BaseContext)) {
            return new ContextWithCancellable(source, 1);
        }

        // reuse the existing cancellable only while it is still active
        ContextWithCancellable cancellable = ((BaseContext) source).getCancellable();
        if (cancellable == null || !cancellable.isActive()) {
            cancellable = null;
        }

        return cancellable != null ? cancellable : new ContextWithCancellable(source, 2);
    }

    public static final void addWrappedListener(CancellableTask task, CancelCallback f) {

        task.attachHandle(new CallbackHandler(f));
    }
}
