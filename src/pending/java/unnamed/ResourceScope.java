/*
 * One shared Closeable whose close exits the current ScopeTracker scope, for use in
 * try-with-resources.
 */
package unnamed;

import java.io.Closeable;

public final class ResourceScope implements Closeable {
    public static final ResourceScope instance = new ResourceScope();

    @Override
    public void close() {
        ScopeTracker.exitScope();
    }
}
