/*
 * The shared INSTANCE reports no parent, ignores dispose, declines every throwable in canHandle
 * and prints as its class name.
 */
package unnamed;

// Completely does nothing
public final class NonDisposableHandle implements DisposableHandle, ThrowableHandler {

    public static final NonDisposableHandle INSTANCE = new NonDisposableHandle();


    @Override
    public kt0 getParent() {
        return null;
    }


    @Override
    public void dispose() { }


    @Override
    public String toString ()  {
        return "NonDisposableHandle";
    }

    @Override
    public boolean canHandle(Throwable cause) {
        return false;
    }

}
