/*
 * Disposable handler that reports its parent and whether it handles a given throwable.
 */
package unnamed;

public interface ThrowableHandler extends DisposableRef {
    ParentHandle getParent();

    boolean canHandle(Throwable th);
}
